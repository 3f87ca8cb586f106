/*
 * Edits the patient's illness description, which arrives in the "desc" extra, and keeps a live
 * character count beside the field. Saving is refused with a toast until the text has at least 10
 * characters. An accepted text goes back under "patientdesc" with result code 106.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

public class PatientDescActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText mPatientDesc;
	private ImageView mBack;
	private TextView mTitle, mMenuTitle,countTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_desc);
		initViews();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("病情描述");
		mMenuTitle = (TextView) findViewById(R.id.title_menu_tv);
		mMenuTitle.setOnClickListener(this);
		mMenuTitle.setText("保存");
		mMenuTitle.setVisibility(View.VISIBLE);
		mPatientDesc = (EditText) findViewById(R.id.patient_desc);
		countTV = (TextView) findViewById(R.id.count);
		mPatientDesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is the raw character count of the text, so spaces and punctuation
				// count too.
				countTV.setText(s.length()+"");
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			// The watcher is registered before the initial text is set, so the counter already
			// shows the length of any prefilled description.
			mPatientDesc.setText(intent.getStringExtra("desc"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_menu_tv:
			// The check uses character length: 9 characters shows the toast and keeps the screen
			// open, while exactly 10 is accepted.
			if (mPatientDesc.getText().length() < 10) {
				new MyToast(PatientDescActivity.this).showinfo("描述不能少于10个字");
			} else {
				Intent intent = new Intent();
				intent.putExtra("patientdesc", mPatientDesc.getText()
						.toString());
				// The back button never reaches this line, so closing that way returns the default
				// canceled result and no text.
				setResult(106, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.HideKeyboard(mPatientDesc);
	}
}
