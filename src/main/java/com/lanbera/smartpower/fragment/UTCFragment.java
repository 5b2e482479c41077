/*
 * Shows live battery readings on two thermometer views and two rotating dial images with text
 * labels. onViewCreated sizes both dials to half the screen width after a dp50 margin and fills
 * the device-name label. activityNotifiDataChange then maps temperature, cycle count, voltage and
 * current from each BatteryEntity update onto those views, so the views must already be bound.
 */
package com.lanbera.smartpower.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbera.smartpower.R;
import com.lanbera.smartpower.activity.MainActivity;

import smartpower.topband.lib_ble.BaseUtil;
import smartpower.topband.lib_ble.entity.BatteryEntity;
import smartpower.topband.lib_ble.utils.LogHelper;
import smartpower.topband.lib_ble.view.Thermometer;

public class UTCFragment extends BaseFragment {

    private RelativeLayout layoutVoltage;
    private RelativeLayout layoutCurrent;
    private ImageView imageVoltage;
    private ImageView imageCurrent;
    private Thermometer thermometer1;
    private Thermometer thermometer2;
    private TextView textVoltage;
    private TextView textCurrent;
    private TextView mTextDeviceName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextDeviceName = view.findViewById(R.id.text_device_name);

        layoutVoltage = view.findViewById(R.id.layout_dialView1);
        imageVoltage = view.findViewById(R.id.dialView1);
        layoutCurrent = view.findViewById(R.id.layout_dialView2);
        imageCurrent = view.findViewById(R.id.dialView2);
        thermometer1 = view.findViewById(R.id.Thermometer1);
        thermometer2 = view.findViewById(R.id.Thermometer2);

        textVoltage = view.findViewById(R.id.text_voltage);
        textCurrent = view.findViewById(R.id.text_current);

        // Each dial gets half of the window width left after subtracting dp50; for example, a 1080
        // px window with dp50 at 150 px gives 465 px squares.
        int width = (int) (BaseUtil.getWindowMetrics(getActivity()).widthPixels - getResources().getDimension(R.dimen.dp50));
        width = width / 2;

        layoutVoltage.getLayoutParams().height = width;
        layoutVoltage.getLayoutParams().width = width;

        layoutCurrent.getLayoutParams().height = width;
        layoutCurrent.getLayoutParams().width = width;

        imageVoltage.getLayoutParams().height = width;
        imageVoltage.getLayoutParams().width = width;

        imageCurrent.getLayoutParams().height = width;
        imageCurrent.getLayoutParams().width = width;

        // Uses the same name fallback as the events screen: the Bluetooth name first, then the
        // advertised localName, otherwise the label is left as inflated.
        BatteryEntity batteryEntity =  ((MainActivity)getActivity()).getBatteryEntity();
        if(batteryEntity.getBluetoothDevice().getName() != null){
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getBluetoothDevice().getName().getBytes())));
        }else if(batteryEntity.getParsedAd()!=null && batteryEntity.getParsedAd().localName != null){
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(batteryEntity.getParsedAd().localName.getBytes())));
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_utc, null);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        // Thermometer progress is the ℃ reading plus 20, floored at 0; for example, a raw 2981
        // gives 25.0℃ and progress 45, while any raw value below 2531 gives 0.
        if ((batteryEntity.getmTemperature() - 2731) / 10.0 + 20 < 0) {
            thermometer1.setProgress(0);
        } else {
            thermometer1.setProgress((float) ((batteryEntity.getmTemperature() - 2731) / 10.0 + 20));
        }
        // A raw 0 keeps the previous text; otherwise, for example, 2981 shows "77.0℉ (25.0℃)",
        // using ℉ = ℃ × 1.8 + 32.
        if(batteryEntity.getmTemperature()!=0){
            float floatCelsius = (batteryEntity.getmTemperature() - 2731)/ 10.0f;

            float fahrenheit = floatCelsius * 1.8f + 32;
            thermometer1.setContent(String.format("%1$.1f℉ (%2$.1f℃)", fahrenheit, floatCelsius));
        }
        // Progress gets the raw cycle count, but the text is capped at 5000; for example, 6200
        // cycles shows "5000".
        thermometer2.setProgress(batteryEntity.getmCycles());
        if (batteryEntity.getmCycles()>5000) {
            thermometer2.setContent(Integer.toString(5000));
        } else {
            thermometer2.setContent(Integer.toString(batteryEntity.getmCycles()));
        }
        LogHelper.i("test", "dialView1===" + ((float) ((float) batteryEntity.getmVoltage() / 15000.0 * 50)) + "===" + ((float) batteryEntity.getmCurrent() / 100000.0 * 100));

        // The dial angle is voltage/15000×50 degrees, wrapped modulo 200; for example, 12000 gives
        // 40° and the text "12.0V", since the label divides the raw value by 1000.
        imageVoltage.setRotation((float) (((float) batteryEntity.getmVoltage()) / 15000.0 * 50) % 200);
        textVoltage.setText(String.format("%.1f", ((float) batteryEntity.getmVoltage()) / 1000.0) + "V");
        // Readings within ±20 are shown as zero. Otherwise the dial turns by |current|/1000
        // degrees while the text keeps the sign; for example, -5000 gives 5° and "-5.0A".
        if (Math.abs((float) batteryEntity.getmCurrent()) <= 20) {
            imageCurrent.setRotation(0);
            textCurrent.setText("0.0A");
        } else {
            imageCurrent.setRotation((float) ((float) Math.abs(batteryEntity.getmCurrent()) / 100000.0 * 100));
            textCurrent.setText(String.format("%.1f", ((float) batteryEntity.getmCurrent()) / 1000.0) + "A");
        }
    }
}
