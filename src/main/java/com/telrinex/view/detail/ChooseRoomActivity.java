/*
 * Two-pane department picker. The left list holds the Department records, filtered to the hospital
 * passed in as "hospital_choose" when there is one. The right list holds the subDepartments names
 * of the selected department. After loading, the first department is preselected into the right
 * list. Tapping a sub-department returns it as "room", together with its department as "depart",
 * under result code 101.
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
import com.telrinex.ui.adapter.Room0Adapter;
import com.telrinex.ui.adapter.Room1Adapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

import java.util.List;

public class ChooseRoomActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private ListView mRoomList0;
	private ListView mRoomList1;
	private Room0Adapter mRoom0Adapter;
	private Room1Adapter mRoom1Adapter;
	/**
	 * The department whose sub-departments are shown on the right; it is returned alongside the
	 * chosen room.
	 */
	private AVObject mDepartAVObject;
	//科室的集合
	private List<AVObject> mDepart0;
	/**
	 * Names of the selected department's sub-departments, backing the right-hand adapter.
	 */
	private List<String> mDepart1;
	private MDialog waitDialog;
	private AVObject mHospitalAVObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_room);
		// If no hospital was passed, this is null and the query below returns departments of every
		// hospital.
		mHospitalAVObject = getIntent().getParcelableExtra("hospital_choose");
		initViews();
		queryData();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("选择科室");
		mRoomList0 = (ListView) findViewById(R.id.room_list_0);
		mRoomList1 = (ListView) findViewById(R.id.room_list_1);
		mRoomList0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// Highlights the tapped department in the left list.
				mRoom0Adapter.setSelect(i);
				mDepartAVObject = mDepart0.get(i);
				// When a department has no subDepartments list, the right list is emptied.
				mDepart1 = mDepartAVObject.getList("subDepartments");
				if(mDepart1 != null){			
					mRoom1Adapter = new Room1Adapter(ChooseRoomActivity.this,mDepart1);
					mRoomList1.setAdapter(mRoom1Adapter);
				} else {
					mRoomList1.setAdapter(null);
				}
			}
		});
		
		mRoomList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				mRoom1Adapter.setSelect(i);
				Intent intent = new Intent();
				// The room is the sub-department string at the tapped position, read from the
				// adapter built on that department's list.
				intent.putExtra("room", mRoom1Adapter.getItem(i));
				intent.putExtra("depart", mDepartAVObject);
				setResult(101, intent);
				finish();
			}
		});
		
	}
	
	private void queryData(){
		waitDialog = CreateDialog.waitingDialog(this);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Department");
		if(mHospitalAVObject != null){
			// Filters on the pointer to the passed hospital object.
			query.whereEqualTo("inHospital", mHospitalAVObject);
		}
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				if(avException == null){
					mDepart0 = avObjects;
					if(mDepart0 != null){					
						mRoom0Adapter = new Room0Adapter(ChooseRoomActivity.this,mDepart0);
						mRoomList0.setAdapter(mRoom0Adapter);
					}
					// The first department fills the right list, so a room can be picked without
					// tapping the left list first.
					if(mDepart0 != null && !mDepart0.isEmpty()){
						mDepartAVObject = mDepart0.get(0);
						mDepart1 = mDepart0.get(0).getList("subDepartments");
						if(mDepart1 != null){
							mRoom1Adapter = new Room1Adapter(ChooseRoomActivity.this,mDepart1);
							mRoomList1.setAdapter(mRoom1Adapter);
						}
					}
				}
				// Dismissed on both success and failure so the screen never stays blocked.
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
