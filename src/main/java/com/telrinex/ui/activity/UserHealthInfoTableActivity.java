package com.telrinex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.ralnolio.message_type.CustomMessage;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's health-information form, one UserHealthInfoTable row per _User (userObject).
 * Saving tells the doctor in the consult conversation.
 */
public class UserHealthInfoTableActivity extends BaseFragmentActivity {
    public static final String TABLE = "UserHealthInfoTable";
    /** Column and label of each field. */
    private static final String[][] FIELDS = {{"height", "身高(cm)"}, {"weight", "体重(kg)"}, {"bloodType", "血型"},
            {"allergyHistory", "过敏史"}, {"pastHistory", "既往病史"}, {"familyHistory", "家族病史"}};
    private final EditText[] edits = new EditText[FIELDS.length];
    private AVObject row;
    private MDialog waitDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserHealthInfoTableActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_health_info_table);
        LinearLayout form = $(R.id.llHealthInfo);
        for (int i = 0; i < FIELDS.length; i++) {
            TextView label = new TextView(this);
            label.setText(FIELDS[i][1]);
            label.setPadding(0, 24, 0, 0);
            form.addView(label);
            edits[i] = new EditText(this);
            edits[i].setTag(FIELDS[i][0]);
            form.addView(edits[i]);
        }
        CommonTitleBarLayout titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        AVQuery<AVObject> query = new AVQuery<>(TABLE);
        query.whereEqualTo("userObject", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && !list.isEmpty()) {
                    row = list.get(0);
                    for (int i = 0; i < FIELDS.length; i++) {
                        edits[i].setText(row.getString(FIELDS[i][0]));
                    }
                }
            }
        });
    }

    private void save() {
        if (row == null) {
            row = new AVObject(TABLE);
            row.put("userObject", AVUser.getCurrentUser());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            row.put(FIELDS[i][0], edits[i].getText().toString().trim());
        }
        waitDialog = CreateDialog.waitingDialog(this);
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                waitDialog.dismiss();
                if (e != null) {
                    new MyToast(mAct).showinfo("保存失败");
                    return;
                }
                new MyToast(mAct).showinfo("保存成功");
                notifyDoctor();
                finish();
            }
        });
    }

    /** Sends the doctor a CustomMessage (type 2, memberObjectId) in the consult conversation. */
    private void notifyDoctor() {
        final String userId = AVUser.getCurrentUser().getObjectId();
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(YjkUserBean bean) throws Exception {
                if (TextUtils.isEmpty(bean.consultConversationId) || LCChatKit.getInstance().getClient() == null) {
                    return;
                }
                CustomMessage message = new CustomMessage();
                Map<String, Object> attrs = new HashMap<>();
                attrs.put("type", 2);
                attrs.put("memberObjectId", userId);
                message.setAttrs(attrs);
                LCChatKit.getInstance().getClient().getConversation(bean.consultConversationId)
                        .sendMessage(message, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                            }
                        });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The table is saved; as with a failed send, the doctor is just not told.
            }
        });
    }
}
