/*
 * Lists scanned BLE battery devices with one row per Bluetooth address. add replaces an entry
 * whose address is already listed instead of appending it, and each row shows the decoded device
 * name and the signal strength.
 */
package com.lanbera.smartpower.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbera.smartpower.R;

import smartpower.topband.lib_ble.BaseUtil;
import smartpower.topband.lib_ble.entity.BatteryEntity;

public class BleListAdapter extends IBaseAdapter<BatteryEntity> {

    public BleListAdapter(Context context) {
        super(context);
    }

    @Override
    public void add(BatteryEntity da) {
        // Compares addresses in list order; on the first match the new entity overwrites that
        // index, observers are notified and the method returns. Example: with [A, B] listed,
        // adding a fresh A leaves two rows with A updated at index 0, while adding C appends it as
        // a third row. The append path leaves notification to the base add.
        if (getData() != null) {
            for (BatteryEntity d : getData()) {
                if (d.getBluetoothDevice().getAddress().equals(da.getBluetoothDevice().getAddress())) {
                    getData().set(getData().indexOf(d), da);
                    notifyDataSetChanged();
                    return;
                }
            }
            super.add(da);
        } else {
            super.add(da);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_ble_item, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initializeViews(getItem(position), holder);

        return convertView;
    }

    private void initializeViews(BatteryEntity object, ViewHolder holder) {
        // The label uses the Bluetooth device name, else the advertised local name, else an empty
        // "Name:". A chosen name goes through hex conversion and BaseUtil.decode before it is
        // shown.
        if(object.getBluetoothDevice().getName()!=null){
            Log.i("BleListAdapter byte",BaseUtil.hexStr2Str(BaseUtil.bytes2HexString2(object.getBluetoothDevice().getName().getBytes())));
            holder.textName.setText("Name:"+BaseUtil.decode(BaseUtil.bytes2HexString2(object.getBluetoothDevice().getName().getBytes())));
        }else if(object.getParsedAd()!=null&&object.getParsedAd().localName!=null){
            Log.i("BleListAdapter byte",BaseUtil.hexStr2Str(BaseUtil.bytes2HexString2(object.getParsedAd().localName.getBytes())));
            holder.textName.setText("Name:"+BaseUtil.decode(BaseUtil.bytes2HexString2(object.getParsedAd().localName.getBytes())));
        }else {
            holder.textName.setText("Name:");
        }
        // The signal line is the localized label, the RSSI and "dB", so an RSSI of -67 shows the
        // label followed by -67dB.
        holder.textSignal.setText(context.getString(R.string.signal) + object.getRssi() + "dB");
    }

    protected class ViewHolder {

        private TextView textName;
        private TextView textSignal;

        public ViewHolder(View v) {
            textName = v.findViewById(R.id.text_name);
            // textSignal is bound to the text_mac view, which therefore shows the RSSI line.
            textSignal = v.findViewById(R.id.text_mac);
        }

    }
}
