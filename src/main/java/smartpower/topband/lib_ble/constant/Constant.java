package smartpower.topband.lib_ble.constant;

import java.util.UUID;

/**
 * The battery's GATT service: frames are notified on UUID_NOTIFY, a new name is written to
 * UUID_RENAME, and UUID_CCC is the descriptor that turns notifications on.
 */
public class Constant {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RENAME = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
