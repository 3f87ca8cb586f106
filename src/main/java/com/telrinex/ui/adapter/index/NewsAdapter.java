/*
 * Shows a vertical list of news items, each with a cover image, a title and a description. Tapping
 * an item opens WVActivity with that item's url. The adapter reads the list it was given directly,
 * so item count and bound content follow that list.
 */
package com.telrinex.ui.adapter.index;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.leancloud.data.bean.NewsBean;
import com.telrinex.R;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;
import com.telrinex.widget.WVActivity;

import java.util.ArrayList;

public class NewsAdapter extends VLayoutBaseAdapter{
    /**
     * The list is held by reference, not copied; a null list gives an item count of zero.
     */
    private ArrayList<NewsBean> mNewsBeans;

    public NewsAdapter(FragmentActivity context, ArrayList<NewsBean> newsBeans) {
        super(context, new LinearLayoutHelper());
        mNewsBeans=newsBeans;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NewsViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof NewsViewHolder){
            NewsViewHolder newsViewHolder= (NewsViewHolder) viewHolder;
            // The cover image is loaded by SimpleDraweeView from the item's coverImage URI.
            newsViewHolder.sdvPic.setImageURI(mNewsBeans.get(position).coverImage);
            newsViewHolder.tvTitle.setText(mNewsBeans.get(position).title);
            // The desc field fills the view named tvDoctor.
            newsViewHolder.tvDoctor.setText(mNewsBeans.get(position).desc);
            // The listener captures the bound position and looks the item up again in the list
            // when clicked.
            newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(mContext, WVActivity.class);
                    // The target screen reads the address under the "url" extra key.
                    intent.putExtra("url",mNewsBeans.get(position).url);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty instead of throwing.
        if(mNewsBeans==null)
            return 0;
        return mNewsBeans.size();
    }
    /**
     * Caches the picture, title and description views for each news row.
     */
    private static class NewsViewHolder extends VLayoutBaseViewHolder{
        SimpleDraweeView sdvPic;
        TextView tvTitle;
        TextView tvDoctor;
        NewsViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_index_news);
        }

        @Override
        public void initView(View itemView) {
            sdvPic= (SimpleDraweeView) itemView.findViewById(R.id.sdvPic);
            tvTitle= (TextView) itemView.findViewById(R.id.tvTitle);
            tvDoctor= (TextView) itemView.findViewById(R.id.tvDoctor);
        }
    }
}
