/*
 * Shows the battery picked in ScanActivity as four fragments stacked in one container, with a row
 * of tab views that switch which one is visible. onCreate reads the static batteryEntity, so
 * ScanActivity must set it before starting this activity. Frames come from BLEManager on a
 * Bluetooth thread, and onDataReceived moves each one to the UI thread. There SmartPowerUtil.parse
 * checks the frame and writes it into that shared entity, and only a frame that passes reaches the
 * fragments. Back disconnects before the activity closes.
 */
package com.lanbera.smartpower.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lanbera.smartpower.R;
import com.lanbera.smartpower.fragment.BaseFragment;
import com.lanbera.smartpower.fragment.BasicInfoFragment;
import com.lanbera.smartpower.fragment.BuyFragment;
import com.lanbera.smartpower.fragment.EventsFragment;
import com.lanbera.smartpower.fragment.UTCFragment;

import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.entity.BatteryEntity;
import smartpower.topband.lib_ble.utils.SmartPowerUtil;

/**
 * The connected battery's four tabs. Every good frame goes to all of them, hidden ones too.
 */
public class MainActivity extends AppCompatActivity implements BLEManager.DataListener {
    /** The battery chosen on the scan list. */
    static BatteryEntity batteryEntity;
    /**
     * Creation order fixes tab order: index i is both the i-th child of the tabs view and the i-th
     * argument of showTab.
     */
    private final BaseFragment[] fragments = {new BasicInfoFragment(), new UTCFragment(), new EventsFragment(), new BuyFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All four are added once and afterwards only shown or hidden, so each keeps its view and
        // state and can still take frames while hidden.
        for (BaseFragment fragment : fragments) {
            transaction.add(R.id.main_content, fragment);
        }
        transaction.commit();
        // Leaves only the first tab visible; without this call all four views would overlap in
        // main_content.
        showTab(0);
        ViewGroup tabs = findViewById(R.id.tabs);
        for (int i = 0; i < fragments.length; i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int tab = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        BLEManager.getInstance().connect(batteryEntity.getBluetoothDevice(), this);
    }

    private void showTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    public BatteryEntity getBatteryEntity() {
        return batteryEntity;
    }

    @Override
    public void onDataReceived(final byte[] data) {
        // Parsing writes the shared entity and the fragments change views, so both are posted to
        // the UI thread instead of running on the Bluetooth thread that called this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SmartPowerUtil.parse(data, batteryEntity)) {
                    for (BaseFragment fragment : fragments) {
                        fragment.activityNotifiDataChange(batteryEntity);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the GATT connection first so the link does not outlive this screen.
        BLEManager.getInstance().disconnect();
        super.onBackPressed();
    }
}
