/*
 * Edits a patient's visit card number, prefilled from the "num" extra. Save returns the field's
 * text under "patientnums" with result code 104. The back button closes the screen without a
 * result. No format or emptiness check is made, so an empty string can be returned.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.view.enter.BaseFragmentActivity;

public class PatientNumberActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText mPatientNum;
	private ImageView mBack;
	private TextView mTitle, mMenuTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_number);
		initViews();
	}
	
	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("就诊卡号码");
		mMenuTitle = (TextView) findViewById(R.id.title_menu_tv);
		mMenuTitle.setOnClickListener(this);
		mMenuTitle.setText("保存");
		mMenuTitle.setVisibility(View.VISIBLE);
		mPatientNum = (EditText) findViewById(R.id.patient_num);
		Intent intent = getIntent();
		if(intent != null) {
			// A missing "num" extra gives null here, and the field starts blank.
			mPatientNum.setText(intent.getStringExtra("num"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_iv:
				finish();
				break;
			case R.id.title_menu_tv:
				Intent intent = new Intent();
				intent.putExtra("patientnums", mPatientNum.getText().toString());
                // The caller can tell this result apart from the sibling editors by code 104; the
                // back button sets no result, so it returns the default canceled result.
                setResult(104, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.HideKeyboard(mPatientNum);
	}
}
