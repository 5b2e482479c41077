package smartpower.topband.lib_ble.entity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.nio.ByteBuffer;

/**
 * A battery found by a scan, and the values of the last good frame it sent (0 before any). The
 * frame is big-endian: head, address, cell count, then the fields read below.
 */
public class BatteryEntity {
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;
    private final ParsedAd parsedAd;
    private byte[] msg;

    public BatteryEntity(ScanResult result) {
        bluetoothDevice = result.getDevice();
        rssi = result.getRssi();
        parsedAd = new ParsedAd(result.getScanRecord());
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public ParsedAd getParsedAd() {
        return parsedAd;
    }

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    private int read(int offset, int size) {
        if (msg == null) {
            return 0;
        }
        ByteBuffer b = ByteBuffer.wrap(msg);
        return size == 1 ? b.get(offset) & 0xFF : size == 2 ? b.getShort(offset) & 0xFFFF : b.getInt(offset);
    }

    /** mV */
    public int getmVoltage() {
        return read(3, 2);
    }

    /** mA, positive while charging */
    public int getmCurrent() {
        return read(5, 4);
    }

    /** mAh remaining */
    public int getmCapacity() {
        return read(9, 4);
    }

    /** % */
    public int getmSoc() {
        return read(13, 1);
    }

    public int getmCycles() {
        return read(14, 2);
    }

    /** 0.1 K, 2981 is 25.0 °C */
    public int getmTemperature() {
        return read(16, 2);
    }

    /** Bits 0-7: HTC, HTD, LTC, LTD, OCD, OCC, LV, HV; bit 13: warming up */
    public int getmStatus() {
        return read(18, 2);
    }

    /** Bit 0x20: energy short */
    public int getAfeStatus() {
        return read(20, 1);
    }
}
