/*
 * Grants the Bluetooth permissions, advertises one battery before the first activity starts and a
 * second after, then taps the first scan entry to open MainActivity. Three frames follow: charging
 * at 12000 mA, then status bit 0x80 set, then discharging again.
 */
package com.lanbera.smartpower.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.smartpower.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric, its host, doing only the host's and the user's
 * part, and prints what the scan list and each tab show. Run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StandInBattery battery = new StandInBattery("00:11:22:33:44:55", "CR-12V100", null, -58);
        battery.advertise();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity scan = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        new StandInBattery("00:11:22:33:44:66", null, "LB-24V50", -77).advertise();
        ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Scan list: " + texts(list));
        list.performItemClick(null, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        battery.current = 12000;
        battery.send();
        battery.status = 0x80;
        battery.send();
        battery.status = 0;
        battery.current = -5000;
        battery.send();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            System.out.println(fragment.getClass().getSimpleName() + ": " + texts(fragment.getView()));
        }
    }

    private static String texts(View view) {
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView) {
            s.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                s.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
