/*
 * Lists plain strings and highlights at most one of them. The selection index starts at -1, which
 * matches no position, so no row is highlighted at first. The selected row gets the main
 * background with white text. The others get a transparent background with black text. setSelect
 * stores a new index and redraws all rows.
 */
package com.telrinex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrinex.R;

import java.util.List;

public class Room1Adapter extends BaseAdapter {
    
    private Context mContext;
	private List<String> mList;
    /**
     * -1 means no selection; passing -1 to setSelect clears the highlight.
     */
    private int posi = -1;
	
	public Room1Adapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room1, null);
			viewHolder.room1_name = (TextView)convertView.findViewById(R.id.room1_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.room1_name.setText(mList.get(position));
		// Both branches set background and text color, so a recycled view never keeps colors from
		// the row it showed before.
		if(posi == position) {
			viewHolder.room1_name.setBackgroundColor(mContext.getResources().getColor(R.color.main_bg));
			viewHolder.room1_name.setTextColor(mContext.getResources().getColor(R.color.white));
		}else {
			viewHolder.room1_name.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
			viewHolder.room1_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

    /**
     * Any index is accepted; one outside the list's range leaves every row plain.
     */
    public void setSelect(int posi) {
        this.posi = posi;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
                TextView room1_name;
    }
}
