/*
 * Shows one full-width picture banner on the index page. Tapping it prompts a login dialog when
 * there is no current AVUser, and otherwise opens JoinWVActivity. As with the appointment tile, a
 * tap with a non-Activity context does nothing, and the dialog is kept in a field so its buttons
 * can dismiss it.
 */
package com.telrinex.ui.adapter.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.avos.avoscloud.AVUser;
import com.telrinex.R;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

public class SinglePicBannerAdapter extends VLayoutBaseAdapter {
    /**
     * Set on each logged-out tap, so the dialog buttons dismiss the most recently shown dialog.
     */
    private MDialog md;

    public SinglePicBannerAdapter(Context context) {
        super(context, getSingleLayoutHelper());
    }

    /**
     * Aspect ratio 3 makes the banner three times as wide as it is tall.
     */
    private static SingleLayoutHelper getSingleLayoutHelper() {
        SingleLayoutHelper singleLayoutHelper = new SingleLayoutHelper();
        singleLayoutHelper.setAspectRatio(3);
        return singleLayoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SinglePicBannerViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The listener is rebuilt on each bind, but it depends on no position or data.
        if (viewHolder instanceof SinglePicBannerViewHolder) {
            ((SinglePicBannerViewHolder) viewHolder).sdvPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CreateDialog.alertDialog needs an Activity, so other contexts skip the tap
                    // entirely.
                    if (mContext instanceof Activity) {
                        if (AVUser.getCurrentUser() == null) {
                            md = CreateDialog.alertDialog((Activity) mContext, "您还未登录", "登录", "再看看",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the login screen from the adapter's context
                                            // before closing the prompt.
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            mContext.startActivity(intent);
                                            md.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            md.dismiss();
                                        }
                                    });
                        } else {
                            // When logged in, the banner screen is started from the tapped view's
                            // context instead of mContext.
                            Intent intent = new Intent(v.getContext(), JoinWVActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one banner.
        return 1;
    }

    static class SinglePicBannerViewHolder extends VLayoutBaseViewHolder {
        /**
         * Despite the name sdvPic, the view is only used as an ImageView and a click target.
         */
        private ImageView sdvPic;

        SinglePicBannerViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_index_single_pic);
        }

        @Override
        public void initView(View itemView) {
            sdvPic = (ImageView) itemView.findViewById(R.id.sdvPic);
        }
    }
}
