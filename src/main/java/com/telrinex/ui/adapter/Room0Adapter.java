/*
 * Lists AVObjects by their "name" string and marks one row as selected. The selection index starts
 * at 0, so the first row is highlighted before any choice is made. The selected row shows its line
 * view and a white background. Every other row hides the line but keeps its space, and gets a
 * transparent background. setSelect stores a new index and redraws every row.
 */
package com.telrinex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;

import java.util.List;

public class Room0Adapter extends BaseAdapter {
    
    private Context mContext;
	private List<AVObject> mList;
    /**
     * Index of the highlighted row; a value outside the list's range highlights nothing.
     */
    private int posi = 0;
	
	public Room0Adapter(Context mContext, List<AVObject> mList) {
        this.mContext = mContext;
        this.mList = mList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room0, null);
			viewHolder.room0_name = (TextView)convertView.findViewById(R.id.room0_name);
			viewHolder.room0_line = convertView.findViewById(R.id.room0_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.room0_name.setText(mList.get(position).getString("name"));
		// Both branches set the line and the background, so a recycled view never keeps an old
		// highlight. For example, setSelect(2) highlights row 2, and on redraw row 0 goes back to
		// plain.
		if(posi == position) {
			viewHolder.room0_line.setVisibility(View.VISIBLE);
			viewHolder.room0_name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else {
			viewHolder.room0_line.setVisibility(View.INVISIBLE);
			viewHolder.room0_name.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
		}
		return convertView;
	}

    /**
     * Redraws every row, so the old and new selected rows both update. The index is not checked
     * against the list size.
     */
    public void setSelect(int posi) {
        this.posi = posi;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
                TextView room0_name;
                View room0_line;
    }
}
