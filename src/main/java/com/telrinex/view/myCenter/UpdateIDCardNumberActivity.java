/*
 * Lets the user set the ID card number. onResume prefills the field from getYjkUser(false). The
 * title bar action checks that the text is non-empty and passes CommonUtils.isIDCard before
 * calling updateBaseIdCard, and it finishes the screen once the returned bean is non-null and not
 * isNull().
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 设置身份证号码
 */
public class UpdateIDCardNumberActivity extends BaseFragmentActivity {
    /**
     * Log tag for errors from the update request.
     */
    private static final String TAG = "UpdateIDCardNumberAct";

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdateIDCardNumberActivity.class));
    }

    private CommonTitleBarLayout titleBar;
    private EditText etIDCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_id_card_number);
        etIDCardNumber = $(R.id.etIDCardNumber);
        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text stops here with "身份证号码不能为空", text that fails isIDCard stops with
                // "身份证号码格式不对", and only text that passes both checks is sent.
                if (!TextUtils.isEmpty(etIDCardNumber.getText().toString())) {
                    if (CommonUtils.isIDCard(etIDCardNumber.getText().toString())) {
                        APIManager.getAPI(UserAPI.class).updateBaseIdCard(etIDCardNumber.getText().toString()).subscribe(new Consumer<YjkUserBean>() {
                            @Override
                            public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                                // For a null or isNull() bean the screen stays open without a
                                // message.
                                if (yjkUserBean != null && !yjkUserBean.isNull()) {
                                    new MyToast(mAct).showinfo("修改成功");
                                    UpdateIDCardNumberActivity.this.finish();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Errors are printed and logged but not shown to the user;
                                // appending "" turns a null message into the text "null".
                                throwable.printStackTrace();
                                Log.e(TAG, throwable.getMessage() + "");
                            }
                        });
                    } else {
                        new MyToast(mAct).showinfo("身份证号码格式不对");
                    }
                } else {
                    new MyToast(mAct).showinfo("身份证号码不能为空");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * Because this runs on every resume, text typed before leaving and returning is replaced by
     * the stored value once the fetch emits.
     */
    private void requestData() {
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                etIDCardNumber.setText(yjkUserBean.idCardNum);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }
}
