/*
 * Shows a full-screen splash image while startup work runs in sequence: save the push
 * installation, load the News list into two shared lists, wait, then route the user. First launch
 * goes to the welcome screen; otherwise the user's profile is fetched and, when present, stored
 * and linked to the installation before the main screen opens. Every path, failures included, ends
 * by starting another screen and finishing this one.
 */
package com.telrinex.view.enter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.utils.PreferenceHelper;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.WVActivity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseFragmentActivity {
	private Intent mIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(SplashActivity.this);
		imageView.setImageResource(R.drawable.sp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(imageView);
		// The query runs whether or not this save failed; only the default push callback depends
		// on its success.
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e != null) {
					Log.e("AVException", e.getMessage() + "");
				} else {
					// Sets the web view screen as the default activity for opened notifications.
					PushService.setDefaultPushCallback(SplashActivity.this, WVActivity.class);
				}
				queryData();
			}
		});
	}

	private void queryData(){
		// Fresh lists are assigned before the query, so readers see empty lists rather than old
		// data or null if it fails.
		MApplication.mScrollData = new ArrayList<AVObject>();
		MApplication.mNewsData= new ArrayList<AVObject>();
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("News");
		avQuery.addAscendingOrder("stickyOrder");
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					for (int i = 0; i < list.size(); i++) {
						// Example: rows with stickyOrder 0, 1, 2 arrive sorted; the 0 row becomes
						// news, while 1 and 2 go to the scroll list in that order.
						if (list.get(i).getInt("stickyOrder") != 0) {
							MApplication.mScrollData.add(list.get(i));
						} else {
							MApplication.mNewsData.add(list.get(i));
						}
					}
				}
				// Navigation goes on when the query failed too, with empty lists.
				enter();
			}
		});
	}

	private void enter(){
		// The splash stays up 1500 ms after the data query has ended.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(PreferenceHelper.getFirstInApp()){
					mIntent = new Intent(SplashActivity.this,WelcomeActivity.class);
					startActivity(mIntent);
					finish();
				}else{
					APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
						@Override
						public void accept(@io.reactivex.annotations.NonNull YjkUserBean yjkUserBean) throws Exception {
							// An empty or null bean opens the main screen at once, without
							// touching the installation.
							if(yjkUserBean!=null&&!yjkUserBean.isNull()){
								MApplication.mAvObject_userinfo = yjkUserBean._ref_userInformation;
								AVInstallation.getCurrentInstallation().put("user",yjkUserBean._ref_userInformation);
								// The main screen opens after this save whether or not it
								// succeeded.
								AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
									@Override
									public void done(AVException e) {
										Intent intent = new Intent(SplashActivity.this,MainActivity.class);
										startActivity(intent);
										finish();
									}
								});
							}else{
								mIntent = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(mIntent);
								finish();
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
							// The start goes on to the main screen without the user's info.
							new MyToast(SplashActivity.this).showinfo("加载失败");
							startActivity(new Intent(SplashActivity.this, MainActivity.class));
							finish();
						}
					});
				}

			}
		}, 1500);
	}
}
