/*
 * The one shared gateway between the app and the battery's Bluetooth LE link. BleApplication calls
 * init with a context, and scanner() and connectGatt need that context before any scan or
 * connection. The class holds one scan callback and one GATT connection at a time: startScan
 * replaces a running scan, disconnect releases the connection, and writeCharacteristic needs
 * connect to have run first. Scan results become BatteryEntity objects for a ScanListener, and
 * each notified frame goes raw to a DataListener.
 */
package smartpower.topband.lib_ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.UUID;

import smartpower.topband.lib_ble.constant.Constant;
import smartpower.topband.lib_ble.entity.BatteryEntity;

/**
 * Scans for batteries, connects to one, turns its frame notifications on and hands each frame
 * on. The callers hold the Bluetooth scan and connect permissions.
 */
public class BLEManager {
    public interface ScanListener {
        void onScanResult(BatteryEntity entity);
    }

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    /**
     * Built once when the class loads, so every caller shares the same scan and connection state.
     */
    private static final BLEManager instance = new BLEManager();
    private Context context;
    private ScanCallback scanCallback;
    private BluetoothGatt gatt;

    public static BLEManager getInstance() {
        return instance;
    }

    void init(Context context) {
        this.context = context;
    }

    private BluetoothLeScanner scanner() {
        // Throws a NullPointerException if init has not yet set the context.
        return context.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
    }

    public void startScan(final ScanListener listener) {
        // Stops any earlier scan first, so its callback is not left running and lost once
        // scanCallback is overwritten.
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                listener.onScanResult(new BatteryEntity(result));
            }
        };
        scanner().startScan(scanCallback);
    }

    public void stopScan() {
        if (scanCallback != null) {
            scanner().stopScan(scanCallback);
            // Cleared so that a second stopScan does nothing, for example onPause after a tap has
            // already stopped the scan.
            scanCallback = null;
        }
    }

    /**
     * Connects, discovers the services and writes the notify characteristic's descriptor, then
     * hands every frame that the battery notifies to the listener (on a Bluetooth thread).
     */
    public void connect(BluetoothDevice device, final DataListener listener) {
        // With autoConnect false this is a direct connection attempt; the returned handle is kept
        // for writes and for disconnect.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Service discovery must finish before onServicesDiscovered can look up the
                    // notify characteristic.
                    gatt.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattCharacteristic ch = gatt.getService(Constant.UUID_SERVICE).getCharacteristic(Constant.UUID_NOTIFY);
                // Enabling notification locally only lets the app receive it; the CCC descriptor
                // write below is what tells the battery to send.
                gatt.setCharacteristicNotification(ch, true);
                BluetoothGattDescriptor descriptor = ch.getDescriptor(Constant.UUID_CCC);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
                listener.onDataReceived(ch.getValue());
            }
        });
    }

    public void writeCharacteristic(String value, UUID service, UUID characteristic, boolean noResponse) {
        BluetoothGattCharacteristic ch = gatt.getService(service).getCharacteristic(characteristic);
        ch.setValue(value.getBytes());
        // noResponse selects a write without acknowledgement; otherwise the default acknowledged
        // write is used.
        ch.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(ch);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // close frees the GATT client after disconnect, and nulling the field makes a repeated
            // call do nothing.
            gatt.close();
            gatt = null;
        }
    }
}
