/*
 * Fills a list view with one row per Bluetooth device, showing its position, name and address;
 * rows are recycled through a view holder kept in each row's tag.
 */
package com.jallarix.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;

import java.util.List;

/**
 * List adapter for the Bluetooth devices a scan found: number, name and address of each. It holds
 * the caller's list by reference.
 */
public class BlueAdapter extends android.widget.BaseAdapter {
    private List<BluetoothDevice> mlist;
    private LayoutInflater mInflater;

    public BlueAdapter(Context context, List<BluetoothDevice> mlist) {
        this.mInflater = LayoutInflater.from(context);
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlueAdapterViewHolder holder;
        // Only a fresh row is inflated and has its three text views looked up; a recycled row
        // takes them from its tag, which is set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_layout_ble_device_info, parent, false);
            holder = new BlueAdapterViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.name = (TextView) convertView.findViewById(R.id.bluetoothname);
            holder.uuid = (TextView) convertView.findViewById(R.id.uuid);
            convertView.setTag(holder);
        } else {
            holder = (BlueAdapterViewHolder) convertView.getTag();
        }
        BluetoothDevice device = mlist.get(position);
        // The number shown is the zero-based position in the list.
        holder.number.setText(position + "");
        // A device with no name or address shows an empty field rather than the text "null".
        holder.name.setText(device.getName() != null ? device.getName() : "");
        holder.uuid.setText(device.getAddress() != null ? device.getAddress() : "");
        return convertView;
    }

    /**
     * Caches the views of one row, so binding a recycled row needs no findViewById.
     */
    static class BlueAdapterViewHolder {
        TextView number;
        TextView name;
        TextView uuid;
    }
}
