package smartpower.topband.lib_ble;

import android.app.Application;

/**
 * The Application base of an app that talks to batteries: it gives BLEManager its context.
 */
public class BleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BLEManager.getInstance().init(this);
    }
}
