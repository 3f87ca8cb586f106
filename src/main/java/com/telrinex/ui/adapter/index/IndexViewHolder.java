/*
 * A plain RecyclerView holder, used by IndexCommonAdapter, that only wraps the item view.
 */
package com.telrinex.ui.adapter.index;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IndexViewHolder extends RecyclerView.ViewHolder {
    public IndexViewHolder(View itemView) {
        super(itemView);
    }
}
