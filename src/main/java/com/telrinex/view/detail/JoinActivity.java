/*
 * Shows the membership application screen: it loads every "Agency" record in the background, shows
 * the first record's area and phone number, and lets the user pick another area or call the shown
 * number. The area list goes to LocActivity by intent, and the chosen record comes back through
 * onActivityResult with result code 103. mArea stays null until the query succeeds, and the call
 * button reads its number back out of the phone hint text, so the hint is the only place the
 * current number is kept.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

import java.util.ArrayList;
import java.util.List;

public class JoinActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView mCall, mCallHint, mAreaHint, mTitle;
	private ImageView mBack;
	private RelativeLayout mChooseLoc;
	private List<AVObject> mArea;
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		initViews();
		queryData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setImageResource(R.drawable.ic_cancel);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("申请会员");
		mAreaHint = (TextView) findViewById(R.id.area_hint);
		mCallHint = (TextView) findViewById(R.id.call_hint);
		mChooseLoc = (RelativeLayout) findViewById(R.id.item_choose_hospital);
		mChooseLoc.setOnClickListener(this);
		mCall = (TextView) findViewById(R.id.call);
		mCall.setOnClickListener(this);
	}

	private void queryData() {
		// The waiting dialog is shown before the query starts and dismissed in the callback
		// whether or not the query failed.
		waitDialog = CreateDialog.waitingDialog(JoinActivity.this);
		AVQuery<AVObject> query = new AVQuery<>("Agency");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					mArea = list;
					// An empty or null result leaves the hints at their layout defaults, but mArea
					// still holds the list, so the location picker would open with nothing in it.
					if(mArea != null && mArea.size() > 0) {
						mAreaHint.setText(list.get(0).getString("area"));
						mCallHint.setText("申请会员电话为："+list.get(0).getString("phoneNumber"));
					}
				}
				waitDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			// Takes the number back out of the hint by stripping the same prefix written in
			// queryData, so a hint of prefix + "12345" dials "tel:12345"; ACTION_CALL places the
			// call directly instead of opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mCallHint.getText().toString().replace("申请会员电话为：", "")));
			startActivity(intent);
			break;
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.item_choose_hospital:
			ArrayList<AVObject> areaList = new ArrayList<>();
			// the area query may not have finished or may have failed
			if (mArea != null) {
				areaList.addAll(mArea);
			}
			Intent intent2 = new Intent(JoinActivity.this, LocActivity.class);
			intent2.putParcelableArrayListExtra("areas", areaList);
			// Request code 1 is passed but not checked on return; only the result code is read.
			startActivityForResult(intent2, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 103 is the result code LocActivity sets when an area is tapped; a back press sends no
		// result and leaves the hints unchanged.
		if (resultCode == 103) {
			AVObject area = data.getParcelableExtra("area");
			mAreaHint.setText(area.getString("area"));
			mCallHint.setText("申请会员电话为："+area.getString("phoneNumber"));
		}
	}

}
