package com.telrinex.utils.vlayout;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates its row layout into the parent and lets the subclass find its views in initView.
 */
public abstract class VLayoutBaseViewHolder extends RecyclerView.ViewHolder {

    protected VLayoutBaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        initView(itemView);
    }

    public abstract void initView(View itemView);
}
