/*
 * Lists messages in a ListView, showing each record's title and the day it was last updated.
 * getView inflates item_msg only when it is given no recycled view and keeps the looked-up views
 * in a ViewHolder tag. The title and date are rewritten on every call, so a recycled row shows no
 * stale text.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.telrinex.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Context mContext;
    private List<AVObject> mList;
    private int posi =0;

    public MsgAdapter(Context context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record as Object, so callers need a cast to AVObject to read its fields.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow list order.
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
            holder.item_msg_head=(SimpleDraweeView)convertView.findViewById(R.id.item_msg_head);
            holder.msg_name=(TextView) convertView.findViewById(R.id.msg_name);
            holder.msg_time=(TextView) convertView.findViewById(R.id.msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.msg_name.setText(mList.get(position).getString("title"));
        // The yyyy-MM-dd pattern cuts the update time to the day, so two updates on the same day
        // show the same text.
        holder.msg_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(mList.get(position).getDate("updatedAt")));
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView item_msg_head;
        TextView msg_name;
        TextView msg_time;
    }
}
