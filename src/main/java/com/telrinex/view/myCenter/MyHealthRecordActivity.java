/*
 * Lists the signed-in user's health records: each time the screen resumes, requestData fetches the
 * user bean, resets the shared data list to hold just that user, then fetches every record and
 * appends a heading string and the records. The adapter is built once over that same data list, so
 * every change only shows after notifyDataSetChanged. searchData keeps its own copy of the loaded
 * records, which the title bar action hands to the search screen. The add button opens
 * AddRecordInfoActivity only for a logged-in user whose validity check passes. A user within the
 * seven-day window sees a notice dialog first. An expired user gets only a dismissable dialog.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.health.app.common.preference.AppPreference;
import com.health.app.common.preference.PreferencesManager;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.activity.SearchMyHealthRecordActivity;
import com.telrinex.ui.adapter.MyHealthRecordAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class MyHealthRecordActivity extends BaseFragmentActivity {
    private static final String TAG = "MyHealthRecordActivity";
    private RecyclerView recyclerView;
    private MyHealthRecordAdapter adapter;
    /**
     * Mixed-type rows shared with the adapter: the user bean at index 0, then a heading string,
     * then each HealthRecordBean.
     */
    ArrayList<Object> data = new ArrayList<>();
    private View vAddRecord;
    private CommonTitleBarLayout titleBar;

    /**
     * Copy of the last loaded record list, kept apart from data so the search screen gets records
     * only; empty until the first load succeeds.
     */
    private ArrayList<HealthRecordBean> searchData=new ArrayList<HealthRecordBean>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyHealthRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_health_record);
        initView();
    }

    private void initView() {
        recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MyHealthRecordAdapter(data);
        recyclerView.setAdapter(adapter);
        vAddRecord = $(R.id.vAddRecord);
        vAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null current user means no session, so the else branch sends the user to the
                // login screen instead.
                if (AVUser.getCurrentUser() != null) {
                    // The user bean arrives asynchronously; a failed fetch only shows the
                    // load-failure toast and opens nothing.
                    APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                        @Override
                        public void accept(YjkUserBean yjkUserBean) throws Exception {
                            // Three outcomes: valid and in the seven-day window shows a notice
                            // then opens the add screen, valid otherwise opens it directly, and
                            // invalid shows a dialog that opens nothing.
                            if (yjkUserBean.isInValidTime()) {
                                if (yjkUserBean.isInValidSevenDayTime()){
                                    // The preference holds the account the seven-day notice was
                                    // last recorded for; it is rewritten only when the account
                                    // differs, and the dialog below is shown either way.
                                    String localAccount = PreferencesManager.getPreference(AppPreference.class).getIsShowSevenInvalidTime();
                                    if (!yjkUserBean.loginAccount.equals(localAccount)) {
                                        PreferencesManager.getPreference(AppPreference.class).setIsShowSevenInvalidTime(yjkUserBean.loginAccount);
                                    }
                                    // The dialog button both dismisses and opens the add screen,
                                    // so the user still reaches it after reading the notice.
                                    CreateDialog.sevenContinuationCard(MyHealthRecordActivity.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MyHealthRecordActivity.this, AddRecordInfoActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }else{
                                    Intent intent = new Intent(MyHealthRecordActivity.this, AddRecordInfoActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                // Same account bookkeeping as the seven-day case, but under the
                                // separate expired-card preference key.
                                String localAccount = PreferencesManager.getPreference(AppPreference.class).getIsShowInvalidTime();

                                if (!yjkUserBean.loginAccount.equals(localAccount)) {
                                    PreferencesManager.getPreference(AppPreference.class).setIsShowInvalidTime(yjkUserBean.loginAccount);

                                }
                                // This dialog's button only dismisses, so an expired user never
                                // reaches the add screen from here.
                                CreateDialog.continuationCard(MyHealthRecordActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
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
                } else {
                    Intent intent = new Intent(MyHealthRecordActivity.this, LoginActivity.class);
                    // Flags the login screen with isShop, as the other entry points to it here do
                    // not.
                    intent.putExtra("isShop", true);
                    startActivity(intent);
                }
            }
        });

        titleBar = $(R.id.titleBar);
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever searchData holds at tap time, which is empty if records have not
                // loaded or the last load failed.
                SearchMyHealthRecordActivity.start(MyHealthRecordActivity.this,searchData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes records added in AddRecordInfoActivity appear when the
        // user comes back.
        requestData();
    }

    private void requestData() {

        // The records request starts only after the user bean arrives, and a failure at either
        // step reaches the same error consumer.
        APIManager.getAPI(UserAPI.class)
                .getYjkUser(false)
                .flatMap(new Function<YjkUserBean, ObservableSource<ArrayList<HealthRecordBean>>>() {

                    @Override
                    public ObservableSource<ArrayList<HealthRecordBean>> apply(final YjkUserBean user) throws Exception {
                        if (data == null) {
                            data = new ArrayList<>();
                        } else {
                            // The list holds only the user row until records arrive. The adapter
                            // is told at once, so it never binds rows the list no longer has.
                            data.clear();
                        }
                        // The user row goes first, so the header row is always at index 0 while
                        // records load.
                        data.add(user);
                        adapter.notifyDataSetChanged();
                        // The inner observable's emission is what the subscribe consumer below
                        // receives.
                        return APIManager.getAPI(HealthRecordAPI.class).getAllHealthRecord();
                    }
                })
                .subscribe(new Consumer<ArrayList<HealthRecordBean>>() {
                    @Override
                    public void accept(ArrayList<HealthRecordBean> healthRecordBeanArrayList) throws Exception {
                        // Clearing before addAll keeps repeated resumes from piling up duplicate
                        // records.
                        if(searchData==null){
                            searchData=new ArrayList<>();
                        }else{
                            searchData.clear();
                        }
                        searchData.addAll(healthRecordBeanArrayList);
                        // With three records, data ends as five rows: user, heading, then the
                        // three records.
                        data.add("医疗档案");
                        data.addAll(healthRecordBeanArrayList);
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new MyToast(mAct).showinfo("加载失败");
                    }
                });
    }

}
