/*
 * Lets the user create a health record from a title, a record type, a department, a description
 * and picked photos, and submit it through HealthRecordAPI. The title bar's action button calls
 * submit, which checks the inputs and hands them to saveDoc. The back button asks for confirmation
 * before closing the screen. The department comes back from DepartmentActivity through
 * onActivityResult, and the type comes from RecordTypeDialog. Both are shown in TextViews, and
 * submit reads their text from there. After a successful save, a CustomMessage pointing at the new
 * record is sent to the user's consultation conversation.
 */
package com.telrinex.view.myCenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.RecordTypeDialog;
import com.ralnolio.message_type.CustomMessage;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.widget.MultiPickResultView;

public class AddRecordInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CommonTitleBarLayout titleBar;
    private AppCompatEditText etDocTitle;
    private View rlOffice;
    private View rlDocType;
    private TextView tvDocType;
    private TextView tvOffice;
    private AppCompatEditText etDocDescribe;
    private MultiPickResultView recyclerView;
    private List<String> picurls;
    private MDialog waitDialog;
    /**
     * The department object last returned by DepartmentActivity, or null before the first pick. It
     * is sent back as the "mdep" extra so the picker receives the current choice.
     */
    private AVObject mDep;
    /**
     * Built once in initViews and shown again on each tap of rlDocType, so both button listeners
     * stay attached.
     */
    private RecordTypeDialog recordTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record_info);
        initViews();

    }

    private void initViews() {
        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls finish(), which discards all entered data without saving.
                // Cancelling only closes the prompt.
                new AlertDialog.Builder(mAct)
                        .setMessage("档案未提交是否返回")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        etDocTitle = $(R.id.etDocTitle);
        rlOffice = $(R.id.rlOffice);
        rlOffice.setOnClickListener(this);
        tvOffice = $(R.id.tvOffice);
        rlDocType = $(R.id.rlDocType);
        rlDocType.setOnClickListener(this);
        etDocDescribe = $(R.id.etDocDescribe);
        picurls = new ArrayList<>();
        recyclerView = (MultiPickResultView) findViewById(R.id.recycler_view);
        // In select mode the view launches its own photo picker, and the picked images come back
        // through onActivityResult under RESULT_OK.
        recyclerView.init(this, MultiPickResultView.ACTION_SELECT, null);
        tvDocType = $(R.id.tvDocType);

        recordTypeDialog = new RecordTypeDialog(AddRecordInfoActivity.this);
        // Each button writes a fixed label into tvDocType and closes the dialog. submit reads that
        // label back, so the text shown is exactly the type that is saved.
        recordTypeDialog.setPaperListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDocType.setText("纸质报告");
                recordTypeDialog.dismiss();
            }
        });
        recordTypeDialog.setCartridgeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDocType.setText("胶片");
                recordTypeDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlOffice:
                Intent intent = new Intent(this, DepartmentActivity.class);
                intent.putExtra("mdep", mDep);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.open_in, R.anim.open_out);
                break;
            case R.id.rlDocType:
                recordTypeDialog.show();
                break;
        }
    }

    // 提交并检查档案信息
    private void submit() {
        // Only the title and the description are required. An empty one shows a toast and returns
        // before any network call. The type and the department may be empty.
        String title = etDocTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            new MyToast(this).showinfo("请输入档案标题");
            return;
        }
        String docType = tvDocType.getText().toString();
        if (TextUtils.isEmpty(docType))
            docType = "";
        String describe = etDocDescribe.getText().toString();
        if (TextUtils.isEmpty(describe)) {
            new MyToast(this).showinfo("请输入档案描述");
            return;
        }
        // The photos are copied into a new ArrayList because saveDoc and the API take an
        // ArrayList.
        ArrayList<String> photos = new ArrayList<>();
        photos.addAll(recyclerView.getPhotos());
        // The department argument receives the department text shown on screen, not a field read
        // from mDep.
        saveDoc(title, docType, photos, describe, tvOffice.getText().toString());
    }

    /**
     * Shows a waiting dialog and saves the record. On success it tells the user, posts a message
     * to their consultation conversation and closes the screen; on a failure it tells the user and
     * stays open.
     */
    private void saveDoc(String title, String docType, ArrayList<String> photos, String describe, String department) {
        // Kept in a field so that both the success callback and the failure callback can dismiss
        // the same dialog.
        waitDialog = CreateDialog.waitingDialog(this);
        waitDialog.show();
        APIManager.getAPI(HealthRecordAPI.class).save(title, docType, photos, describe, department)
                .subscribe(new Consumer<HealthRecordBean>() {
                    @Override
                    public void accept(final HealthRecordBean record) throws Exception {
                        new MyToast(mAct).showinfo("提交成功");
                        // The user lookup is only started here. The dialog is dismissed and the
                        // activity finished on the next lines without waiting for the lookup or
                        // for the message send to complete.
                        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                            @Override
                            public void accept(YjkUserBean bean) throws Exception {
                                // The conversation is looked up by the consultation id stored on
                                // the user record.
                                AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(bean.consultConversationId);
                                CustomMessage csm = new CustomMessage();
                                Map<String, Object> attrs = new HashMap<>();
                                // The attributes carry type 1 and the saved record's objectId, so
                                // the receiving side can open the record that was just created.
                                attrs.put("type", 1);
                                attrs.put("documentObjectId", record.objectId);
                                csm.setAttrs(attrs);
                                // The send result is ignored, so the user is not told if the
                                // message fails. The record itself is already saved at this point.
                                conversation.sendMessage(csm, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {

                                    }
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                new MyToast(mAct).showinfo("加载失败");
                            }
                        });
                        waitDialog.dismiss();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a save failure the entered data stays on screen, so the user can
                        // submit again.
                        waitDialog.dismiss();
                        new MyToast(mAct).showinfo("保存失败");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                //图片选取
                recyclerView.onActivityResult(requestCode, resultCode, data);
                break;
            case 100:
                // For code 100 the intent must carry a "mdep" object. Its "name" field becomes the
                // department text that submit sends.
                mDep = data.getParcelableExtra("mdep");
                tvOffice.setText(mDep.getString("name"));
                break;
        }
    }
}
