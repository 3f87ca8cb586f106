/*
 * Shows a grid of the area records handed over in the "areas" extra and returns the tapped record
 * to the caller. The selected record goes back under "area" with result code 103, which
 * JoinActivity checks for. The back button closes the screen without setting a result.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;
import com.telrinex.ui.adapter.LocAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;

import java.util.List;

public class LocActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView mBack;
	private GridView mLocGV;
	private TextView mTitle;
	private LocAdapter mLocAdapter;
	private List<AVObject> mLoc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc);
		initViews();
	}
	
	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("选择地区");
		// The list is the one JoinActivity builds, so it is empty rather than null when the area
		// query has not finished.
		mLoc = getIntent().getParcelableArrayListExtra("areas");
		mLocAdapter = new LocAdapter(LocActivity.this, mLoc);
		mLocGV = (GridView) findViewById(R.id.loc_gv);
		mLocGV.setAdapter(mLocAdapter);
		mLocGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The selection is marked in the adapter, but the activity closes right after, so
				// the highlight is barely seen.
				mLocAdapter.setSelect(position);
				Intent intent = new Intent();
				intent.putExtra("area", mLoc.get(position));
                // 103 must match the check in JoinActivity.onActivityResult, or the choice is
                // ignored.
                setResult(103, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_iv:
				finish();
				break;
		}
	}
}
