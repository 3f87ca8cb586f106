package com.telrinex.utils.vlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

/**
 * A vlayout section: keeps its context and the layout helper it lays out with.
 */
public abstract class VLayoutBaseAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private final LayoutHelper mLayoutHelper;

    public VLayoutBaseAdapter(Context context, LayoutHelper helper) {
        mContext = context;
        mLayoutHelper = helper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }
}
