/*
 * Shows live data for the battery chosen in MainActivity: charge in a round gauge, voltage,
 * capacity, charge status and health, refreshed whenever the activity calls
 * activityNotifiDataChange. Tapping the dot opens a bottom-anchored code dialog, and the entered
 * code leads to one of three dialogs: an info dialog with a per-cell grid and eight status lights,
 * a rename dialog that writes a new name over BLE, or an error dialog. All dialogs share one
 * dialog field.
 */
package com.lanbera.smartpower.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbera.smartpower.R;
import com.lanbera.smartpower.activity.MainActivity;
import com.lanbera.smartpower.adapter.BatteryAdapter;

import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.BaseUtil;
import smartpower.topband.lib_ble.constant.Constant;
import smartpower.topband.lib_ble.entity.BatteryEntity;
import smartpower.topband.lib_ble.utils.SmartPowerUtil;
import smartpower.topband.lib_ble.view.RoundProgressBar;

public class BasicInfoFragment extends BaseFragment {
    private RoundProgressBar roundProgressBar1;
    /**
     * The latest entity from activityNotifiDataChange. It stays null until the first update, and
     * updateLightStatus does nothing while it is null.
     */
    private BatteryEntity batteryEntity;
    private TextView voltageBasic;
    private TextView mTextDeviceName;
    private TextView capacity;
    private TextView status;
    private TextView health;
    private ImageView dot;
    private AlertDialog dialog;
    private GridView gridView;
    /**
     * The eight status lights of the info dialog. They are filled while that dialog is built and
     * set back to null when it closes.
     */
    private ImageView[] Lightings = new ImageView[8];

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextDeviceName = view.findViewById(R.id.text_device_name);
        roundProgressBar1 = view.findViewById(R.id.roundProgressBar1);
        voltageBasic = view.findViewById(R.id.Voltage_basic);
        capacity = view.findViewById(R.id.capacity);
        status = view.findViewById(R.id.status);
        health = view.findViewById(R.id.health);
        dot = view.findViewById(R.id.dot);
        dot.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Makes the gauge a square half the screen width on each side, e.g. 540 by 540 pixels on a
        // 1080-pixel-wide screen.
        roundProgressBar1.getLayoutParams().width = BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2;
        roundProgressBar1.getLayoutParams().height = BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2;

