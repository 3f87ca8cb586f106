/*
 * Lists areas in a ListView as single-choice buttons, one row per record showing its area field.
 * The row whose index equals posi gets the filled blue background and white text. Every other row
 * gets the dashed outline and the main colour. setSelect moves the highlight and redraws the list.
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

public class LocAdapter extends BaseAdapter {
    private Context mContext;
    private List<AVObject> mList;
    /**
     * Index of the highlighted row. Starting at 0 highlights the first row before any selection is
     * made.
     */
    private int posi =0;

    public LocAdapter(Context context, List<AVObject> list) {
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
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loc, null);
            holder.loc_name=(TextView) convertView.findViewById(R.id.loc_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.loc_name.setText(mList.get(position).getString("area"));
        // Both branches set the background and the colour because a recycled row keeps whatever
        // style it had last.
        if(posi==position){
            holder.loc_name.setBackgroundResource(R.drawable.corners_bg_blue);
            holder.loc_name.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            holder.loc_name.setBackgroundResource(R.drawable.corners_bg_blue_empty_dash);
            holder.loc_name.setTextColor(mContext.getResources().getColor(R.color.main_bg));
        }
        return convertView;
    }
    public void setSelect(int position){
        this.posi=position;
        // notifyDataSetChanged makes getView run again for the visible rows, which clears the old
        // highlight and draws the new one.
        this.notifyDataSetChanged();
    }
    private class ViewHolder {
        TextView loc_name;
    }
}
