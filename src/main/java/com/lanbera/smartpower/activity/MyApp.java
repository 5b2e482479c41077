package com.lanbera.smartpower.activity;

import smartpower.topband.lib_ble.BleApplication;
import smartpower.topband.lib_ble.utils.SmartPowerUtil;

public class MyApp extends BleApplication {
    @Override
    public void onCreate() {
        // The base BleApplication setup runs before the protocol is configured. Flag bit 2 is
        // ApplicationInfo.FLAG_DEBUGGABLE.
        super.onCreate();
        // Only configure the protocol when the app is not debuggable
        if ((getApplicationInfo().flags & 2) == 0) {
            SmartPowerUtil.configProtocol(176, 82);
        }
    }
}
