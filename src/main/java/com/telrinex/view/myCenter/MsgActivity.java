/*
 * Two-pane screen holding a chat conversation fragment and a list of diagnostic records that have
 * results for the current user's member record. onCreate wires the views and, only when the
 * launching intent carries extras, loads the user to decide whether chat is enabled and which
 * expiry tip to show. It then attaches the conversation named by CONVERSATION_ID to the fragment
 * and clears that conversation's unread count. onResume queries DiagnosticRecord objects for the
 * user's member, newest update first, and each row opens ReadActivity with its record. The notify
 * and msg labels swap their styling and toggle which pane is visible.
 */
package com.telrinex.view.myCenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationFragment;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.health.app.common.preference.AppPreference;
import com.health.app.common.preference.PreferencesManager;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.adapter.MsgAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mNotify, mMsg;
	private FrameLayout mChat;
	private ListView mMsgLV;
	private List<String> mMsgData;
	private MsgAdapter mMsgAdapter;
	private List<AVObject> datas;

	private String conversationId;
	/**
	 * Declared in the layout and looked up by id, not created here.
	 */
	protected LCIMConversationFragment conversationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the record list is rebuilt with a fresh adapter each time.
		APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
			@Override
			public void accept(YjkUserBean yjkUserBean) throws Exception {
				AVQuery<AVObject> query = new AVQuery<AVObject>("DiagnosticRecord");
				query.whereEqualTo("patient", yjkUserBean._ref_members);
				// Leaves out records whose allresult is the empty string.
				query.whereNotEqualTo("allresult", "");
				// The include calls return the pointed-to patient and user objects with each
				// record, so rows and ReadActivity can read them without another fetch.
				query.include("patient");
				query.include("user");
				query.orderByDescending("updatedAt");
				query.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> list, AVException e) {
						// On failure any adapter from an earlier resume stays in place and no
						// message is shown.
						if (e == null) {
							// Kept in a field so the click listener looks up the record at the
							// tapped position in the same list the adapter shows.
							datas = list;
							mMsgAdapter = new MsgAdapter(MsgActivity.this, datas);
							mMsgLV.setAdapter(mMsgAdapter);
							mMsgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(MsgActivity.this, ReadActivity.class);
                                    intent.putExtra("data", datas.get(position));
                                    startActivity(intent);
								}
							});
						}
					}
				});
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				new MyToast(MsgActivity.this).showinfo("加载失败");
			}
		});
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setOnClickListener(this);
		mNotify = (TextView) findViewById(R.id.notify);
		mNotify.setOnClickListener(this);
		mMsg = (TextView) findViewById(R.id.msg);
		mMsg.setOnClickListener(this);
		mChat = (FrameLayout) findViewById(R.id.chat);
		mMsgLV = (ListView) findViewById(R.id.msg_list);
		mMsgData = new ArrayList<String>();
		mMsgData.add("");
		mMsgData.add("");

		final Bundle extras = getIntent().getExtras();
		conversationFragment = (LCIMConversationFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_chat);
		// Without extras no conversation is attached to the fragment.
		if (null != extras) {
			APIManager.getAPI(UserAPI.class).getYjkUser(false)
					.subscribe(new Consumer<YjkUserBean>() {
						@Override
						public void accept(YjkUserBean yjkUserBean) throws Exception {
							// tip shown once per account: 2 = expires within seven days, 1 = expired
							int tipErr = -1;
							boolean isEnable = false;
							// Chat is enabled only in this branch. Each tip is shown once per
							// account: the account is saved in preferences and the tip is skipped
							// while it matches. For example, account A sees the tip and A is
							// stored; on A's next visit tipErr stays -1, but after switching to
							// account B the tip appears again.
							if (yjkUserBean.isInValidTime()) {
								if (yjkUserBean.isInValidSevenDayTime()) {
									String localAccount = PreferencesManager.getPreference(AppPreference.class).getIsShowSevenInvalidTime();
									if (!yjkUserBean.loginAccount.equals(localAccount)) {
										PreferencesManager.getPreference(AppPreference.class).setIsShowSevenInvalidTime(yjkUserBean.loginAccount);
                                        tipErr = 2;
									}
								}

								isEnable = true;
							} else {
								String localAccount = PreferencesManager.getPreference(AppPreference.class).getIsShowInvalidTime();
								if (!yjkUserBean.loginAccount.equals(localAccount)) {
									PreferencesManager.getPreference(AppPreference.class).setIsShowInvalidTime(yjkUserBean.loginAccount);
                                    tipErr = 1;
								}
							}

							// Read inside the callback from the final extras captured above, so it
							// runs only after the user has loaded.
							conversationId = extras.getString(LCIMConstants.CONVERSATION_ID);
							AVIMConversation conversation = LCChatKit.getInstance().getClient()
									.getConversation(conversationId);

							conversationFragment.setConversation(conversation);
							conversationFragment.setIsEnable(isEnable);
							conversationFragment.setShowInvalidTip(tipErr);

							// Resets the cached unread count for this conversation now that it is
							// open.
							LCIMConversationItemCache.getInstance().clearUnread(conversation.getConversationId());

							// The resolved name is only logged; both outcomes log at error level.
							LCIMConversationUtils.getConversationName(conversation, new AVCallback<String>() {
								@Override
								protected void internalDone0(String s, AVException e) {
									if (e != null) {
										Log.e("logException", "err" + s);
									} else {
										Log.e("internalDone0", "ok" + s);
									}
								}
							});

						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							new MyToast(MsgActivity.this).showinfo("加载失败");
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		// This label shows the chat pane and hides the record list; the msg case does the reverse
		// with mirrored styling.
		case R.id.notify:
			mNotify.setBackgroundResource(R.drawable.corners_bg_blue_left);
			mNotify.setTextColor(getResources().getColor(R.color.main_bg));
			mMsg.setBackgroundResource(R.drawable.corners_bg_blue_right_empty);
			mMsg.setTextColor(getResources().getColor(R.color.white));
			mChat.setVisibility(View.VISIBLE);
			mMsgLV.setVisibility(View.GONE);
			break;
		case R.id.msg:
			mNotify.setBackgroundResource(R.drawable.corners_bg_blue_left_empty);
			mNotify.setTextColor(getResources().getColor(R.color.white));
			mMsg.setBackgroundResource(R.drawable.corners_bg_blue_right);
			mMsg.setTextColor(getResources().getColor(R.color.main_bg));
			mChat.setVisibility(View.GONE);
			mMsgLV.setVisibility(View.VISIBLE);
			break;
		}
	}
}
