/*
 * Renders one section header row that shows a title and a "more" link. The title and the click
 * handler are fixed at construction, and every bind applies them to the single row.
 */
package com.telrinex.ui.adapter.index;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.telrinex.R;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;

public class AreaTitleAdapter extends VLayoutBaseAdapter {
    private String title;
    private View.OnClickListener listener;

    /**
     * The listener is passed through unchanged, so the caller decides what "more" does.
     */
    public AreaTitleAdapter(Context context, String title, View.OnClickListener listener) {
        super(context, new SingleLayoutHelper());
        this.title = title;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AreaTitleViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AreaTitleViewHolder) {
            AreaTitleViewHolder areaTitleViewHolder = (AreaTitleViewHolder) viewHolder;
            areaTitleViewHolder.tvTitle.setText(title);
            // A null listener clears any click handling on the link.
            areaTitleViewHolder.tvMore.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one header row.
        return 1;
    }

    /**
     * Caches the title and the "more" TextViews once, when the holder is created.
     */
    static class AreaTitleViewHolder extends VLayoutBaseViewHolder {
        private TextView tvTitle;
        private TextView tvMore;

        public AreaTitleViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_index_area_title);
        }

        @Override
        public void initView(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvMore = (TextView) itemView.findViewById(R.id.tvMore);
        }
    }
}
