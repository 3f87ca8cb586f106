/*
 * Edits the user's gender with two radio buttons. onResume fetches the user through
 * getYjkUser(false) and checks the button that matches the stored "男" or "女". The title bar action
 * sends the choice through updateBaseGender and closes the screen once a non-empty bean comes
 * back; an error shows "修改失败".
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

/**
 * 修改性别
 */
public class UpdateGenderActivity extends BaseFragmentActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdateGenderActivity.class));
    }

    private CommonTitleBarLayout titleBar;
    private AppCompatRadioButton radioBtnWomen;
    private AppCompatRadioButton radioBtnMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_gender);
        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than the man button being checked, including neither button
                // checked, is sent as "女".
                APIManager.getAPI(UserAPI.class).updateBaseGender(radioBtnMan.isChecked() ? "男" : "女").subscribe(new Consumer<YjkUserBean>() {
                    @Override
                    public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                        // A null bean or one whose isNull() is true leaves the screen open with no
                        // message.
                        if (yjkUserBean != null && !yjkUserBean.isNull()) {
                            new MyToast(mAct).showinfo("修改成功");
                            UpdateGenderActivity.this.finish();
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

        // These are bound after the listener is set; this works because the listener reads them
        // only when clicked, after onCreate has returned.
        radioBtnMan = $(R.id.radioBtnMan);
        radioBtnWomen = $(R.id.radioBtnWomen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    private void requestData() {
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                // A sex value other than the two strings leaves both buttons unchecked.
                radioBtnMan.setChecked("男".equals(yjkUserBean.sex));
                radioBtnWomen.setChecked("女".equals(yjkUserBean.sex));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }
}
