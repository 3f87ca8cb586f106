/*
 * Shows a single health record passed as a Serializable extra and offers deletion through the
 * title bar action. start packs the record under PARAM_DATA, and onCreate reads it back before
 * initViews, because initViews hands its picture URLs to the image grid and showData reads its
 * fields on each onResume. Deleting asks for confirmation and closes the screen after the request
 * emits.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;

import me.iwf.photopicker.widget.MultiPickResultView;

/**
 * Describe：健康档案查看界面
 */
public class RecordInfoActivity extends BaseFragmentActivity {
    /**
     * Extra key written by start and read in onCreate; both sides must use this same key.
     */
    private static final String PARAM_DATA = "paramData";

    /**
     * Callers need to pass a non-null record, since initViews and showData read its fields
     * directly.
     */
    public static void start(Context context, HealthRecordBean healthRecord) {
        Intent starter = new Intent(context, RecordInfoActivity.class);
        starter.putExtra(PARAM_DATA, healthRecord);
        context.startActivity(starter);
    }

    private TextView tvDocTitle;
    private TextView tvDocType;
    private TextView tvOffice;
    private TextView tvDocDescribe;
    private TextView tvDate;
    private CommonTitleBarLayout titleBar;
    private View vActionFlag;
    private HealthRecordBean mHealthRecord;
    /**
     * Picture grid filled from the record's picUrls in initViews.
     */
    MultiPickResultView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_info);
        mHealthRecord = (HealthRecordBean) getIntent().getSerializableExtra(PARAM_DATA);
        initViews();
    }

    private void initViews() {
        tvDocTitle = $(R.id.tvDocTitle);
        tvDocType = $(R.id.tvDocType);
        tvOffice = $(R.id.tvOffice);
        tvDocDescribe = $(R.id.tvDocDescribe);
        tvDate = $(R.id.tvDate);
        titleBar = $(R.id.titleBar);
        vActionFlag = $(R.id.vActionFlag);
        recycler_view = $(R.id.recycler_view);

        // The title bar's action button triggers deletion of the record.
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteThis();
            }
        });
        // This must come after mHealthRecord is read in onCreate, because it passes the record's
        // picUrls.
        recycler_view.init(mAct, 2, mHealthRecord.picUrls);
    }

    private void editThis() {
    }

    /**
     * Asks for confirmation first. On "删除" it shows a wait dialog, deletes by objectId, then
     * dismisses it, shows a toast and closes the screen once the request emits; on a failure it
     * dismisses it, tells the user and stays open.
     */
    private void deleteThis() {
        new android.support.v7.app.AlertDialog.Builder(mAct).setMessage("是否删除此健康档案")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final MDialog waitDialog = CreateDialog.waitingDialog(mAct);
                        waitDialog.show();
                        // Deletes by the record's objectId; the success consumer ignores the
                        // Boolean value, so any emission is treated as success.
                        APIManager.getAPI(HealthRecordAPI.class).deleteHealthRecord(mHealthRecord.objectId).subscribe(
                                new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        waitDialog.dismiss();
                                        new MyToast(mAct).showinfo("删除成功");
                                        finish();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        waitDialog.dismiss();
                                        new MyToast(mAct).showinfo("删除失败");
                                    }
                                });
                        // Closes the confirmation dialog right after subscribing, without waiting
                        // for the request to finish.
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

    @Override
    protected void onResume() {
        super.onResume();
        showData();
    }

    /**
     * Runs on every resume with the same record from the intent, so the fields show what was
     * passed in, not a fresh fetch; the date uses a hyphenated year-month-day pattern.
     */
    private void showData() {
        tvDocTitle.setText(mHealthRecord.title);
        tvDocType.setText(mHealthRecord.type);
        tvOffice.setText(mHealthRecord.department);
        tvDocDescribe.setText(mHealthRecord.describe);
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mHealthRecord.date));
    }
}
