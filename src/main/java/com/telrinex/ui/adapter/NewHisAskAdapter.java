/*
 * Binds a list of chat conversations to RecyclerView rows, each showing an unread badge, the other
 * member's avatar and display name, the last message time and a preview of the last message. Each
 * bind registers its badge in a static weak map with a count builder, so a later updateUnread call
 * can recount every badge still on screen without rebinding. The avatar, name and preview arrive
 * through background queries. The conversation stored as the row view's tag lets those callbacks
 * skip a holder that was rebound meanwhile, and it also supplies the conversation passed to the
 * click listener.
 */
package com.telrinex.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.health.app.common.db.UnReadMsgUtil;
import com.telrinex.R;
import com.telrinex.utils.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHisAskAdapter extends RecyclerView.Adapter<NewHisAskAdapter.ViewHolder> implements View.OnClickListener{
    
    private Context mContext;
	private List<AVIMConversation> mList;
    private int posi = 0;
    /**
     * Stays null until setOnItemClickListener is called; until then onClick does nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Static, so it is shared by every instance. Keys are badge views, held weakly, each with the
     * builder of the conversation it shows now; a collected badge drops out.
     */
    private static  WeakHashMap<TextView,UnReadMsgUtil.Builder> views;

    /**
     * Receives the clicked row view and the conversation held in that view's tag.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view,AVIMConversation data);
    }
	
	public NewHisAskAdapter(Context mContext, List<AVIMConversation> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Every row view gets this adapter as its click listener, so onClick must read the
     * conversation from the tag set at the end of onBindViewHolder.
     */
    @Override
    public NewHisAskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化
        //把item_hisask布局文件解析出来
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hisask,parent,false);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return new NewHisAskAdapter.ViewHolder(mContext,view);
    }

    @Override
    public void onBindViewHolder(NewHisAskAdapter.ViewHolder holder, final int position) {
		// The count is keyed by the current user's name, fixed tab, group and type ids and this
		// conversation's id. A nonzero count shows the badge with the number and zero hides it.
		int number = new UnReadMsgUtil.Builder(AVUser.getCurrentUser().getUsername()).tabId("1").groupId("1").typeId("2").conversationId(mList.get(position).getConversationId()).build().getNumber();
		if(number!=0){
			holder.badge.setVisibility(View.VISIBLE);
			//设置数字
			holder.badge.setText(String.valueOf(number));
		}else {
			holder.badge.setVisibility(View.GONE);
		}
		// A fresh builder with the same keys is stored for updateUnread. Because the badge view is
		// the map key, a recycled holder replaces its old entry rather than adding one.
		addView(holder.badge, new UnReadMsgUtil.Builder(AVUser.getCurrentUser().getUsername()).tabId("1").groupId("1").typeId("2").conversationId(mList.get(position).getConversationId()));

		// A holder rebound to another conversation drops the avatar, name, time and preview of the
		// one it showed before (the tag set below still names that one).
		if (holder.itemView.getTag() != mList.get(position)) {
			holder.head.setController(null);
			holder.item_hisask_room.setText("");
			holder.item_hisask_time.setText("");
			holder.item_hisask_name.setText("");
		}
		// The avatar and name lookup runs only while the head view has no controller. Once one is
		// set, later binds of this holder to the same conversation skip it.
		if (!holder.head.hasController()) {
			// A lookup starts for each member whose name differs from the current user's. With
			// members [current user, other], one lookup runs; with several others, each may set
			// the avatar and name, and the last to finish wins.
			for (int i = 0; i < mList.get(position).getMembers().size(); i++) {
				if (!mList.get(position).getMembers().get(i).equals(AVUser.getCurrentUser().getUsername())) {
					// The first query finds the user with that username; only if it returns at
					// least one result does the second query find the DoctorInformation record
					// whose userObject is the first match.
					AVUser.getQuery().whereEqualTo("username",mList.get(position).getMembers().get(i)).findInBackground(new FindCallback<AVUser>() {
						@Override
						public void done(List<AVUser> list, AVException e) {
							if (e==null&&list!=null&&list.size()>0){
								AVQuery<AVObject> DoctorInformationQuery = new AVQuery<>("DoctorInformation");
								DoctorInformationQuery.whereEqualTo("userObject", list.get(0));
								DoctorInformationQuery.findInBackground(new FindCallback<AVObject>() {
									@Override
									public void done(List<AVObject> avObjects, AVException e) {
										// A holder rebound to another conversation meanwhile is left alone.
										if (e==null&&avObjects!=null&&avObjects.size()>0&&holder.itemView.getTag()==mList.get(position)){
											// The URL stays empty when the record has no headImage
											// file. In that case the request source is the empty
											// string parsed as a Uri; otherwise it is a 200 by 200
											// thumbnail URL of the file.
											String url = "";
											if(avObjects.get(0).getAVFile("headImage") != null) {
												url = avObjects.get(0).getAVFile("headImage").getUrl();
											}
											ImageRequest request = ImageRequestBuilder
													.newBuilderWithSource(Uri.parse(!TextUtils.isEmpty(url) ? avObjects.get(0).getAVFile("headImage").getThumbnailUrl(true, 200, 200) : url))
													.setResizeOptions(new ResizeOptions(DensityUtil.dip2px(mContext,50), DensityUtil.dip2px(mContext, 50)))
													.build();
											// The request is decoded at 50dp square, converted to
											// pixels by DensityUtil.
											AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
													.setImageRequest(request)
													.build();
											// Setting a controller here makes hasController true,
											// which stops later binds of this holder from
											// repeating the lookup.
											holder.head.setController(controller);
											holder.item_hisask_room.setText(avObjects.get(0).getString("displayName"));
										}
									}
								});
							}
						}
					});
				}
			}
		}
		// When the conversation has no last message time, the field keeps whatever it held, which
		// is empty if the clear step above ran.
		if(mList.get(position).getLastMessageAt()!=null){
			holder.item_hisask_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mList.get(position).getLastMessageAt()));
		}
		// Preview of the last message. Text shows the "_lctext" field of its JSON content, image
		// and audio show fixed labels, and any other type leaves the text unchanged. A holder
		// rebound to another conversation before it arrives is left alone.
		mList.get(position).getLastMessage(new AVIMSingleMessageQueryCallback() {
			@Override
			public void done(AVIMMessage avimMessage, AVIMException e) {
				if (avimMessage != null && holder.itemView.getTag() == mList.get(position)) {
					// The cast expects the last message to be a typed message.
					AVIMTypedMessage typedMessage = (AVIMTypedMessage) avimMessage;
					if (typedMessage.getMessageType() == AVIMReservedMessageType.TextMessageType.getType()) {
						JSONObject json = null;
						try {
							json = new JSONObject(typedMessage.getContent());
							holder.item_hisask_name.setText(json.getString("_lctext"));
						} catch (JSONException e1) {
							// Content that is not valid JSON or lacks "_lctext" leaves the preview
							// text unchanged.
							e1.printStackTrace();
						}
					}else if (typedMessage.getMessageType() == AVIMReservedMessageType.ImageMessageType.getType()) {
						holder.item_hisask_name.setText("图片");
					}else if (typedMessage.getMessageType() == AVIMReservedMessageType.AudioMessageType.getType()) {
						holder.item_hisask_name.setText("音频");
					}
				}
			}
		});
		// The tag is set last, so callbacks that finish after this point compare against the
		// conversation just bound.
		holder.itemView.setTag(mList.get(position));
    }

    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        if (mOnItemClickListener != null) {
            // The conversation comes from the tag written in onBindViewHolder.
            mOnItemClickListener.onItemClick(v, (AVIMConversation)v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the child views once per row view so that binds reuse them.
     */
    public static  class ViewHolder extends RecyclerView.ViewHolder {
                TextView item_hisask_room;
                TextView item_hisask_time;
                SimpleDraweeView head;
				TextView item_hisask_name;
                RelativeLayout content;
				TextView badge;
        public ViewHolder(Context mContext,View view){
            super(view);
			head = (SimpleDraweeView)view.findViewById(R.id.headpic);
            content = (RelativeLayout)view.findViewById(R.id.content);
			item_hisask_room = (TextView)view.findViewById(R.id.item_hisask_room);
			item_hisask_time = (TextView)view.findViewById(R.id.item_hisask_time);
			badge = (TextView) view.findViewById(R.id.tvUnReadNum);
			item_hisask_name = (TextView)view.findViewById(R.id.item_hisask_name);
        }
    }

	/**
	 * Registers the badge with the builder of its conversation, replacing the one it had before.
	 */
	private void addView(TextView badge,UnReadMsgUtil.Builder builder) {
    	// Created on first use and shared by all instances, so badges from every adapter end up in
    	// one map.
    	if(views == null) {
    		views = new WeakHashMap<>();
    	}
		views.put(badge,builder);
	}

	/**
	 * Recounts every badge still in the shared map by building its stored builder again, applying
	 * the same show or hide rule as onBindViewHolder. It returns at once when no badge has been
	 * registered.
	 */
	public void updateUnread() {
		if(views==null||views.size()==0) return;
		Iterator iter = views.keySet().iterator();
		while (iter.hasNext()) {
			TextView badge = (TextView) iter.next();
			if(badge!=null){
				int number = views.get(badge).build().getNumber();
				if(number!=0){
					badge.setVisibility(View.VISIBLE);
					//设置数字
					badge.setText(String.valueOf(number));
				}else {
					badge.setVisibility(View.GONE);
				}
			}
		}
	}
}
