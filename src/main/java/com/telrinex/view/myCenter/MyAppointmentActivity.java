/*
 * Lists the current user's appointment orders and shows used and remaining appointment counts,
 * reloading both on every resume. query() opens a waiting dialog and makes two separate
 * getYjkUser(true) calls. The first runs an Order query for the user's member, newest update
 * first, with hospital and patient included. The second fills the two counters from the member
 * record. Tapping a row opens AppointmentDetailActivity with the order at that position.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.adapter.AppointmentAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MyAppointmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ListView mAppointmentLV;
	private TextView tvUseNumber ;
	private TextView tvSurplusNumber;
	private AppointmentAdapter mAppointmentAdapter;
	/**
	 * Set only by a successful order query, the same list handed to the adapter, so a tapped row's
	 * position always indexes into it.
	 */
	private List<AVObject> mData;
	private MDialog waitDialog;

	public static void start(Context context) {
		context.startActivity(new Intent(context, MyAppointmentActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		query();
	}

	private void initViews() {

		mAppointmentLV = (ListView) findViewById(R.id.appointment_list);
		mAppointmentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyAppointmentActivity.this,
						AppointmentDetailActivity.class);
				// The order object travels under the "order" key, which AppointmentDetailActivity
				// reads.
				intent.putExtra("order", mData.get(position));
				startActivity(intent);
			}
		});


		tvUseNumber = (TextView) findViewById(R.id.tvUseNumber);
		tvSurplusNumber = (TextView) findViewById(R.id.tvSurplusNumber);
	}

	private void query() {
		// The dialog is dismissed on an empty user, on a failed user load, and after the order
		// query whether or not it failed.
		waitDialog = CreateDialog.waitingDialog(this);
		APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
			@Override
			public void accept(YjkUserBean yjkUserBean) throws Exception {
				// No order query is made for an empty user, so any list from an earlier resume
				// stays as it was.
				if (yjkUserBean.isNull()) {
					if (waitDialog != null)
						waitDialog.dismiss();
                    return;
                }

				AVQuery<AVObject> query = new AVQuery<>("Order");
				query.whereEqualTo("patient", yjkUserBean._ref_members);
				query.orderByDescending("updatedAt");
				query.include("hospital");
				query.include("patient");
				query.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> list, AVException e) {
						// On a failed query the previous adapter and list are kept.
						if (e == null) {
							mData = list;
							mAppointmentAdapter = new AppointmentAdapter(
									MyAppointmentActivity.this, mData);
							mAppointmentLV.setAdapter(mAppointmentAdapter);
						}
						if (waitDialog != null)
							waitDialog.dismiss();
					}
				});
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (waitDialog != null)
					waitDialog.dismiss();
				new MyToast(mAct).showinfo("加载失败");
			}
		});

		APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
			@Override
			public void accept(YjkUserBean yjkUserBean) throws Exception {
				// Without a linked member record there are no counts to show.
				if (yjkUserBean._ref_members == null) {
					return;
				}
				tvUseNumber.setText("已使用预约次数: "+yjkUserBean._ref_members.getInt("hasOrderedCount"));
				// The level is lowercased before comparing, so "VIP4" and "vip4" both show
				// unlimited instead of the member's leftOrderCount.
				if ("vip4".equals(yjkUserBean.level.toLowerCase())) {
					tvSurplusNumber.setText("剩余预约次数: 无限次");
				}else {
					tvSurplusNumber.setText("剩余预约次数: "+yjkUserBean._ref_members.getInt("leftOrderCount"));
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				new MyToast(mAct).showinfo("加载失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
