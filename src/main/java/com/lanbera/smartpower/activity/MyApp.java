package com.lanbera.smartpower.activity;

import android.content.pm.ApplicationInfo;

import smartpower.topband.lib_ble.BleApplication;
import smartpower.topband.lib_ble.utils.SmartPowerUtil;

public class MyApp extends BleApplication {
    @Override
    public void onCreate() {
        // The base BleApplication setup runs before the protocol is configured.
        super.onCreate();
        // Only configure the protocol when the app is not debuggable
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            SmartPowerUtil.configProtocol(176, 82);
        }
    }
}
