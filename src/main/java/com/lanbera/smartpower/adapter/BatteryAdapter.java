/*
 * Fills a grid of per-cell battery tiles from a list of BatteryInfoEntity. Each new item view
 * stores a Holder in its tag, so recycled views skip the id lookups.
 */
package com.lanbera.smartpower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbera.smartpower.R;

import smartpower.topband.lib_ble.entity.BatteryInfoEntity;
import smartpower.topband.lib_ble.view.Battery;

public class BatteryAdapter extends IBaseAdapter<BatteryInfoEntity> {
    public BatteryAdapter(Context con){
        super(con);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.gv_battery_item, null);
            holder = new Holder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_mv = convertView.findViewById(R.id.tv_mv);
            holder.progress = convertView.findViewById(R.id.battery);
            convertView.setTag(holder);
            // Sizes the Battery view to the intrinsic height of the battery drawable. This runs
            // only when a view is first inflated, since recycled views already carry it.
            holder.progress.getLayoutParams().height = context.getResources().getDrawable(R.drawable.battery).getIntrinsicHeight();
        } else {
            holder = (Holder) convertView.getTag();
        }
        // getItem returns null for a position outside the list, so these lines rely on the list
        // view asking only for positions below getCount.
        holder.tv_name.setText(getItem(position).name);
        holder.tv_mv.setText(getItem(position).mv);
        holder.progress.setProgress(getItem(position).progressbar);
        return convertView;
    }

    class Holder {
        public TextView tv_name;
        public TextView tv_mv;
        public Battery progress;
    }
}
