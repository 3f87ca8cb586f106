/*
 * Edits the phone number registered on a patient's visit card, prefilled from the "phone" extra.
 * Save returns the text unchecked under "patientphone" with result code 105. The back button
 * closes the screen without a result.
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

public class PatientPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText mPatientPhone;
	private ImageView mBack;
	private TextView mTitle, mMenuTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_phone);
		initViews();
	}
	
	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("就诊卡预留电话");
		mMenuTitle = (TextView) findViewById(R.id.title_menu_tv);
		mMenuTitle.setOnClickListener(this);
		mMenuTitle.setText("保存");
		mMenuTitle.setVisibility(View.VISIBLE);
		mPatientPhone = (EditText) findViewById(R.id.patient_phone);
		Intent intent = getIntent();
		if(intent != null) {
			// A missing "phone" extra gives null here, and the field starts blank.
			mPatientPhone.setText(intent.getStringExtra("phone"));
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
				intent.putExtra("patientphone", mPatientPhone.getText().toString());
                // Code 105 separates this result from the card number (104) and the description
                // (106) editors, which use the same save pattern.
                setResult(105, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.HideKeyboard(mPatientPhone);
	}
}
