/*
 * Lets the user pick one of two marital statuses with radio buttons and saves the choice when the
 * title bar's action is tapped. Each resume fetches the user record and checks the button that
 * matches the stored status. A tap sends the selection and closes the screen with a success toast
 * once a usable user bean returns, or shows a failure toast on error.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class UpdateMaritalStatusActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdateMaritalStatusActivity.class));
    }

    private CommonTitleBarLayout titleBar;
    private AppCompatRadioButton radioBtnDiscoverture;
    private AppCompatRadioButton radioBtnMarried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_marital_status);

        // The title bar's action acts as the save button for this screen.
        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the unmarried button is tested: when it is not checked, including when
                // neither button is checked, the married value is sent.
                String maritalStatus = radioBtnDiscoverture.isChecked() ? "未婚" : "已婚";
                APIManager.getAPI(UserAPI.class).updateBaseMarital(maritalStatus).subscribe(new Consumer<YjkUserBean>() {
                    @Override
                    public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                        // The screen closes only for a non-null bean that is not isNull(); any
                        // other result leaves it open with no message.
                        if (yjkUserBean != null) {
                            if (!yjkUserBean.isNull()) {
                                new MyToast(mAct).showinfo("修改成功");
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        new MyToast(mAct).showinfo("修改失败");
                    }
                });

            }
        });

        // These are assigned after the listener above is attached, which is in time because the
        // listener reads them only when tapped.
        radioBtnDiscoverture = $(R.id.radioBtnDiscoverture);
        radioBtnMarried = $(R.id.radioBtnMarried);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen resets the buttons to the stored status
        // and drops an unsaved choice.
        requestData();
    }

    private void requestData() {
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean userBean) throws Exception {

                // Each button is checked only on an exact string match, so a null or any other
                // married value leaves both unchecked.
                radioBtnDiscoverture.setChecked("未婚".equals(userBean.married));
                radioBtnMarried.setChecked("已婚".equals(userBean.married));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }
}
