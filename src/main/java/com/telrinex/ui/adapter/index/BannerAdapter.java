/*
 * Places a ViewPager-based banner into the vlayout index list. The outer list holds one banner
 * holder, and each bind gives its pager a fresh PagerAdapter built around this adapter. That pager
 * adapter reports ITEM_TYPE_VIEW_PAGER_ITEM, so onCreateViewHolder here also creates the page
 * holders. When the banner holder is recycled, the pager adapter is detached.
 */
package com.telrinex.ui.adapter.index;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.telrinex.R;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;

public class BannerAdapter extends VLayoutBaseAdapter {
    private static final String TAG = "BannerAdapter";
    /**
     * View type for the outer banner row; getItemViewType always returns it.
     */
    private static final int ITEM_TYPE_BANNER = 1;
    /**
     * Package-visible so PagerAdapter can report it for every page.
     */
    static final int ITEM_TYPE_VIEW_PAGER_ITEM = 2;

    public BannerAdapter(Context context) {
        super(context, getLayoutHelper());
    }

    /**
     * Aspect ratio 3 makes the row's width three times its height.
     */
    private static LayoutHelper getLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper=new LinearLayoutHelper();
        linearLayoutHelper.setAspectRatio(3);
        return linearLayoutHelper;
    }

    /**
     * Clears the pager's adapter so that a recycled holder drops the pages of its last bind.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).viewPager.setAdapter(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VLayoutBaseViewHolder viewHolder;

        switch (viewType) {
            case ITEM_TYPE_BANNER:
                viewHolder = new BannerViewHolder(parent);
                break;
            case ITEM_TYPE_VIEW_PAGER_ITEM:
                viewHolder = new BannerItemViewHolder(parent);
                break;
            // Unknown types fall back to a page holder, so this method never returns null.
            default:
                viewHolder = new BannerItemViewHolder(parent);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BannerViewHolder) {
            final ViewPager vp = ((BannerViewHolder) holder).viewPager;

            // The pager is forced to full width and a height of 200 pixels on every bind.
            VirtualLayoutManager.LayoutParams lp = new VirtualLayoutManager.LayoutParams(
                    VirtualLayoutManager.LayoutParams.MATCH_PARENT, 200);
            vp.setLayoutParams(lp);

            // A new pool is created per bind, so page holders are not shared across binds.
            PagerAdapter pa = new PagerAdapter(this, new RecyclerView.RecycledViewPool());
            vp.setAdapter(pa);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The outer list only ever contains the banner row.
        return ITEM_TYPE_BANNER;
    }

    static class BannerViewHolder extends VLayoutBaseViewHolder {
        ViewPager viewPager;

        BannerViewHolder(ViewGroup parent) {
            super(parent, R.layout.view_pager);
        }

        /**
         * Accepts a layout whose root is the pager itself, or one that holds it under R.id.pager.
         */
        @Override
        public void initView(View itemView) {
            if (itemView instanceof ViewPager) {
                viewPager = (ViewPager) itemView;
            } else {
                viewPager = (ViewPager) itemView.findViewById(R.id.pager);
            }
        }
    }

    /**
     * The holder used for each pager page; PagerAdapter writes a label into textView.
     */
    static class BannerItemViewHolder extends VLayoutBaseViewHolder {
        public TextView textView;

        public BannerItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.item);
        }

        @Override
        public void initView(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.title);
        }
    }

}
