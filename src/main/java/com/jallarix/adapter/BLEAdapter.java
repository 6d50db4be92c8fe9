/*
 * Backs an AdapterView with a list of discovered Bluetooth reader devices, showing each row's
 * index, device name and hardware address. addDevice keeps the caller's own list rather than a
 * copy, so the adapter reads that list directly and clear empties it for the caller too. Each row
 * is inflated with one of two layouts chosen by the application's factory-mode flag. The row is
 * then reused through a view holder stored in the view's tag.
 */
package com.jallarix.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreno.pos.sdk.blereader.WDBluetoothDevice;
import com.jallarix.CnmApplication;
import com.jallarix.R;

import java.util.List;

public class BLEAdapter extends android.widget.BaseAdapter {
    public List<WDBluetoothDevice> mlist = null;
    private LayoutInflater mInflater = null;

    /**
     * Stores the passed reference and sends no change notification, so the view refreshes only
     * after notifyDataSetChanged is called.
     */
    public void addDevice(List<WDBluetoothDevice> mlist) {
        this.mlist = mlist;
    }


    public BLEAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns null instead of throwing when the list is unset or the position is out of range,
     * because any exception from get is caught and logged here.
     */
    public WDBluetoothDevice getDevice(int position) {
        WDBluetoothDevice ret = null;
        try {
            ret = mlist.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public int getCount() {
        // A null list means no devices were handed over yet, so zero rows are reported.
        if (mlist == null) {
            return 0;
        }
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        if (mlist == null) {
            return null;
        }
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BLEAdapterViewHolder holder = new BLEAdapterViewHolder();
        int layout = R.layout.item_layout_ble_device_info;
        // Factory mode is checked only when a new row is inflated; a recycled view keeps the
        // layout it was first built with, so toggling the flag affects only rows created
        // afterwards.
        if (convertView == null) {
            if (CnmApplication.Companion.getApplication().getG_factory_mode()) {
                layout = R.layout.item_layout_ble_device_info_factory;
            } else {
                layout = R.layout.item_layout_ble_device_info;
            }
            convertView = mInflater.inflate(layout, parent, false);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.name = (TextView) convertView.findViewById(R.id.bluetoothname);
            holder.uuid = (TextView) convertView.findViewById(R.id.uuid);
            convertView.setTag(holder);
        } else {
            holder = (BLEAdapterViewHolder) convertView.getTag();
        }
        BluetoothDevice device = mlist.get(position).device;
        // The row number is the zero-based adapter position, so the first device shows 0.
        holder.number.setText(position + "");
        // Name and address fall back to an empty string when the device reports null.
        holder.name.setText(device.getName() != null ? device.getName() : "");
        holder.uuid.setText(device.getAddress() != null ? device.getAddress() : "");
        return convertView;
    }

    public void clear() {
        if (mlist != null) {
            mlist.clear();
        }
    }

    public class BLEAdapterViewHolder {
        public TextView number;
        public TextView name;
        public TextView uuid;
        public TextView status;
    }

}
