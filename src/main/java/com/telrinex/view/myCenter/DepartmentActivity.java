/*
 * Lets the user pick one department from the server's "GeneralDepartment" records and hands it
 * back to the activity that started this one. onCreate reads any earlier choice from the "mdep"
 * extra, sets up a vertical list, then queries every department in the background. The query
 * callback builds the adapter, highlights the earlier choice, and installs a click listener that
 * returns the tapped record under the same "mdep" key with result code 100 and then finishes. The
 * back arrow finishes without setting a result.
 */
package com.telrinex.view.myCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrinex.R;
import com.telrinex.ui.adapter.DepartmentAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;

import java.util.List;

public class DepartmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private RecyclerView mDepartment;
	private LinearLayoutManager mLayoutManager;
	private DepartmentAdapter mDepartAdapter;
	/**
	 * Null when the caller passed no "mdep" extra, in which case no row starts out highlighted.
	 */
	private AVObject mDep;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_department);
		initViews();
		initData();
	}

	private void initViews() {
		this.mDep = getIntent().getParcelableExtra("mdep");
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("选择科室");

		mDepartment = (RecyclerView) findViewById(R.id.department_list);
		mLayoutManager = new LinearLayoutManager(this);
		mDepartment.setLayoutManager(mLayoutManager);
		// The list's own size does not depend on its contents, so adapter changes do not force the
		// RecyclerView to re-measure itself.
		mDepartment.setHasFixedSize(true);
	}

	private void initData() {
		// The query has no filter, so every record of the class is requested.
		AVQuery<AVObject> query = new AVQuery<AVObject>("GeneralDepartment");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				// On failure no adapter is set, the list stays empty and nothing is shown to the
				// user.
				if (e == null) {
					mDepartAdapter = new DepartmentAdapter(list);
					mDepartment.setAdapter(mDepartAdapter);
					// The highlight is applied after setAdapter, and notifyDataSetChanged makes
					// the already bound rows redraw with it.
					if (mDep != null) {
						mDepartAdapter.setChoose(mDep);
						mDepartAdapter.notifyDataSetChanged();
					}
					mDepartAdapter
							.setOnItemClickListener(new DepartmentAdapter.OnRecyclerViewItemClickListener() {

								@Override
								public void onItemClick(View v,
										AVObject department) {
									mDepartAdapter.setChoose(department);
									mDepartAdapter.notifyDataSetChanged();

									Intent intent = new Intent();
									// The result uses the same "mdep" key this screen reads at
									// start, so the caller can pass the returned record straight
									// back in to preselect it next time.
									intent.putExtra("mdep", department);
									DepartmentActivity.this.setResult(100,
											intent);
									DepartmentActivity.this.finish();
									DepartmentActivity.this
											.overridePendingTransition(
													R.anim.close_in,
													R.anim.close_out);
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_back_iv) {
			// Finishing without setResult gives the caller RESULT_CANCELED and no department.
			finish();
			this.overridePendingTransition(R.anim.close_in, R.anim.close_out);
		}
	}
}
