/*
 * Loads all Hospital records, newest update first, and shows them in a list while a waiting dialog
 * is up. The record with the recommended-hospital name is moved to the top. Tapping a row returns
 * that AVObject to the caller as the "hospital" extra with result code 100.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrinex.R;
import com.telrinex.ui.adapter.HospitalAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

import java.util.List;

public class ChooseHospitalActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private ListView mHospital;
	private HospitalAdapter mHospitalAdapter;
	//医院列表
	private List<AVObject> mHosp;
	private MDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital);
		initViews();
		queryData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);	
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("选择医院");
		mHospital = (ListView) findViewById(R.id.hospital_list);
		mHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				Intent intent = new Intent();
				// The AVObject goes into the intent as a Parcelable; ChooseRoomActivity reads one
				// back the same way.
				intent.putExtra("hospital", mHosp.get(i));
				setResult(100, intent);
				finish();
			}
		});
	}
	
	private void queryData(){
		waitDialog = CreateDialog.waitingDialog(this);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Hospital");
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				if(avException == null){
					mHosp = avObjects;
					// 把推荐医院放到列表首位
					AVObject object = new AVObject();
					// Only the first record with that name is moved; the loop stops right after
					// moving it, so the shifted indexes are never visited.
					for(int i = 0; i < mHosp.size(); i++){
						if(mHosp.get(i).getString("name").equals("推荐医院")){
							object = mHosp.get(i);
							mHosp.remove(mHosp.get(i));
							mHosp.add(0, object);
							break;
						}
					}
					mHospitalAdapter = new HospitalAdapter(ChooseHospitalActivity.this,mHosp);
					mHospital.setAdapter(mHospitalAdapter);
				}
				// The dialog is dismissed whether the query succeeded or failed.
				waitDialog.dismiss();
			}
		});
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

}
