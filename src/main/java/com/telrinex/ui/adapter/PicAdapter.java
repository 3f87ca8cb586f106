/*
 * Shows a list of AVFile objects as images loaded from each file's URL. Tapping an image opens
 * ImgActivity with that file's URL and object id, using a fade transition. Row views are recycled
 * through a holder stored in the tag. Each call sets a new controller and click listener, so a
 * reused view reflects its current position.
 */
package com.telrinex.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.avos.avoscloud.AVFile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telrinex.R;
import com.telrinex.widget.ImgActivity;

import java.util.List;

public class PicAdapter extends BaseAdapter {
    
    private Activity mContext;
	private List<AVFile> mList;
	
	public PicAdapter(Activity mContext, List<AVFile> mList) {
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
			// The layout is inflated without a parent; the holder kept in the tag spares later
			// calls the child lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic, null);
			viewHolder.item_doc_img = (SimpleDraweeView)convertView.findViewById(R.id.item_doc_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only files that have a URL get an image controller; a file without one clears the row's.
		if(mList.get(position).getUrl() != null) {
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(Uri.parse(mList.get(position).getUrl()))
					.build();
			viewHolder.item_doc_img.setController(controller);
		} else {
			viewHolder.item_doc_img.setController(null);
		}
		// A new listener is made on each call, so a recycled view opens the file at its current
		// position rather than the one it showed before.
		viewHolder.item_doc_img.setOnClickListener(new PicOnClickListener(position));
		return convertView;
	}

    private class ViewHolder {
                SimpleDraweeView item_doc_img;
    }

    /**
     * Holds the position it was created for and reads the file from the list only when clicked.
     */
    private class PicOnClickListener implements View.OnClickListener {

        private int position;

        public PicOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ImgActivity.class);
            // The URL extra may be null for a file without one; the object id goes under "ID".
            intent.putExtra("IMG_URL",mList.get(position).getUrl());
            intent.putExtra("ID", mList.get(position).getObjectId());
            mContext.startActivity(intent);
            // Must follow startActivity to replace the default transition with the fade
            // animations.
            mContext.overridePendingTransition(R.anim.enter_alpha,R.anim.out_alpha);
        }
    }
}
