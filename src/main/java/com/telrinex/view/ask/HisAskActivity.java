/*
 * Lists the current user's private consultation conversations and opens the chosen one in the chat
 * screen. Each resume queries the shared IM client for type-0 conversations that include the
 * current user and rebuilds the adapter and the empty-data view. Tapping a row first clears its
 * unread count. It then fetches the user profile to decide whether input is allowed and which
 * expiry tip to show, and passes both to the chat activity. While the screen lives it stays
 * registered on EventBus, so incoming messages refresh the unread badges.
 */
package com.telrinex.view.ask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.health.app.common.db.UnReadMsgUtil;
import com.health.app.common.preference.AppPreference;
import com.health.app.common.preference.PreferencesManager;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.adapter.NewHisAskAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class HisAskActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private RecyclerView mHisAskList;
	private NewHisAskAdapter mHisAskAdapter;
	private List<AVObject> mAvObjects;
	private MDialog waitDialog;
	private List<AVIMConversation> mConversations;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Latest query result; it is replaced on every successful query and backs the current adapter.
	 */
	private List<AVIMConversation> mlist;
	private View rlNullData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//社区消息获取
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		setContentView(R.layout.activity_his_ask);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The query runs on every resume, not once in onCreate, so unread badges and new
		// conversations refresh when the user returns from a chat.
		queryData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("私密问诊");
		mHisAskList = (RecyclerView) findViewById(R.id.his_ask_list);
		mLayoutManager = new LinearLayoutManager(this);
		mHisAskList.setLayoutManager(mLayoutManager);
		mHisAskList.setHasFixedSize(true);

		rlNullData = findViewById(R.id.rlNullData);
		rlNullData.setVisibility(View.GONE);
	}

	private void queryData() {
		// If the shared IM client has not been created yet, nothing is queried and the list keeps
		// whatever it showed before.
		if (MainActivity.mAvimClient != null) {
			AVIMConversationQuery query = MainActivity.mAvimClient.getQuery();
			// Only conversations whose custom type attribute is 0 and whose members include the
			// current username; onEvent reacts to the same type.
			query.whereEqualTo("attr.type", 0);
			query.containsMembers(Arrays.asList(AVUser.getCurrentUser().getUsername()));
			query.findInBackground(new AVIMConversationQueryCallback() {

				@Override
				public void done(List<AVIMConversation> list, AVIMException e) {

					if(e == null){
						if(list != null){
							mlist = list;
							// A new adapter is built on each successful query, so onEvent's
							// updateUnread always reaches the most recent one.
							mHisAskAdapter = new NewHisAskAdapter(HisAskActivity.this,mlist);
							mHisAskList.setAdapter(mHisAskAdapter);
							mHisAskAdapter.setOnItemClickListener(new NewHisAskAdapter.OnRecyclerViewItemClickListener() {
								@Override
								public void onItemClick(View view, AVIMConversation data) {
									// Unread state is cleared in both the chatkit cache and the
									// local store before the profile request, so the badge clears
									// even if that request fails.
									LCIMConversationItemCache.getInstance().clearUnread(data.getConversationId());
									new UnReadMsgUtil.Builder(AVUser.getCurrentUser().getUsername()).tabId("1").groupId("1").typeId("2").
											conversationId(data.getConversationId()).build().clear();

									APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
										@Override
										public void accept(YjkUserBean yjkUser) throws Exception {
											Intent intent = new Intent(HisAskActivity.this, LCIMConversationActivity.class);
											boolean canInput;
											// Tip codes: -1 none, 1 the expired tip, 2 the
											// seven-day tip. Each tip is shown once per login
											// account because the account is saved to preferences
											// after first use. For example, with a stored value
											// different from the account and the user inside the
											// seven-day window, the tip is 2 and the account is
											// saved, so the next click gives -1.
											int showInvalidTip = -1;
											if(yjkUser.isInValidTime()){
												canInput = true;
												if(yjkUser.isInValidSevenDayTime()){
													String showSevenTime = PreferencesManager.getPreference(AppPreference.class).getIsShowSevenInvalidTime();
													if (!yjkUser.loginAccount.equals(showSevenTime)) {
														//表示没有显示过了
														showInvalidTip = 2;
														PreferencesManager.getPreference(AppPreference.class).setIsShowSevenInvalidTime(yjkUser.loginAccount);
													}
												}else{
													showInvalidTip = -1;
												}
											}else{
												// When outside the valid time the chat opens
												// read-only.
												canInput = false;
												String showTime = PreferencesManager.getPreference(AppPreference.class).getIsShowInvalidTime();
												if (!yjkUser.loginAccount.equals(showTime)) {
													//表示没有显示过了
													PreferencesManager.getPreference(AppPreference.class).setIsShowInvalidTime(yjkUser.loginAccount);
													showInvalidTip = 1;
												}
											}
											// The chat activity reads these three extras to open
											// the conversation, show the tip and enable or disable
											// input.
											intent.putExtra(LCIMConstants.CONVERSATION_ID,data.getConversationId());
											intent.putExtra(LCIMConstants.YJK_SHOW_INVALID_TIP, showInvalidTip);
											intent.putExtra(LCIMConstants.YJK_CAN_INPUT_MSG, canInput);
											startActivity(intent);
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) throws Exception {
											// On a failed profile request the conversation is not
											// opened; only a toast is shown.
											new MyToast(mAct).showinfo("加载失败");
										}
									});
								}
							});
							// The empty-data view shows only while the query succeeds with zero
							// conversations.
							if(mlist.size() == 0){
								rlNullData.setVisibility(View.VISIBLE);
							}else{
								rlNullData.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	//EventBus接收事件处理
	public void onEvent(LCIMIMTypeMessageEvent e){
		Log.e("onEvent", e.conversation.getName()+"  "+e.message.getFrom());
		// Without a logged-in user there is no username to compare against, so the event is
		// ignored.
		if(AVUser.getCurrentUser() == null){
			// 尚未登录
			return;
		}
		// Only messages from other users in type-0 conversations count. The attribute is compared
		// both as the string "0" and as the number 0 because either form may be stored.
		if(!e.message.getFrom().equals(AVUser.getCurrentUser().getUsername())){
			if(e.conversation.getAttribute("type").equals("0") || e.conversation.getAttribute(
					"type").equals(0)){
				// The adapter is null until the first query succeeds, so events arriving earlier
				// are dropped.
				if(mHisAskAdapter != null){
					mHisAskAdapter.updateUnread();
				}
			}
		}
	}
}
