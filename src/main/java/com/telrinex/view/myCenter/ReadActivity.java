/*
 * Displays one stored plan record, passed in the "data" Parcelable extra as an AVObject, by
 * filling the title, creation date, summary and full-result text once in onCreate. The back arrow
 * is the only click handled; it finishes the screen with the close animation.
 */
package com.telrinex.view.myCenter;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReadActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private ImageView mBack;
	private TextView mTitle;
	private TextView title,time,content,content0;
	private ArrayList<String> mRelaship;
	private AVObject mUser;
	private AVObject mPatient;
	private AlertDialog dialog;
	private AVObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("方案");
		// With no extra, the text views keep their layout defaults.
		data = this.getIntent().getParcelableExtra("data");
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		content0 = (TextView) findViewById(R.id.content0);
		
		if (data != null) {
			title.setText(data.getString("title"));
			// createdAt is formatted as year, month and day joined by hyphens.
			time.setText(new SimpleDateFormat("yyyy-MM-dd").format(data.getDate("createdAt")));
			mPatient = data.getAVObject("patient");
			mUser = data.getAVObject("user");
			content.setText(data.getString("summary"));
			content0.setText(data.getString("allresult"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			// Called right after finish so the exit uses the close_in and close_out animations.
			overridePendingTransition(R.anim.close_in, R.anim.close_out);
			break;
		}
	}
}