        // This local shadows the field. The name comes from the Bluetooth name, else the
        // advertised local name, and stays unchanged when both are null.
        BatteryEntity batteryEntity = ((MainActivity) getActivity()).getBatteryEntity();
        if (batteryEntity.getBluetoothDevice().getName() != null) {
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getBluetoothDevice().getName().getBytes())));
        } else if (batteryEntity.getParsedAd() != null && batteryEntity.getParsedAd().localName != null) {
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getParsedAd().localName.getBytes())));
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_info, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == dot) {
            // final so the confirm listener can read the code typed into this view's edit text.
            final View loginview = LayoutInflater.from(getActivity()).inflate(R.layout.login, null);
            dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Login_dialog))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText edittext = loginview.findViewById(R.id.PasswordEidtText);
                            String code = edittext.getText().toString();
                            // The entered code picks the next dialog: one code opens the info
                            // dialog, another the rename dialog, anything else the error dialog.
                            // Each of these calls dismissDialog first.
                            if ("1234".equals(code)) {
                                showInfoDialog();
                            } else if ("5678".equals(code)) {
                                showRenameDialog();
                            } else {
                                showPasswdErrorDialog();
                            }

                        }
                    }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                        }
                    }).create();
            // The content view and window attributes are applied after create and before show.
            // Gravity BOTTOM pins the dialog to the lower edge of the screen.
            dialog.setView(loginview);
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.gravity = Gravity.BOTTOM;
            attrs.windowAnimations = R.style.mystyle;  //添加动画
            dialog.getWindow().setAttributes(attrs);
            dialog.show();
        }
    }

    private void showPasswdErrorDialog() {
        dismissDialog();
        View dialogfailview = LayoutInflater.from(getActivity()).inflate(R.layout.loginfail, null);
        dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Login_dialog))
                .setIcon(android.R.drawable.ic_dialog_info).create();
        dialog.setView(dialogfailview);
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.windowAnimations = R.style.mystyle;  //添加动画
        dialog.getWindow().setAttributes(attrs);
        dialog.show();
    }

    private void showRenameDialog() {
        dismissDialog();
        final View renameview = LayoutInflater.from(getActivity()).inflate(R.layout.renamedialog, null);
        renameview.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels);
        dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Rename_dialog))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText nameEditText = renameview.findViewById(R.id.NameEidtText);
                        // Any typed text is sent, including an empty string, which goes out as the
                        // single length byte 0.
                        WriteValue(nameEditText.getText().toString());
                    }
                }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
        dialog.setView(renameview);
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.windowAnimations = R.style.mystyle;  //添加动画
        dialog.getWindow().setAttributes(attrs);
        dialog.show();
    }

    public void WriteValue(String value) {
        // The payload is the name bytes followed by one length byte, the count of those bytes. A
        // 15-byte name is padded to 16 first. For example, "abc" is sent as 'a', 'b', 'c', 3, and a
        // 15-byte name becomes 16 bytes plus the byte 16, 17 bytes in all.
        if (value.getBytes().length == 15) {
            value = value + " ";
        }
        // getBytes uses the platform default charset, so a multi-byte character counts as several
        // bytes. In UTF-8 "é" is 2 bytes and gives length byte 2.
        byte[] name = value.getBytes();
        byte b[] = new byte[name.length + 1];
        System.arraycopy(name, 0, b, 0, name.length);
        // The cast keeps only the low 8 bits, so a 200-byte name gets the length byte -56.
        b[name.length] = (byte) name.length;
        // The payload is turned back into a String with the default charset and written to the
        // rename characteristic under UUID_SERVICE.
        BLEManager.getInstance().writeCharacteristic(new String(b), Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
    }

    private void showInfoDialog() {
        dismissDialog();
        // The order of ids fixes the light indexes: index 0 is HV and index 7 is HTC.
        int[] ids = {R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC};
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.infolayout, null);
        gridView = infoView.findViewById(R.id.gv_batter);
        for (int i = 0; i < 8; i++) {
            Lightings[i] = infoView.findViewById(ids[i]);
        }
        // Fills the lights and grid from the last received entity, so the dialog opens with
        // current values. Later updates refresh them while these references are non-null.
        updateLightStatus();
        // The minimum size is three quarters of the screen width wide and half of it tall, e.g.
        // 810 by 540 on a 1080-pixel-wide screen.
        infoView.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels * 3 / 4);
        infoView.setMinimumHeight(BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2);

        dialog = new AlertDialog.Builder(getActivity())
                .create();
        dialog.setView(infoView);
        // Clearing the light and grid references on dismiss makes updateLightStatus skip them, so
        // later updates touch no views of a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (int i = 0; i < 8; i++) {
                    Lightings[i] = null;
                }
                gridView = null;
            }
        });
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.alpha = 0.9f;
        attrs.gravity = Gravity.BOTTOM;
        attrs.windowAnimations = R.style.mystyle;  //添加动画
        dialog.getWindow().setAttributes(attrs);
        dialog.show();
    }

    private void updateLightStatus() {
        if (batteryEntity == null) {
            return;
        }
        if (gridView != null) {
            BatteryAdapter mAdapter = new BatteryAdapter(getActivity());
            // Each update builds a new adapter holding the per-cell list that SmartPowerUtil
            // parses from the entity's raw message.
            mAdapter.setData(SmartPowerUtil.getBatteryInfo(batteryEntity.getMsg()));
            gridView.setAdapter(mAdapter);
        }
        if (Lightings != null) {
            for (int i = 0; i < 8; i++) {
                // Status bit i drives light 7 - i: a set bit shows red and a clear bit green.
                // Example: status 0x81 turns HV and HTC red and the other six green.
                if (((batteryEntity.getmStatus()) & (1 << i)) == (1 << i)) {
                    if (Lightings[7 - i] != null) {
                        Lightings[7 - i].setImageResource(R.drawable.red_light);
                    }
                } else {
                    if (Lightings[7 - i] != null) {
                        Lightings[7 - i].setImageResource(R.drawable.green_light);
                    }
                }

            }
        }
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was still showing. A dialog that has already
        // closed stays referenced until the next show call replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        if (batteryEntity == null) {
            return;
        }
        // Updates are ignored until onViewCreated has bound the views. The entity is stored only
        // past this check, so a notification that arrives earlier is dropped, not cached.
        if (roundProgressBar1 != null) {
            this.batteryEntity = batteryEntity;
            updateLightStatus();
            roundProgressBar1.setProgress(batteryEntity.getmSoc());
            // Voltage and capacity arrive in thousandths and are shown with one decimal, e.g.
            // 13260 gives 13.3V and 100000 gives 100.0AH. String.format uses the default locale,
            // so the separator may be a comma.
            voltageBasic.setText(String.format("%.1f", ((float) batteryEntity.getmVoltage()) / 1000.0) + "V");
            capacity.setText(String.format("%.1f", ((float) batteryEntity.getmCapacity()) / 1000) + "AH");
            // The sign of the current picks the status: positive is charging, negative
            // discharging, zero standby.
            if (batteryEntity.getmCurrent() > 0) {
                status.setText(getString(R.string.Status_Charging));
            } else if (batteryEntity.getmCurrent() < 0) {
                status.setText(getString(R.string.Status_Discharging));
            } else {
                status.setText(getString(R.string.Status_Standby));
            }
            // More than 2000 cycles shows Health_Good; 2000 or fewer shows Health_Perfect.
            if (batteryEntity.getmCycles() > 2000) {
                health.setText(getString(R.string.Health_Good));
            } else {
                health.setText(getString(R.string.Health_Perfect));
            }
        }
    }
}
