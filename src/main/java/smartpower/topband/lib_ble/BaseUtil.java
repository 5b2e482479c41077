package smartpower.topband.lib_ble;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;

public class BaseUtil {

    /**
     * Upper-case hex of the bytes with no separators, for example {0x41, 0x0A} gives "410A".
     */
    public static String bytes2HexString2(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /**
     * The text whose UTF-8 bytes the hex string holds.
     */
    public static String hexStr2Str(String hexStr) {
        byte[] b = new byte[hexStr.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    public static String decode(String hexStr) {
        return hexStr2Str(hexStr);
    }

    public static DisplayMetrics getWindowMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
