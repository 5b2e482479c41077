/*
 * Passes info-level messages to the platform log under the given tag.
 */
package smartpower.topband.lib_ble.utils;

import android.util.Log;

public class LogHelper {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
