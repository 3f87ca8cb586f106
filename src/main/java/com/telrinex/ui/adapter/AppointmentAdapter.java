/*
 * Binds a list of appointment records to rows of a ListView, showing each record's expected date,
 * doctor, hospital name and status as text. getView inflates a row only when it is given no
 * recycled view, keeps the four text views in a ViewHolder stored as the row's tag, and refills
 * all of them on every call. The adapter keeps the list reference it was given rather than a copy,
 * so the caller must call notifyDataSetChanged after changing that list.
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

import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentAdapter extends BaseAdapter {
    private Context mContext;
    private List<AVObject> mList;

    public AppointmentAdapter(Context context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows list order rather than a particular
        // appointment.
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appointment, null);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.doc=(TextView) convertView.findViewById(R.id.doc);
            holder.hos = (TextView) convertView.findViewById(R.id.hos);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the day is shown, with no time of day. The time is left empty when expectedTime is
        // unset.
        if (mList.get(position).getDate("expectedTime") != null) {
            holder.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(mList.get(position).getDate("expectedTime")));
        } else {
            holder.time.setText("");
        }
        holder.doc.setText(mList.get(position).getString("expectedDoctor"));
        // The hospital name is read from the nested hospital object's own name field, not from a
        // field of the appointment.
        holder.hos.setText(mList.get(position).getAVObject("hospital").getString("name"));
        holder.status.setText(mList.get(position).getString("status"));
        return convertView;
    }

    private class ViewHolder {
        TextView time;
        TextView doc;
        TextView hos;
        TextView status;
    }
}
