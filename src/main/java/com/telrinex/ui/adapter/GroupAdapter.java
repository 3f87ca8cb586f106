/*
 * Backs a RecyclerView of chat groups, showing each group's name, description, image and an
 * unread-message badge. onBindViewHolder loads the group image with Fresco and asks UnReadMsgUtil
 * for the unread count of the group's conversation under the current user. It also stores the
 * group object as the row tag. The adapter's onClick reads that tag and passes the group to the
 * registered listener.
 */
package com.telrinex.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.common.db.UnReadMsgUtil;
import com.telrinex.R;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> implements View.OnClickListener {
    public List<AVObject> datas = null;
    /**
     * Holds only the controller built by the latest bind, because each bind overwrites it.
     */
    private DraweeController controller;
    private Context ct;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mDesc;
        public SimpleDraweeView mImg;
        public RelativeLayout content;
        public TextView badge;
        public ViewHolder(Context ct,View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.group_name);
            mDesc = (TextView) view.findViewById(R.id.group_desc);
            mImg = (SimpleDraweeView) view.findViewById(R.id.group_img);
            content = (RelativeLayout)view.findViewById(R.id.content);
            badge = (TextView) view.findViewById(R.id.tvUnReadNum);
        }
    }

    public GroupAdapter(Context ct ,List<AVObject> mDatas) {
        datas = mDatas;
        this.ct = ct;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public GroupAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_group_item, viewGroup, false);
        GroupAdapter.ViewHolder vh = new ViewHolder(ct,view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(GroupAdapter.ViewHolder viewHolder, int i) {
        viewHolder.mName.setText(datas.get(i).getString("name"));
        viewHolder.mDesc.setText(datas.get(i).getString("desc"));
        if(datas.get(i).getAVFile("img")!=null){
            // Passing the row's old controller lets Fresco reuse it when a recycled row is bound
            // to a new image.
            controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(datas.get(i).getAVFile("img").getUrl()))
                    .setOldController(viewHolder.mImg.getController())
                    .build();
            viewHolder.mImg.setController(controller);
        } else {
            // A group without an image clears the controller, so a recycled row does not keep
            // another group's picture.
            viewHolder.mImg.setController(null);
        }
        // Without a signed-in user the count stays 0, which hides the badge.
        int unReadNum = 0;
        if(AVUser.getCurrentUser()!=null)
            unReadNum = new UnReadMsgUtil.Builder(AVUser.getCurrentUser().getUsername())
                .tabId("2").groupId("1").typeId("tab2").conversationId(datas.get(i).getString("gid")).build().getNumber();
        // A count of zero hides the badge with GONE, so it takes no space. Any other count is
        // shown as decimal text, for example 12 shows as 12.
        if (unReadNum == 0) {
            viewHolder.badge.setVisibility(View.GONE);
        } else {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(String.valueOf(unReadNum));
        }
        // The tag is set on every bind, so a click on a recycled row reports the group that row
        // shows now.
        viewHolder.itemView.setTag(datas.get(i));
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener!=null){
            mOnItemClickListener.onItemClick(v, (AVObject) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, AVObject data);
    }
}
