/*
 * Turns each battery update delivered by the activity into a timestamped event log, listed newest
 * first. activityNotifiDataChange compares status bits and charge level against flags kept between
 * calls. It adds a line only when a condition starts or ends, so a state that lasts across many
 * updates is logged once. onViewCreated has to run before updates arrive, because it creates the
 * adapter that showEvent writes into. It also fills the device-name label from the BatteryEntity
 * held by MainActivity.
 */
package com.lanbera.smartpower.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.smartpower.R;
import com.lanbera.smartpower.activity.MainActivity;
import com.lanbera.smartpower.adapter.EvensAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import smartpower.topband.lib_ble.BaseUtil;
import smartpower.topband.lib_ble.entity.BatteryEntity;

public class EventsFragment extends BaseFragment{

    private ListView listEvens;
    private EvensAdapter mEvensAdapter;
    private TextView mTextDeviceName;
    /**
     * One latch per condition, kept across updates: indices 0–7 follow the low eight bits of
     * getmStatus(), 8 and 9 the charge thresholds, and 10 the AFE bit 0x20.
     */
    private boolean[] system_status = new boolean[12];
    /**
     * Latch for status bit 0x2000 on devices whose name contains CR-, so that its start and its
     * end are each logged once.
     */
    private boolean warmingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every condition starts as inactive, so the first update logs only conditions already
        // present, never their return to normal.
        for(int i = 0; i < system_status.length; i++){
            system_status[i] = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextDeviceName = view.findViewById(R.id.text_device_name);

        mEvensAdapter = new EvensAdapter(getActivity());
        listEvens = view.findViewById(R.id.list_evens);
        listEvens.setAdapter(mEvensAdapter);

        // The Bluetooth device name is preferred, with the advertised localName as fallback; if
        // both are null the label keeps its layout text. getBluetoothDevice() is dereferenced
        // directly, so the entity must carry a device at this point.
        BatteryEntity batteryEntity =  ((MainActivity)getActivity()).getBatteryEntity();
        if(batteryEntity.getBluetoothDevice().getName() != null){
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getBluetoothDevice().getName().getBytes())));
        }else if(batteryEntity.getParsedAd()!=null && batteryEntity.getParsedAd().localName != null){
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getParsedAd().localName.getBytes())));
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evens, null);
    }

    /**
     * Inserting at position 0 keeps the newest event at the top of the list; mEvensAdapter is null
     * until onViewCreated has run.
     */
    protected void showEvent(String event){
        mEvensAdapter.add(0, event);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {

        // One timestamp per update is prefixed to every event logged in this call; for example, an
        // update at 14:05:09 gives lines starting with "14:05:09".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());

        // Flags 8 and 9 track charge below 10 and above 90 without adding a log line; at exactly
        // 10 or 90 both flags are cleared.
        if (batteryEntity.getmSoc() < 10) { //下限电报警
            if (!system_status[8]) {
                system_status[8] = true;
            }
        } else {
            system_status[8] = false;
        }

        if (batteryEntity.getmSoc() > 90) { //上限电报警
            if (!system_status[9]) {
                system_status[9] = true;
            }
        } else {
            system_status[9] = false;
        }

        // Logs energy_short on the update where AFE bit 0x20 turns on and energy_short_to_normal
        // on the update where it turns off; repeated updates in between add nothing.
        if ((batteryEntity.getAfeStatus() & 0x20) == 0x20) { //电量不足警告
            if (!system_status[10]) {
                system_status[10] = true;
                showEvent(time + getString(R.string.energy_short));
            }
        } else {
            if (system_status[10]) {
                system_status[10] = false;
                showEvent(time + getString(R.string.energy_short_to_normal));
            }
        }

        // Rebuilt on every update from the same name sources as onViewCreated but decoded with
        // hexStr2Str; it stays empty when neither name exists, which makes the CR- check below
        // fail.
        String deviceName = "";
        if(batteryEntity.getBluetoothDevice().getName() != null){
            deviceName = BaseUtil.hexStr2Str(BaseUtil.bytes2HexString2(batteryEntity.getBluetoothDevice().getName().getBytes()));
        }else if(batteryEntity.getParsedAd() != null && batteryEntity.getParsedAd().localName != null){
            deviceName = BaseUtil.hexStr2Str(BaseUtil.bytes2HexString2(batteryEntity.getParsedAd().localName.getBytes()));
        }
        // Upper-casing makes the CR- match case-insensitive, so a name such as cr-100 also
        // qualifies.
        deviceName = deviceName.toUpperCase();
        if (deviceName.contains("CR-")) {//判断CR-报警 + CR-报警预热中
            // Only names matched above reach this test, so bit 0x2000 on other devices is never
            // logged and warmingUp keeps its last value.
            if ((batteryEntity.getmStatus() & 0x2000) == 0x2000) {
                if (!warmingUp) {
                    warmingUp = true;
                    showEvent(time + getString(R.string.battery_warming_up));
                }
            } else {
                if (warmingUp) {
                    warmingUp = false;
                    showEvent(time + getString(R.string.battery_warming_up_to_normal));
                }
            }
        }

        // Walks bits 0–7 of getmStatus(), where bit i drives flag i; for example, status 0x41 sets
        // bits 0 and 6 and logs Hi_Temp_when_charging and Low_voltage if those flags were clear.
        for (int i = 0; i < 8; i++) {
            if ((batteryEntity.getmStatus() & (0x01 << i))
                    == (0x01 << i)) {
                switch (i) {
                    case 0:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Hi_Temp_when_charging));
                        }
                        break;
                    case 1:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Hi_Temp_when_discharging));
                        }
                        break;
                    case 2:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_Temp_when_charging));
                        }
                        break;
                    case 3:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_Temp_when_discharging));
                        }
                        break;
                    case 4:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Over_current_when_discharging));
                        }
                        break;
                    case 5:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Over_current_when_charging));
                        }
                        break;
                    case 6:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_voltage));
                        }
                        break;
                    case 7:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.High_voltage));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A cleared bit logs a shared recovery text only if its flag was set: bits 0–3 use
                // Temp_returned_to_normal, bits 4–5 Current_returned_to_normal, and bits 6–7
                // Voltage_returned_to_normal.
                switch (i) {
                    case 0:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 1:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 2:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 3:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 4:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 5:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 6:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;
                    case 7:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
