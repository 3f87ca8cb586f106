/*
 * Shows a list of local file paths as small images. FileUtils.FilePathToUri turns each path into a
 * Uri, and Fresco decodes it at 50dp square. Row views are recycled through a holder stored in the
 * tag, and each call builds a new request and controller, so a reused view always shows its
 * current path.
 */
package com.telrinex.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telrinex.R;
import com.telrinex.utils.DensityUtil;
import com.telrinex.utils.FileUtils;
import com.telrinex.widget.ImgActivity;

import java.util.List;

public class PicGridAdapter extends BaseAdapter {
    
    private Activity mContext;
	private List<String> mList;
	
	public PicGridAdapter(Activity mContext, List<String> mList) {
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
			// Inflates only when no view is offered for reuse; the holder in the tag spares later
			// child lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_grid, null);
			viewHolder.item_doc_img = (SimpleDraweeView)convertView.findViewById(R.id.item_doc_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The resize options make the pipeline decode the image at about the 50dp square size,
		// converted to pixels by DensityUtil, rather than at full size. This keeps memory low for
		// large photos.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(FileUtils.FilePathToUri(mContext,mList.get(position)))
				.setResizeOptions(new ResizeOptions(DensityUtil.dip2px(mContext,50), DensityUtil.dip2px(mContext, 50)))
				.build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.build();
		// Replacing the controller on every call keeps a recycled view from showing the previous
		// path's image.
		viewHolder.item_doc_img.setController(controller);
		return convertView;
	}

    private class ViewHolder {
                SimpleDraweeView item_doc_img;
    }

    /**
     * Opens ImgActivity for the path at the stored position, passing the path itself as the
     * "IMG_URL" extra and no id, with a fade transition.
     */
    private class PicOnClickListener implements View.OnClickListener {

        private int position;

        public PicOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ImgActivity.class);
            intent.putExtra("IMG_URL",mList.get(position));
            mContext.startActivity(intent);
            mContext.overridePendingTransition(R.anim.enter_alpha,R.anim.out_alpha);
        }
    }
}
