/*
 * Shows a local chat list where typed messages are appended as entries stamped with the current
 * user's name and time. The views are bound first, then the adapter is attached to the same list
 * that send appends to. A local broadcast receiver for the "MSG" action is registered for the
 * whole lifetime of the screen and removed in onDestroy.
 */
package com.telrinex.view.ask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.telrinex.R;
import com.telrinex.ui.adapter.ChatMsgEntity;
import com.telrinex.ui.adapter.ChatMsgViewAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private ListView mTalk;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * The adapter holds this same list, so appending here and then calling notifyDataSetChanged is
	 * enough to update the view.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private TextView mSend;
	private EditText mInput;
	private MsgReceiver mRecv;
	private LocalBroadcastManager mLocalBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		mRecv = new MsgReceiver();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The receiver is created just above, so registration always has an instance to register.
		registerReceiver();
		// Order matters: initData uses mTalk, which initViews binds, and addMsg needs the adapter
		// that initData creates.
		initViews();
		initData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("咨询详情");
		mTalk = (ListView) findViewById(R.id.his_ask_list);
		mSend = (TextView) findViewById(R.id.btn_send);
		mSend.setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.et_sendmessage);
	}

	private void send() {
		// Empty input is ignored, but text made only of spaces is still sent.
		if (mInput.getText().toString().length() > 0) {
			addMsg(false, mInput.getText().toString());
		}
	}

	private void addMsg(boolean msgType, String message) {
		// A message is added only while the input field is visible on screen.
		if (mInput.isShown()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(AVUser.getCurrentUser().getUsername());
			entity.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			entity.setMessage(message);
			// send always passes false, so every entry created here carries that message type.
			entity.setMsgType(msgType);

			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mInput.setText("");
			// Scrolls to the last row so the new message is in view.
			mTalk.setSelection(mTalk.getCount() - 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;

		case R.id.title_back_iv:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public void initData(){
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mTalk.setAdapter(mAdapter);
	}
	
	//注册广播接收器
	private void registerReceiver(){
		if(mRecv == null){
			mRecv = new MsgReceiver();
		}
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		IntentFilter intentFilter = new IntentFilter("MSG");
		mLocalBroadcastManager.registerReceiver(mRecv, intentFilter);
	}

	private void unregisterReceiver(){
		if(mRecv != null){
			mLocalBroadcastManager.unregisterReceiver(mRecv);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate so it does not outlive the activity.
		unregisterReceiver();
	}
	
	public class MsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgIntentString = intent.getAction();
			if(msgIntentString.equals("MSG")){
				
			}
		}
		
	}
}
