/*
 * Fills a list with one row per AVObject, showing its "coverImage" file URL as the picture and its
 * "title" and "desc" strings as text. Row views are recycled: the child views are looked up once
 * and kept in a holder stored as the view's tag.
 */
package com.telrinex.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telrinex.R;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    
    private Context mContext;
	private List<AVObject> mList;
	
	public NewsAdapter(Context mContext,List<AVObject> mList) {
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
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row view is inflated only when none is offered for reuse. A reused view brings its
		// holder back from the tag, and the three fields below are set on every call so no old
		// content stays.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
			viewHolder.item_news_img = (SimpleDraweeView)convertView.findViewById(R.id.item_news_img);
			viewHolder.item_news_title = (TextView)convertView.findViewById(R.id.item_news_title);
			viewHolder.item_news_desc = (TextView)convertView.findViewById(R.id.item_news_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item_news_img.setImageURI(Uri.parse(mList.get(position).getAVFile("coverImage").getUrl()));
		viewHolder.item_news_title.setText(mList.get(position).getString("title"));
		viewHolder.item_news_desc.setText(mList.get(position).getString("desc"));
		return convertView;
	}

    /**
     * Caches the three child views of a row between calls.
     */
    private class ViewHolder {
                TextView item_news_title;
                TextView item_news_desc;
                SimpleDraweeView item_news_img;
    }
}
