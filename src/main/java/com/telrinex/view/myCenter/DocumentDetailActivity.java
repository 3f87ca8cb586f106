/*
 * Displays one medical-record AVObject received in the "data" extra and lets the user delete it
 * from the server. onCreate must read mData before initData runs, because initData reads its
 * fields without a null check. initData fills the type, the creation time, a "type-department"
 * line, the description and, when a "files" list exists, a picture list. The title-bar menu text
 * deletes the object in the background behind a waiting dialog and closes the screen only when the
 * delete succeeds.
 */
package com.telrinex.view.myCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.DeleteCallback;
import com.telrinex.R;
import com.telrinex.ui.adapter.PicAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MListview;

import java.text.SimpleDateFormat;

public class DocumentDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle, mDel, mType, mTime, type_department, type_desc;
	private MListview mPics;
	/**
	 * Must be non-null by the time initData runs; it is read from the intent in onCreate.
	 */
	private AVObject mData;
	private MDialog waitDialog;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_detail);
		mActivity = this;
		mData = getIntent().getParcelableExtra("data");
		initViews();
		initData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("医疗档案");
		mDel = (TextView) findViewById(R.id.title_menu_tv);
		mDel.setOnClickListener(this);
		mDel.setVisibility(View.VISIBLE);
		mDel.setText("删除");

		mType = (TextView) findViewById(R.id.type);
		mTime = (TextView) findViewById(R.id.time);
		type_department = (TextView) findViewById(R.id.type_department);
		type_desc = (TextView) findViewById(R.id.type_desc);
		mPics = (MListview) findViewById(R.id.pic_list);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		mType.setText(mData.getString("type"));
		// Gives 24-hour time to the minute in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mTime.setText(dateFormat.format(mData.getDate("createdAt")));
		// A missing department still leaves the dash, so type "X" with no department shows as
		// "X-".
		type_department.setText(mData.getString("type") + "-"
				+ (mData.getString("department") == null ? "" : mData.getString("department")));
		type_desc.setText(mData.getString("descriptionRemark"));

		// Without a "files" list no adapter is set and the picture list stays empty.
		if (mData.getList("files") != null)
			mPics.setAdapter(new PicAdapter(this, mData.getList("files")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_menu_tv:
			waitDialog = CreateDialog.waitingDialog(this);
			mData.deleteInBackground(new DeleteCallback() {

				@Override
				public void done(AVException e) {
					// If the delete fails the screen stays open and no message is shown.
					if (e == null) {
						finish();
					}
					// The dialog is dismissed whether the delete succeeded or failed.
					waitDialog.dismiss();
				}
			});
			break;
		}
	}

}
