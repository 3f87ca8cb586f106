/*
 * A generic vlayout delegate adapter that inflates R.layout.item a given number of times with
 * caller-supplied LayoutParams and labels each item with its position and offset. The layout
 * helper and the count are fixed at construction.
 */
package com.telrinex.ui.adapter.index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.telrinex.R;

public class IndexCommonAdapter extends DelegateAdapter.Adapter<IndexViewHolder> {
    private Context mContext;
    private LayoutHelper mLayoutHelper;
    private int mCount = 0;
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * The short constructor defaults to full width and a height of 300 pixels.
     */
    public IndexCommonAdapter(Context context,LayoutHelper layoutHelper,int count){
        this(context,layoutHelper,count,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
    }

    /**
     * layoutParams is stored as given and copied into a new VirtualLayoutManager.LayoutParams on
     * every bind.
     */
    public IndexCommonAdapter(Context context,LayoutHelper layoutHelper,
                               int count,@NonNull ViewGroup.LayoutParams layoutParams) {
        mContext = context;
        mLayoutHelper = layoutHelper;
        mCount = count;
        mLayoutParams = layoutParams;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(IndexViewHolder holder, int position) {
        // Wraps the stored params in the LayoutParams type the virtual layout manager expects.
        holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(mLayoutParams));
    }

    /**
     * Labels the item as "position - offsetTotal", so position 2 with an offsetTotal of 7 reads "2
     * - 7".
     */
    @Override
    protected void onBindViewHolderWithOffset(IndexViewHolder holder, int position, int offsetTotal) {
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(Integer.toString(position) + " - " + Integer.toString(offsetTotal));
    }

    @Override
    public int getItemCount() {
        // Returns the count given at construction, with no data list behind it.
        return mCount;
    }
}
