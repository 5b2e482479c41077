package com.lanbera.smartpower.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import smartpower.topband.lib_ble.entity.BatteryEntity;

/**
 * A tab of MainActivity: it makes its view in setContentView and gets every battery frame in
 * activityNotifiDataChange, also while hidden.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, savedInstanceState);
    }

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void activityNotifiDataChange(BatteryEntity batteryEntity);

    /**
     * Subclasses that register themselves as a click listener handle their views here.
     */
    @Override
    public void onClick(View v) {
    }
}
