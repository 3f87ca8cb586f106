/*
 * Shows the signed-in user's membership card level and family members, reloading both each time
 * the screen resumes. start() is the launch helper. requestData fires two independent UserAPI
 * requests that may finish in either order. One sets the card-level text through
 * Constant.VIP.getVipName, and the other rebuilds the member list by inflating one row per member.
 * Each request shows its own failure toast.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.app.common.Constant;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.FamilyMember;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class FamilyMemberActivity extends BaseFragmentActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, FamilyMemberActivity.class));
	}

	private LinearLayout llMemberList;
	private TextView tvCardLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member);

		llMemberList = $(R.id.llMemberList);
		tvCardLevel = $(R.id.tvCardLevel);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on the first display as well as on every return to the screen, so edits made
		// elsewhere show up.
		requestData();
	}

	private void requestData() {
		APIManager.getAPI(UserAPI.class).getYjkUser(false)
				.subscribe(new Consumer<YjkUserBean>() {
					@Override
					public void accept(YjkUserBean yjkUserBean) throws Exception {
						tvCardLevel.setText("会员卡等级：" + Constant.VIP.getVipName(yjkUserBean.level));
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						new MyToast(mAct).showinfo("加载失败");
					}
				});

		APIManager.getAPI(UserAPI.class).getFamilyMember()
				.subscribe(new Consumer<ArrayList<FamilyMember>>() {
					@Override
					public void accept(ArrayList<FamilyMember> familyMembers) throws Exception {
						// Old rows are cleared first so repeated resumes do not duplicate members;
						// an empty list leaves the area blank.
						llMemberList.removeAllViews();
						for (FamilyMember member : familyMembers) {
							// The row is inflated with attachToRoot false so it gets the parent's
							// layout params, then added explicitly below.
							View itemView = getLayoutInflater().inflate(R.layout.item_family_member_info, llMemberList, false);
							TextView tvName = itemView.findViewById(R.id.tvName);
							TextView tvInfo = itemView.findViewById(R.id.tvInfo);
							TextView tvLoginAccount = itemView.findViewById(R.id.tvLoginAccount);
							TextView tvPhoneNum = itemView.findViewById(R.id.tvPhoneNum);

							tvName.setText(member.name);
							tvInfo.setText(member.sex + "　" + member.age + "岁　(" + member.relation + ")");
							tvLoginAccount.setText(member.loginAccount);
							tvPhoneNum.setText(member.phoneNum);

							llMemberList.addView(itemView);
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
