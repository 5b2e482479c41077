/*
 * Robolectric end-to-end tests that start the app from its launcher and talk to a battery object
 * that advertises and sends frames over the shadowed Bluetooth stack. startApp grants both
 * Bluetooth permissions and builds ScanActivity. connect() taps the first row and builds
 * MainActivity from the intent that the tap started. Each test then sets fields on the battery,
 * calls send, and reads the views, dialogs, drawn text or BatteryEntity values that the frame
 * produced.
 */
package com.lanbera.smartpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.smartpower.activity.MainActivity;
import com.lanbera.smartpower.activity.MyApp;
import com.lanbera.smartpower.activity.ScanActivity;
import com.lanbera.smartpower.stubs.StandInBattery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;

import smartpower.topband.lib_ble.entity.BatteryEntity;
import smartpower.topband.lib_ble.entity.BatteryInfoEntity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private StandInBattery battery;
    private ActivityController<ScanActivity> scan;
    private ListView list;
    private MainActivity main;

    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built because ScanActivity checks them in onCreate and
        // onResume; without them it would request permission instead of scanning.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        battery = new StandInBattery("00:11:22:33:44:55", "CR-12V100", null, -58);
        // Advertising before setup makes this battery row 0, which connect() taps.
        battery.advertise();
        scan = Robolectric.buildActivity(ScanActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // ScanActivity sets a bare ListView as its content, so the list is the first child of the
        // content frame.
        list = (ListView) ((ViewGroup) scan.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void connect() {
        // Position 0 is the battery advertised in startApp; no row view is passed because
        // onItemClick uses only the position.
        list.performItemClick(null, 0, 0);
        // Pausing runs onPause and its stopScan, as when the launcher goes to the background.
        scan.pause();
        // MainActivity reads the static entity that the tap set, so it has to be built after the
        // click.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(scan.get()).getNextStartedActivity()).setup().get();
        // Runs the work queued on the main looper, such as runOnUiThread posts and fragment
        // commits, before the test inspects any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Set<?> scans() {
        // The shadow scanner's set of live scan callbacks: one entry while scanning, empty after
        // stopScan.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    private AlertDialog enterCode(String code) {
        // The dot view opens the code dialog. After the positive button, the code decides which
        // dialog opens next, and that latest dialog is returned.
        main.findViewById(R.id.dot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.PasswordEidtText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String row(int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_name)).getText() + " " + ((TextView) row.findViewById(R.id.text_mac)).getText();
    }

    @Test
    public void startRunsMyAppAndScansFromTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        assertEquals(ScanActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // Exactly one scan runs after launch, and the row joins the advertised name with the
        // signal strength.
        assertEquals(1, scans().size());
        assertEquals("Name:CR-12V100 Signal:-58dB", row(0));
    }

    @Test
    public void scanListHasOneRowPerAddress() {
        new StandInBattery("00:11:22:33:44:66", null, "Batterie-Ü", -77).advertise();
        // Advertising the first battery again must not add a row; the test expects one row per
        // device address, so the count stays at 2.
        battery.advertise();
        assertEquals(2, list.getCount());
        assertEquals("Name:Batterie-Ü Signal:-77dB", row(1));
    }

    @Test
    public void tappingARowConnectsAndOpensTheTabs() {
        connect();
        // The tap stopped the scan, and all four tabs show the device name after connecting,
        // including the hidden ones.
        assertTrue(scans().isEmpty());
        assertSame(battery.device, main.getBatteryEntity().getBluetoothDevice());
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals("CR-12V100", ((TextView) fragment.getView().findViewById(R.id.text_device_name)).getText().toString());
        }
    }

    @Test
    public void basicInfoShowsEachFrame() {
        connect();
        battery.current = 2000;
        battery.send();
        // A positive current reads as Charging, a negative one as Discharging and zero as Standby;
        // the health text changes from Perfect to Good when cycles go from the default to 2001.
        assertEquals("13.0V 100.0AH Charging Perfect", text(R.id.Voltage_basic) + " " + text(R.id.capacity) + " " + text(R.id.status) + " " + text(R.id.health));
        battery.current = -5000;
        battery.cycles = 2001;
        battery.send();
        assertEquals("Discharging Good", text(R.id.status) + " " + text(R.id.health));
        battery.current = 0;
        battery.send();
        assertEquals("Standby", text(R.id.status));
    }

    @Test
    public void codeDialogShowsLightsAndCellsOrAnError() {
        connect();
        // 0x81 sets bit 0 (HTC) and bit 7 (HV) of the status word, so HV and HTC show red while
        // LV, bit 6, stays green.
        battery.status = 0x81;
        battery.send();
        AlertDialog info = enterCode("1234");
        int[] lights = {R.id.HV, R.id.LV, R.id.HTC};
        int[] drawables = {R.drawable.red_light, R.drawable.green_light, R.drawable.red_light};
        for (int i = 0; i < lights.length; i++) {
            assertEquals(drawables[i], shadowOf(((ImageView) info.findViewById(lights[i])).getDrawable()).getCreatedFromResId());
        }
        GridView grid = info.findViewById(R.id.gv_batter);
        assertEquals(3, grid.getCount());
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            BatteryInfoEntity cell = (BatteryInfoEntity) grid.getItemAtPosition(i);
            cells.append(cell.name).append(' ').append(cell.mv).append(' ').append(cell.progressbar).append(' ');
        }
        // These follow getBatteryInfo: (3300-2500)*100/1150 is 69 after integer division, 3650
        // gives exactly 100, and 2400 gives -8, which is clamped to 0.
        assertEquals("Cell 1 3300mV 69 Cell 2 3650mV 100 Cell 3 2400mV 0 ", cells.toString());
        info.dismiss();

        // A wrong code opens an error dialog instead; afterwards the code dialog's negative button
        // must close the dialog.
        AlertDialog error = enterCode("0000");
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error.getWindow().getDecorView()).innerText().contains("Wrong code"));
        error.dismiss();
        main.findViewById(R.id.dot).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
    }

    @Test
    public void renameWritesTheNewNameToTheBattery() {
        connect();
        // Code 5678 opens the rename dialog, whose positive button writes the name; the battery
        // must read back both an ASCII name and one with an accented letter.
        AlertDialog rename = enterCode("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("Dock 7");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dock 7", battery.name());

        rename = enterCode("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("Dock é");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dock é", battery.name());
    }

    @Test
    public void utcShowsTemperatureCyclesVoltageAndCurrent() {
        connect();
        battery.cycles = 6000;
        battery.send();
        final StringBuilder drawn = new StringBuilder();
        // This Canvas subclass records every drawText call, so the test can read the thermometers'
        // text without rendering any pixels.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        };
        main.findViewById(R.id.Thermometer1).draw(canvas);
        main.findViewById(R.id.Thermometer2).draw(canvas);
        // The battery's default temperature is drawn in both units, 77.0℉ beside 25.0℃, followed
        // by the second thermometer's text.
        assertEquals("77.0℉ (25.0℃) 5000 ", drawn.toString());
        assertEquals("13.0V -5.0A", text(R.id.text_voltage) + " " + text(R.id.text_current));
        assertEquals(5f, main.findViewById(R.id.dialView2).getRotation(), 0.01f);
    }

    @Test
    public void eventsLogEachTransitionNewestFirstWhileHidden() {
        connect();
        battery.status = 0x80;
        battery.send();
        // The repeated 0x80 frame is not a new transition, so it adds no row.
        battery.send();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        battery.status = 0;
        battery.send();
        ListView events = main.findViewById(R.id.list_evens);
        assertEquals(2, events.getCount());
        // Newest first: the return to normal at position 0 and the high-voltage event below it,
        // each prefixed with a two-digit hours:minutes:seconds time.
        assertTrue(events.getItemAtPosition(0).toString().matches("\\d\\d:\\d\\d:\\d\\d Voltage returned to normal"));
        assertTrue(events.getItemAtPosition(1).toString().matches("\\d\\d:\\d\\d:\\d\\d High voltage"));
    }

    @Test
    public void buyLinkOpensTheShop() {
        connect();
        // Clicking the buy text must start a VIEW intent for the shop address.
        main.findViewById(R.id.tv_go_web).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.shop.example", intent.getDataString());
    }

    @Test
    public void backDisconnectsAndShowsTheScanListAgain() {
        connect();
        // The back view must finish the activity and also disconnect and close the GATT client.
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(shadowOf(battery.device).getBluetoothGatts().get(0)).isClosed());
        // Resuming the scan screen starts a new scan, and the list still holds its one earlier row
        // with no duplicate.
        scan.resume();
        assertEquals(1, scans().size());
        assertEquals(1, list.getCount());
    }

    @Test
    public void goodFramesFillEveryFieldAndBadFramesAreDropped() {
        connect();
        battery.voltage = 12345;
        battery.capacity = 99000;
        battery.soc = 55;
        battery.temperature = 2731;
        battery.status = 0x2001;
        battery.afeStatus = 0x20;
        battery.send();
        BatteryEntity entity = main.getBatteryEntity();
        // Each getter reads its fixed offset: 0x2001 gives 8193 (bit 13, warming up, plus bit 0),
        // 0x20 gives 32, and 2731 is 0.0 °C in tenths of a kelvin.
        assertEquals("12345 -5000 99000 55 100 2731 8193 32", entity.getmVoltage() + " " + entity.getmCurrent() + " " + entity.getmCapacity() + " "
                + entity.getmSoc() + " " + entity.getmCycles() + " " + entity.getmTemperature() + " " + entity.getmStatus() + " " + entity.getAfeStatus());
        byte[] good = entity.getMsg();
        // One byte short makes frame.length equal end, which parse rejects before it checks the
        // checksum.
        byte[] shortFrame = Arrays.copyOf(good, good.length - 1);
        byte[] badSum = good.clone();
        // Only the checksum byte changes, so the sum no longer matches.
        badSum[badSum.length - 1]++;
        byte[] otherHead = good.clone();
        otherHead[0]++;
        // The checksum byte rises by the same one, so the sum still matches and only the head
        // check can reject this frame.
        otherHead[otherHead.length - 1]++;
        byte[] otherAddress = good.clone();
        otherAddress[1]++;
        otherAddress[otherAddress.length - 1]++;
        // new byte[3] fails the minimum-length test, and assertSame checks that each rejected
        // frame left the entity's stored array unchanged.
        for (byte[] bad : new byte[][]{shortFrame, badSum, otherHead, otherAddress, new byte[3]}) {
            main.onDataReceived(bad);
            assertSame(good, entity.getMsg());
        }
    }
}
