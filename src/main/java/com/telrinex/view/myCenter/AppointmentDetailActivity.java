/*
 * Shows one appointment, passed in as the "order" AVObject extra, with its status drawn as three
 * steps, and lets the user cancel it from the title menu. initdata fills the views and shows the
 * menu only for the statuses "预约成功" and "待处理". onClick chooses one of three cancel paths. A
 * successful booking, or any other cancellable order last updated more than six hours ago, is
 * cancelled by writing the status field directly. A more recent order goes through
 * AppointmentAPI.cancel. Each path then re-reads the user, requests the "order_status_cancel" SMS
 * with the hospital name and the order counts, and calls initdata again to redraw.
 */
package com.telrinex.view.myCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppointmentDetailActivity extends BaseFragmentActivity implements OnClickListener {
	private TextView mTitle;
	private ImageView mBack;
	private TextView mMenuTitle;
	private TextView mOrderID;
	private TextView mOrderStatus;
	private TextView mOrderTime;
	private TextView mOrderDoctor;
	private TextView mOrderHosp;
	private TextView mOrderPatient;
	private TextView mOrderPhone;
	private TextView mOrderPatientID;
	/**
	 * The order being shown. It is taken from the intent once and then changed in place by the
	 * cancel paths, so that a later initdata call renders the new status.
	 */
	private AVObject mOrderObj;
	private TextView mOrderStatusTV0;
	private TextView mOrderStatusTV1;
	private TextView mOrderStatusTV2;
	private ImageView mOrderStatus0;
	private ImageView mOrderStatus1;
	private ImageView mOrderStatus2;
	private View mOrderLine0;
	private View mOrderLine1;
	/**
	 * Holds the current confirmation dialog so that its own button listeners can dismiss it. A new
	 * dialog replaces it on each menu tap.
	 */
	private MDialog md;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appointment_detail);
		initViews();
		initdata();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("预约详情");
		mMenuTitle = (TextView) findViewById(R.id.title_menu_tv);
		mMenuTitle.setOnClickListener(this);
		mMenuTitle.setText("取消订单");
		// Hidden until initdata finds a status that can be cancelled.
		mMenuTitle.setVisibility(View.INVISIBLE);
		mOrderID = (TextView) findViewById(R.id.order_id);
		mOrderStatus = (TextView) findViewById(R.id.order_status);
		mOrderLine0 = findViewById(R.id.order_status_line0);
		mOrderLine1 = findViewById(R.id.order_status_line1);
		mOrderStatus0 = (ImageView) findViewById(R.id.order_status0);
		mOrderStatus1 = (ImageView) findViewById(R.id.order_status1);
		mOrderStatus2 = (ImageView) findViewById(R.id.order_status2);
		mOrderStatusTV0 = (TextView) findViewById(R.id.order_status_tv0);
		mOrderStatusTV1 = (TextView) findViewById(R.id.order_status_tv1);
		mOrderStatusTV2 = (TextView) findViewById(R.id.order_status_tv2);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mOrderDoctor = (TextView) findViewById(R.id.order_doctor);
		mOrderHosp = (TextView) findViewById(R.id.order_hosp);
		mOrderPatient = (TextView) findViewById(R.id.order_patient);
		mOrderPhone = (TextView) findViewById(R.id.order_phone);
		mOrderPatientID = (TextView) findViewById(R.id.order_patient_id);
	}

	/**
	 * May run several times. The intent is read only while mOrderObj is null, so a redraw keeps
	 * the locally updated object. Each status branch only changes the views it names, so styling
	 * from an earlier call stays in place.
	 */
	private void initdata() {
		if (mOrderObj == null) {
			mOrderObj = getIntent().getParcelableExtra("order");
		}
		if (mOrderObj != null) {
			mOrderID.setText(mOrderObj.getInt("orderId") + "");
			mOrderStatus.setText(mOrderObj.getString("status"));
			// For a successful booking the middle step is lit and the cancel menu is shown.
			if ("预约成功".equals(mOrderObj.getString("status"))) {
				mOrderLine1.setBackgroundResource(R.color.main_bg);
				mOrderStatus1.setImageResource(R.drawable.ic_status_on);
				mOrderStatusTV1.setTextColor(getResources().getColor(R.color.main_bg));
				mMenuTitle.setVisibility(View.VISIBLE);
			} else if ("预约失败".equals(mOrderObj.getString("status")) || "预约已取消".equals(mOrderObj.getString("status"))) {
				mOrderLine0.setBackgroundResource(R.color.main_text_2);
				mOrderStatus1.setVisibility(View.INVISIBLE);
				mOrderStatus2.setImageResource(R.drawable.ic_status_off);
				mOrderStatusTV1.setVisibility(View.INVISIBLE);
				mOrderStatusTV2.setText("预约失败");
				mOrderStatus.setBackgroundResource(R.drawable.corners_bg_tag_grey);
				mMenuTitle.setVisibility(View.INVISIBLE);
			} else if ("已就诊".equals(mOrderObj.getString("status"))) {
				mOrderLine1.setBackgroundResource(R.color.main_bg);
				mOrderStatus1.setImageResource(R.drawable.ic_status_on);
				mOrderStatus2.setImageResource(R.drawable.ic_status_on);
				mOrderStatusTV1.setTextColor(getResources().getColor(R.color.main_bg));
				mOrderStatusTV2.setTextColor(getResources().getColor(R.color.main_bg));
				mMenuTitle.setVisibility(View.INVISIBLE);
			} else if ("待处理".equals(mOrderObj.getString("status"))) {
				mMenuTitle.setVisibility(View.VISIBLE);
			}
			// The date is shown as yyyy-MM-dd, for example 2024-03-05. Without a date the layout's
			// default text stays.
			if (null != mOrderObj.getDate("expectedTime")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				mOrderTime.setText(sdf.format(mOrderObj.getDate("expectedTime")));
			}
			mOrderDoctor.setText(mOrderObj.getString("expectedDoctor"));
			// Assumes the order always has a hospital pointer. The cancel paths read the same
			// field for the SMS.
			mOrderHosp.setText(mOrderObj.getAVObject("hospital").getString("name"));
			mOrderPatient.setText(mOrderObj.getString("patientName"));
			mOrderPhone.setText(mOrderObj.getString("phoneNumber"));
			mOrderPatientID.setText(mOrderObj.getString("idNumber"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_menu_tv:
			// A successful booking is cancelled by setting the status and saving the object
			// directly, not through AppointmentAPI. The warning tells the user a service count was
			// already used.
			if ("预约成功".equals(mOrderObj.getString("status"))) {
				md = CreateDialog.alertDialog(this, "您已预约成功，服务次数已减掉一次，是否确认要取消预约吗", "我再想想", "确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();

						mOrderObj.put("status", "预约已取消");
						// The redraw and the SMS run only when the save reports no error.
						mOrderObj.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									initdata();
									APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
										@Override
										public void accept(YjkUserBean userBean) throws Exception {
											Map<String, Object> variables = new HashMap<>();
											variables.put("hospital", mOrderObj.getAVObject("hospital").getString("name"));
											// The counts come from the freshly loaded user
											// information and fill the SMS template variables.
											variables.put("hasOrderCount", userBean._ref__mainUser_userInformation.getInt("hasOrderCount"));
											variables.put("leftOrderCount", userBean._ref__mainUser_userInformation.getInt("leftOrderCount"));
											// The account phone number is used first and the main
											// card number second. If both are empty, no SMS is
											// requested.
											String userPhone = "";
											if (!TextUtils.isEmpty(userBean.phoneNum)) {
												userPhone = userBean.phoneNum;
											} else if (!TextUtils.isEmpty(userBean.mainCardPhoneNum)) {
												userPhone = userBean.mainCardPhoneNum;
											}
											if (!TextUtils.isEmpty(userPhone)) {
												// The template name and the variables select and
												// fill the cancellation text. The callback ignores
												// the result, so a failed SMS is not shown to the
												// user.
												AVOSCloud.requestSMSCodeInBackground(userPhone, "order_status_cancel", variables, new RequestMobileCodeCallback() {
													@Override
													public void done(AVException e) {

													}
												});
											}
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) throws Exception {
											new MyToast(mAct).showinfo("加载失败");
										}
									});
								}
							}
						});
					}
				});

			} else {
				// The threshold is 6*60*60*1000 = 21,600,000 ms. An order updated 7 hours ago
				// gives 25,200,000, which is greater, so the user gets the deduction warning. One
				// updated exactly 6 hours ago is not greater and takes the plain path.
				if ((new Date().getTime() - mOrderObj.getDate("updatedAt").getTime()) > (6 * 60 * 60 * 1000)) {
					md = CreateDialog.alertDialog(this, "预约已超过6小时，服务次数将减一，是否确认取消", "取消", "确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							md.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							md.dismiss();
							// Same direct status write, redraw and SMS sequence as the
							// successful-booking branch.
							mOrderObj.put("status", "预约已取消");
							mOrderObj.saveInBackground(new SaveCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
										initdata();
										APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
											@Override
											public void accept(YjkUserBean userBean) throws Exception {
												Map<String, Object> variables = new HashMap<>();
												variables.put("hospital", mOrderObj.getAVObject("hospital").getString("name"));
												variables.put("hasOrderCount", userBean._ref__mainUser_userInformation.getInt("hasOrderCount"));
												variables.put("leftOrderCount", userBean._ref__mainUser_userInformation.getInt("leftOrderCount"));
												String userPhone = "";
												if (!TextUtils.isEmpty(userBean.phoneNum)) {
													userPhone = userBean.phoneNum;
												} else if (!TextUtils.isEmpty(userBean.mainCardPhoneNum)) {
													userPhone = userBean.mainCardPhoneNum;
												}
												if (!TextUtils.isEmpty(userPhone)) {
													AVOSCloud.requestSMSCodeInBackground(userPhone, "order_status_cancel", variables, new RequestMobileCodeCallback() {
														@Override
														public void done(AVException e) {

														}
													});
												}
											}
										}, new Consumer<Throwable>() {
											@Override
											public void accept(Throwable throwable) throws Exception {
												new MyToast(mAct).showinfo("加载失败");
											}
										});
									}
								}
							});
						}
					});

				} else {
					// Orders changed within the last six hours are cancelled through
					// AppointmentAPI.cancel, with a plain confirmation prompt.
					md = CreateDialog.alertDialog(this, "您确定要取消预约吗？", "我再想想", "确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							md.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							md.dismiss();

							APIManager.getAPI(AppointmentAPI.class).cancel(mOrderObj).subscribe(new Consumer<AVObject>() {
								@Override
								public void accept(AVObject avObject) throws Exception {
									APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
										@Override
										public void accept(YjkUserBean userBean) throws Exception {
											String userPhone = "";
											if (!TextUtils.isEmpty(userBean.phoneNum)) {
												userPhone = userBean.phoneNum;
											} else if (!TextUtils.isEmpty(userBean.mainCardPhoneNum)) {
												userPhone = userBean.mainCardPhoneNum;
											}
											// Unlike the direct-save paths, the template variables
											// are built only once a phone number has been found.
											if (!TextUtils.isEmpty(userPhone)) {
												Map<String, Object> variables = new HashMap<>();
												variables.put("hospital", mOrderObj.getAVObject("hospital").getString("name"));
												variables.put("hasOrderCount", userBean._ref__mainUser_userInformation.getInt("hasOrderCount"));
												variables.put("leftOrderCount", userBean._ref__mainUser_userInformation.getInt("leftOrderCount"));
												AVOSCloud.requestSMSCodeInBackground(userPhone, "order_status_cancel", variables, new RequestMobileCodeCallback() {
													@Override
													public void done(AVException e) {

													}
												});
											}
											// This path re-renders after the user lookup, even
											// when no SMS was sent or the lookup failed. It renders mOrderObj as held
											// here, and the object returned by cancel is not
											// stored.
											initdata();
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) throws Exception {
											new MyToast(mAct).showinfo("加载失败");
											initdata();
										}
									});
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									// If the cancel call fails, only a toast is shown. mOrderObj
									// and the screen are left as they were.
									new MyToast(mAct).showinfo("取消失败");
								}
							});

						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
}
