package smartpower.topband.lib_ble.utils;

import java.util.ArrayList;
import java.util.List;

import smartpower.topband.lib_ble.entity.BatteryEntity;
import smartpower.topband.lib_ble.entity.BatteryInfoEntity;

/**
 * The battery's frame: head, address, n cells, voltage, current, capacity, SoC, cycles,
 * temperature, status, AFE status (21 bytes), n cell voltages of 2 bytes, then a checksum byte
 * that is the sum of all bytes before it.
 */
public class SmartPowerUtil {
    private static final int HEADER_LENGTH = 21;
    private static int head = -1;
    private static int address = -1;

    /**
     * Frames must start with these two bytes from now on. Until this is called, any are taken.
     */
    public static void configProtocol(int head, int address) {
        SmartPowerUtil.head = head;
        SmartPowerUtil.address = address;
    }

    /**
     * Stores a good frame in the entity and returns true. A frame that is too short, fails its
     * checksum or has another head or address is dropped and leaves the entity as it was.
     */
    public static boolean parse(byte[] frame, BatteryEntity entity) {
        if (frame == null || frame.length <= HEADER_LENGTH) {
            return false;
        }
        int end = HEADER_LENGTH + 2 * (frame[2] & 0xFF);
        if (frame.length <= end) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += frame[i];
        }
        if ((byte) sum != frame[end]) {
            return false;
        }
        if (head >= 0 && ((frame[0] & 0xFF) != head || (frame[1] & 0xFF) != address)) {
            return false;
        }
        entity.setMsg(frame);
        return true;
    }

    /**
     * One entry per cell: "Cell 1", "3300mV", and the voltage from 2500 mV (0) to 3650 mV (100).
     */
    public static List<BatteryInfoEntity> getBatteryInfo(byte[] msg) {
        List<BatteryInfoEntity> list = new ArrayList<>();
        for (int i = 0; i < (msg[2] & 0xFF); i++) {
            int mv = (msg[HEADER_LENGTH + 2 * i] & 0xFF) << 8 | msg[HEADER_LENGTH + 2 * i + 1] & 0xFF;
            BatteryInfoEntity info = new BatteryInfoEntity();
            info.name = "Cell " + (i + 1);
            info.mv = mv + "mV";
            info.progressbar = Math.max(0, Math.min(100, (mv - 2500) * 100 / 1150));
            list.add(info);
        }
        return list;
    }
}
