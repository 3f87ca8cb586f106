/*
 * Personal center screen: onResume refreshes the avatar, name, level and card validity text from
 * getYjkUser(true). Every menu row and the header share one onClick switch. Some rows are gated on
 * isVip or isHoldCardPerson before navigating. Clear cache shows a confirm dialog, then a timed
 * waiting dialog. Logout clears the stored user, waits 500 ms, broadcasts "logout" locally, closes
 * any connected chat client, and detaches the user from this device's installation record. Only
 * then does it log out of AVUser and YouzanSDK and return to the login screen.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.common.Constant;
import com.health.app.common.widget.CommonSettingItemLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.ui.activity.UserHealthInfoTableActivity;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.WVActivity;
import com.youzan.sdk.YouzanSDK;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PersonalCenterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "PersonalCenterActivity";

    private RelativeLayout mHead;
    private SimpleDraweeView mHeadpic;
    private TextView name, level, tvValidityTime;

    /**
     * mDialog is the clear-cache confirm dialog; waitDialog is shared by clearCache and logout so
     * their delayed callbacks can dismiss it.
     */
    private MDialog mDialog;
    private MDialog waitDialog;

    private CommonSettingItemLayout itemAppointment;
    private CommonSettingItemLayout itemHealthInformationTable;
    private CommonSettingItemLayout itemFamilyMember;
    private CommonSettingItemLayout itemUserManual;
    private CommonSettingItemLayout itemClearCache;
    private CommonSettingItemLayout itemUpdatePwd;
    private CommonSettingItemLayout itemLogout;

    /**
     * Launch helper; the activity needs no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume lets edits made on the details or password screens show when the
        // user returns.
        updateInfo();//更新信息
    }

    private void initViews() {
        name = (TextView) findViewById(R.id.name);
        level = (TextView) findViewById(R.id.level);
        tvValidityTime = (TextView) findViewById(R.id.tvValidityTime);
        mHead = (RelativeLayout) findViewById(R.id.head);
        mHead.setOnClickListener(this);
        mHeadpic = (SimpleDraweeView) findViewById(R.id.headpic);

        itemAppointment = (CommonSettingItemLayout) findViewById(R.id.itemAppointment);
        itemAppointment.setOnClickListener(this);
        itemHealthInformationTable = (CommonSettingItemLayout) findViewById(R.id.itemHealthInformationTable);
        itemHealthInformationTable.setOnClickListener(this);
        itemFamilyMember = (CommonSettingItemLayout) findViewById(R.id.itemFamilyMember);
        itemFamilyMember.setOnClickListener(this);
        itemUserManual = (CommonSettingItemLayout) findViewById(R.id.itemUserManual);
        itemUserManual.setOnClickListener(this);
        itemClearCache = (CommonSettingItemLayout) findViewById(R.id.itemClearCache);
        itemClearCache.setOnClickListener(this);
        itemLogout = (CommonSettingItemLayout) findViewById(R.id.itemLogout);
        itemLogout.setOnClickListener(this);
        itemUpdatePwd = (CommonSettingItemLayout) findViewById(R.id.itemUpdatePwd);
        itemUpdatePwd.setOnClickListener(this);
    }

    private void updateInfo() {

        APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean yjkUser) throws Exception {
                Log.d(TAG, "accept() called with: yjkUser = [" + yjkUser + "]");
                // A null or empty user bean leaves all header fields as they were.
                if (yjkUser != null && !yjkUser.isNull()) {
                    mHeadpic.setImageURI(yjkUser.avatarPic);
                    name.setText(yjkUser.name);
                    // An empty level shows blank text rather than passing it to the VIP name
                    // lookup.
                    level.setText(TextUtils.isEmpty(yjkUser.level) ? "" : Constant.VIP.getVipName(yjkUser.level));
                    if (yjkUser.startValidity != null && yjkUser.endValidity != null) {
                        // Both dates are formatted as yyyy/MM/dd in the default locale and joined
                        // by a hyphen; if either is missing the text is cleared.
                        tvValidityTime.setText("会员卡有效期" + new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(yjkUser.startValidity) + "-" + new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(yjkUser.endValidity));
                    } else {
                        tvValidityTime.setText("");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // A failed load also leaves the previously shown values in place.
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head:
                PersonalDetailsActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.itemAppointment:
                // isVip is read synchronously, from whatever UserAPI already holds.
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    MyAppointmentActivity.start(mAct);
                } else {
                    new MyToast(mAct).showinfo("仅会员可查看");
                }
                break;
            case R.id.itemFamilyMember:
                // Both checks must pass; the early return ends onClick just as a break would.
                if (!APIManager.getAPI(UserAPI.class).isVip() || !APIManager.getAPI(UserAPI.class).isHoldCardPerson()) {
                    new MyToast(mAct).showinfo("仅会员卡持卡人可看家庭成员（机构卡没有家庭成员）");
                    return;
                }
                FamilyMemberActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.itemHealthInformationTable:
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    // The fetched bean is not used; a successful fetch only gates opening the
                    // table, and a failure shows a toast and stays here.
                    APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                        @Override
                        public void accept(YjkUserBean yjkUserBean) throws Exception {
                            UserHealthInfoTableActivity.start(mAct);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            new MyToast(mAct).showinfo("加载失败");
                        }
                    });
                } else {
                    new MyToast(mAct).showinfo("仅会员可填写");
                }

                break;
            case R.id.itemUserManual:
                // Opens the user manual page in WVActivity.
                Intent intent = new Intent(this, WVActivity.class);
                intent.putExtra("url", "http://health-app.example/user-instruction");
                startActivity(intent);
                break;
            case R.id.itemClearCache:
                clearCache();
                break;
            case R.id.itemUpdatePwd:
                UpdatePwdActivity.start(PersonalCenterActivity.this);
                break;
            case R.id.itemLogout:
                logout();
                break;
            default:
                break;

        }

    }


    /**
     * Both dialog buttons dismiss mDialog; only the confirm button goes on to the waiting step.
     */
    private void clearCache() {
        mDialog = CreateDialog.alertDialog(PersonalCenterActivity.this, "确定清除缓存？", "确定",
                "取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        waitDialog = CreateDialog.waitingDialog(PersonalCenterActivity.this);

                        // The only work done is a System.gc request, after which the waiting
                        // dialog closes 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                System.gc();
                                waitDialog.dismiss();
                            }
                        }, 1000);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
    }

    private void logout() {
        // The waiting dialog stays up until the final save callback dismisses it, on every branch.
        waitDialog = CreateDialog.waitingDialog(PersonalCenterActivity.this);
        APIManager.getAPI(UserAPI.class).clearUser();

        // The remaining steps run 500 ms after clearUser on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Listeners registered for the "logout" action with LocalBroadcastManager receive
                // this before any network step starts.
                LocalBroadcastManager.getInstance(PersonalCenterActivity.this).sendBroadcast(new Intent("logout"));
                // Each link is checked because the chat kit, its client, or the client id may be
                // absent; only a client with an id is closed first.
                if (LCChatKit.getInstance() != null && LCChatKit.getInstance().getClient() != null && LCChatKit.getInstance().getClient().getClientId() != null) {
                    LCChatKit.getInstance().close(new AVIMClientCallback() {
                        @Override
                        public void done(AVIMClient client, AVIMException e) {
                            // Looks up this device's installation row by its installationId and
                            // uses only the first match.
                            AVQuery<AVObject> query = new AVQuery<>("_Installation");
                            query.whereEqualTo("installationId",
                                    AVInstallation.getCurrentInstallation().getInstallationId());
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> installations, AVException findError) {
                                    SaveCallback loggedOut = new SaveCallback() {

                                        @Override
                                        public void done(AVException e) {

                                            // The local logout steps run in the save callback
                                            // whatever e holds, so they also run when the save
                                            // failed, and at once when the query fails or finds
                                            // no installation.
                                            waitDialog.dismiss();
                                            // 将用户对象置空
                                            AVUser.logOut();
                                            // The static user object is cleared so later screens
                                            // do not read the logged-out user.
                                            MApplication.mAvObject_userinfo = null;
                                            YouzanSDK.userLogout(PersonalCenterActivity.this);

                                            Intent intent = new Intent(
                                                    PersonalCenterActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);

                                            // finish runs right after starting the login screen,
                                            // so back does not return to this screen.
                                            finish();
                                        }
                                    };
                                    // Removing the "user" field and saving detaches the account
                                    // from this device's installation row; the local steps then
                                    // run in the save callback.
                                    if (findError == null && !installations.isEmpty()) {
                                        installations.get(0).remove("user");
                                        installations.get(0).saveInBackground(loggedOut);
                                    } else {
                                        // Calling done directly runs the local logout at once with
                                        // the query error, which is null when no row was found.
                                        loggedOut.done(findError);
                                    }
                                }

                            });
                        }
                    });
                } else {
                    // Same installation cleanup as the chat branch, used when there is no
                    // connected chat client to close.
                    AVQuery<AVObject> query = new AVQuery<>("_Installation");
                    query.whereEqualTo("installationId",
                            AVInstallation.getCurrentInstallation().getInstallationId());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> installations, AVException findError) {
                            SaveCallback loggedOut = new SaveCallback() {

                                @Override
                                public void done(AVException e) {

                                    // Same local logout steps and ordering as the chat branch,
                                    // reached on save success, save failure, query failure or an
                                    // empty result.
                                    waitDialog.dismiss();
                                    // 将用户对象置空
                                    AVUser.logOut();
                                    MApplication.mAvObject_userinfo = null;
                                    YouzanSDK.userLogout(PersonalCenterActivity.this);

                                    Intent intent = new Intent(
                                            PersonalCenterActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);

                                    // Ends this screen once the login screen is launched.
                                    finish();
                                }
                            };
                            if (findError == null && !installations.isEmpty()) {
                                installations.get(0).remove("user");
                                installations.get(0).saveInBackground(loggedOut);
                            } else {
                                loggedOut.done(findError);
                            }
                        }

                    });
                }
            }
        }, 500);
    }
}
