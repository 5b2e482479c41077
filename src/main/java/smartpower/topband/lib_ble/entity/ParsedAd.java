package smartpower.topband.lib_ble.entity;

import android.bluetooth.le.ScanRecord;

/**
 * What a scan record advertises: the local name, or null when it has none.
 */
public class ParsedAd {
    public String localName;

    public ParsedAd(ScanRecord record) {
        localName = record == null ? null : record.getDeviceName();
    }
}
