/*
 * Shows the selected battery's name and a button that opens a shop web page through an ACTION_VIEW
 * intent. Live battery updates do not change this screen.
 */
package com.lanbera.smartpower.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbera.smartpower.R;
import com.lanbera.smartpower.activity.MainActivity;

import smartpower.topband.lib_ble.BaseUtil;
import smartpower.topband.lib_ble.entity.BatteryEntity;

public class BuyFragment extends BaseFragment {
    private TextView mTextDeviceName;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here in setContentView, so mTextDeviceName exists when onViewCreated
        // fills it in.
        View view = inflater.inflate(R.layout.fragment_buy, null);
        mTextDeviceName = view.findViewById(R.id.text_device_name);
        view.findViewById(R.id.tv_go_web).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name comes from the Bluetooth device name, else the advertised local name, after hex
        // conversion and decode. With neither, the text view keeps its layout value.
        BatteryEntity entity = ((MainActivity) getActivity()).getBatteryEntity();
        if (entity.getBluetoothDevice().getName() != null) {
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(entity.getBluetoothDevice().getName().getBytes())));
        } else if (entity.getParsedAd() != null && entity.getParsedAd().localName != null) {
            mTextDeviceName.setText(BaseUtil.decode(BaseUtil.bytes2HexString2(entity.getParsedAd().localName.getBytes())));
        }
    }

    /**
     * Empty, so battery data updates from the activity are ignored here.
     */
    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_web) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example")));
        }
    }
}
