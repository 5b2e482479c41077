/*
 * Callback reporting a clicked adapter item's class, position and view.
 */
package com.lanbera.smartpower.adapter;

import android.view.View;

public interface IAdapterItemClickCallback<T> {
    public void onAdapterItemClick(Class<T> clazz, int position, View view);
}
