/*
 * Shows a list of hospitals in a ListView, one row per record with the name, level and area fields
 * as text. getView inflates item_hospital only when it is given no recycled view and keeps its
 * three text views in a ViewHolder tag. It overwrites all three on every call, so a recycled row
 * holds no leftover text.
 */
package com.telrinex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
    private Context mContext;
    private List<AVObject> mList;

    public HospitalAdapter(Context context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AVObject getItem(int position) {
        // Returns the record with its own type, so click handlers can read its fields without a
        // cast.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow list order rather than the hospital records.
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so the lookups run once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hospital, null);
            holder.hospital_name=(TextView) convertView.findViewById(R.id.hospital_name);
            holder.hospital_level=(TextView) convertView.findViewById(R.id.hospital_level);
            holder.hospital_loc = (TextView) convertView.findViewById(R.id.hospital_loc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.hospital_name.setText(mList.get(position).getString("name"));
        holder.hospital_level.setText(mList.get(position).getString("level"));
        holder.hospital_loc.setText(mList.get(position).getString("area"));
        return convertView;
    }

    private class ViewHolder {
        TextView hospital_name;
        TextView hospital_level;
        TextView hospital_loc;
    }
}
