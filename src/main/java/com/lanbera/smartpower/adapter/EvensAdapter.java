/*
 * Shows each event string as one row of the platform's one-line list layout, reusing a recycled
 * row when the list passes one in.
 */
package com.lanbera.smartpower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The event log: one text row per event.
 */
public class EvensAdapter extends IBaseAdapter<String> {
    public EvensAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
