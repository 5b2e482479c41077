/*
 * Lists the batteries that a Bluetooth LE scan finds and passes the tapped one to MainActivity
 * through its static batteryEntity field. Scanning runs only between onResume and onPause, and
 * only once both permissions are granted. On creation without them it asks for both, and scanning
 * starts at a later onResume once they are held.
 */
package com.lanbera.smartpower.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbera.smartpower.adapter.BleListAdapter;

import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.entity.BatteryEntity;

/**
 * The launcher: lists the batteries that a scan finds; tapping one opens MainActivity for it.
 */
public class ScanActivity extends AppCompatActivity implements BLEManager.ScanListener, AdapterView.OnItemClickListener {
    /**
     * Checked together by granted(), so one missing permission is enough to block the scan.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private BleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new BleListAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        if (!granted()) {
            // Asks for both permissions, even if only one is missing.
            requestPermissions(PERMISSIONS, 1);
        }
    }

    private boolean granted() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans while the list shows, once the permissions are granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (granted()) {
            BLEManager.getInstance().startScan(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopScan does nothing when no scan is running, so pausing before the permissions are
        // granted is harmless.
        BLEManager.getInstance().stopScan();
    }

    @Override
    public void onScanResult(final BatteryEntity entity) {
        // The list may only be changed on the UI thread, so the new row is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.add(entity);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The scan stops before the connection starts, and the static field is set before
        // MainActivity starts because its onCreate reads that field at once.
        BLEManager.getInstance().stopScan();
        MainActivity.batteryEntity = adapter.getItem(position);
        startActivity(new Intent(this, MainActivity.class));
    }
}
