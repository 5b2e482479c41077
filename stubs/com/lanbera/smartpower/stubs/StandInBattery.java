package com.lanbera.smartpower.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import smartpower.topband.lib_ble.constant.Constant;

/**
 * Stand-in for the smart battery, a device that is not rebuilt here. Under Robolectric it
 * advertises with a name and RSSI, accepts a GATT connection and serves the battery's service,
 * notifies frames built from the state in its fields once notifications are on, and takes a name
 * written to its rename characteristic.
 */
public class StandInBattery {
    public int voltage = 13000, current = -5000, capacity = 100000, soc = 80, cycles = 100, temperature = 2981, status, afeStatus;
    public int[] cells = {3300, 3650, 2400};
    public final BluetoothDevice device;
    private final ScanResult advert;
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Constant.UUID_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic rename = new BluetoothGattCharacteristic(Constant.UUID_RENAME,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothGatt gatt;

    /**
     * name is the device name; a localName that is not null is advertised in the scan record.
     */
    public StandInBattery(String address, String name, String localName, int rssi) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(Constant.UUID_CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattService service = new BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        service.addCharacteristic(rename);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
        });
        byte[] record = {2, 1, 6};
        if (localName != null) {
            byte[] bytes = localName.getBytes();
            record = ByteBuffer.allocate(5 + bytes.length).put(record).put((byte) (bytes.length + 1)).put((byte) 9).put(bytes).array();
        }
        advert = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /**
     * Advertises once: a scan that runs now gets it at once, one started later when it starts.
     */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(advert);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
        }
    }

    /**
     * The frame for the fields: head 0xB0, address 0x52, then as the protocol gives.
     */
    public byte[] frame() {
        ByteBuffer b = ByteBuffer.allocate(22 + 2 * cells.length).put((byte) 0xB0).put((byte) 0x52).put((byte) cells.length)
                .putShort((short) voltage).putInt(current).putInt(capacity).put((byte) soc).putShort((short) cycles)
                .putShort((short) temperature).putShort((short) status).put((byte) afeStatus);
        for (int cell : cells) {
            b.putShort((short) cell);
        }
        int sum = 0;
        for (int i = 0; i < b.position(); i++) {
            sum += b.get(i);
        }
        return b.put((byte) sum).array();
    }

    /**
     * Notifies the frame for the fields while connected with notifications on.
     */
    public void send() {
        byte[] frame = frame();
        if (gatt != null && shadowOf(gatt).isConnected()
                && Arrays.equals(notify.getDescriptor(Constant.UUID_CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notify.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
        }
    }

    /**
     * The battery's name, after taking a rename written to it: the name's bytes, then their count.
     */
    public String name() {
        byte[] value = rename.getValue();
        if (value != null) {
            shadowOf(device).setName(new String(value, 0, value[value.length - 1]));
        }
        return device.getName();
    }
}
