/*
 * Edits the user's name. Every resume loads the stored name into the text field, and tapping the
 * title bar's action sends the field's text to the server. A non-null, non-isNull() reply shows a
 * success toast and closes the screen. An empty field is refused with a toast before any request,
 * and a failed update is only logged.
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
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class UpdateNameActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdateNameActivity.class));
    }

    private static final String TAG = "UpdateNameActivity";
    /**
     * Holds the name being edited; the save handler reads its text twice, once for the empty check
     * and once for the request.
     */
    private EditText etName;
    private CommonTitleBarLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);

        etName = $(R.id.etName);
        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty rejects only zero-length text, so a name of only spaces, such
                // as "  ", is still sent as typed.
                if (!TextUtils.isEmpty(etName.getText().toString())) {

                    APIManager.getAPI(UserAPI.class).updateBaseName(etName.getText().toString()).subscribe(new Consumer<YjkUserBean>() {
                        @Override
                        public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {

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

                            // No toast is shown here, unlike the empty-name case, so the user sees
                            // nothing and the screen stays open.
                            throwable.printStackTrace();
                            Log.e(TAG, throwable.getMessage() + "");
                        }
                    });
                } else {
                    new MyToast(mAct).showinfo("名字不能为空");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume overwrites whatever was typed before the screen was left.
        requestData();
    }

    private void requestData() {
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean userBean) throws Exception {

                // setText replaces the field's whole content with the fetched name.
                etName.setText(userBean.name);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }
}
