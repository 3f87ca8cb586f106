/*
 * Supplies BannerAdapter's pager with a fixed five pages, each labelled with its index. Page
 * holders are created through the BannerAdapter passed to the constructor, and this class only
 * binds them.
 */
package com.telrinex.ui.adapter.index;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.RecyclablePagerAdapter;

public class PagerAdapter extends RecyclablePagerAdapter<RecyclerView.ViewHolder> {
    PagerAdapter(BannerAdapter layoutAdapter, RecyclerView.RecycledViewPool pool) {
        super(layoutAdapter, pool);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types are left unbound; page 2, for example, reads "Banner: 2".
        if (holder instanceof BannerAdapter.BannerItemViewHolder) {
            ((BannerAdapter.BannerItemViewHolder) holder).textView.setText("Banner: " + position);
        }
    }

    @Override
    public int getCount() {
        // The page count is fixed at 5 and does not depend on any data.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Every page uses the same type, which BannerAdapter maps to BannerItemViewHolder.
        return BannerAdapter.ITEM_TYPE_VIEW_PAGER_ITEM;
    }
}
