/*
 * Builds the main screen from ui_main and routes six clickable views through one onClick switch,
 * while setTabSelection swaps the home and zone containers. The home fragment is added only on a
 * fresh start. On each resume it checks the IM client for the current user and keeps the result in
 * the static mAvimClient; a local "logout" broadcast clears that client and goes back to tab 0.
 * Entering the zone and opening the consult chat both fetch the user record asynchronously and act
 * in the success callback, and a failure shows a toast.
 */
package com.telrinex.view.enter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.fragment.UserIndexFragment;
import com.telrinex.view.ask.HisAskActivity;
import com.telrinex.view.myCenter.MsgActivity;
import com.telrinex.view.myCenter.MyHealthRecordActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.functions.Consumer;

/**
 * The main screen: bottom tabs for the home page (tab 0), the member's zone (tab 1) and the shop.
 * It opens the logged-in user's IM client and keeps it in mAvimClient.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this Activity instance. This class sets it only when an open call
     * succeeds, and clears it on logout or when no user is logged in.
     */
    public static AVIMClient mAvimClient;

    private View mHome, mZone;
    /**
     * Indexed in the same order as the tab numbers passed to setTabSelection.
     */
    private TextView[] mTabs;
    private CommonTitleBarLayout mZoneTitle;
    /**
     * Kept in a field so the dialog's button listeners, which are created before the dialog
     * exists, can dismiss it when clicked.
     */
    private MDialog md;

    /**
     * Registered in onCreate and unregistered in onDestroy on the local broadcast manager, so it
     * hears only "logout" intents sent inside this app's process.
     */
    private final BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the client set to null, the next openIm call for a logged-in user opens a new
            // client instead of reusing the old one.
            mAvimClient = null;
            setTabSelection(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);
        mHome = $(R.id.mainHome);
        mZone = $(R.id.mainZone);
        mZoneTitle = $(R.id.zoneTitleBar);
        mTabs = new TextView[]{$(R.id.tabHome), $(R.id.tabZone), $(R.id.tabShop)};
        for (int id : new int[]{R.id.tabHome, R.id.tabZone, R.id.tabShop, R.id.zoneConsult, R.id.zoneHisAsk, R.id.zoneRecord}) {
            findViewById(id).setOnClickListener(this);
        }
        // After recreation the saved state already holds the home fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainHome, new UserIndexFragment()).commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, new IntentFilter("logout"));
        setTabSelection(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest launch intent, not the one that
        // created the Activity.
        setIntent(intent);
        setTabSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a user who logged in in another screen gets a
        // client here.
        openIm();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        super.onDestroy();
    }

    /** Opens the IM client of the logged-in user unless it is already open. */
    private void openIm() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            mAvimClient = null;
            return;
        }
        // The open client is reused only if its client id equals the current username. A different
        // logged-in user causes a new open.
        if (mAvimClient != null && user.getUsername().equals(mAvimClient.getClientId())) {
            return;
        }
        // The callback may arrive later. On error mAvimClient keeps its previous value, so the
        // next onResume tries again.
        LCChatKit.getInstance().open(user.getUsername(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    mAvimClient = client;
                }
            }
        });
    }

    public boolean isVIP() {
        return APIManager.getAPI(UserAPI.class).isVip();
    }

    /** 0 shows the home page, 1 the member's zone. */
    public void setTabSelection(int index) {
        mHome.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mZone.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < 2; i++) {
            mTabs[i].setTextColor(i == index ? Color.rgb(47, 169, 230) : Color.GRAY);
        }
        if (index == 1) {
            // Only the zone tab fetches the user record, to show the member's prefecture as the
            // zone title. The title keeps its old text when the group or the prefecture is
            // missing.
            APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                @Override
                public void accept(YjkUserBean bean) throws Exception {
                    if (bean.group != null && !TextUtils.isEmpty(bean.group.getPrefecture())) {
                        mZoneTitle.setTitle(bean.group.getPrefecture());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabHome:
                setTabSelection(0);
                break;
            case R.id.tabZone:
                enterZone();
                break;
            case R.id.tabShop:
                // The shop opens as its own Activity rather than as a tab, so the visible
                // container does not change.
                YouZanActivity.start(this);
                break;
            case R.id.zoneConsult:
                // The consult chat needs the consult conversation id from the user record. When
                // there is none, a toast is shown instead of opening MsgActivity.
                APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                    @Override
                    public void accept(YjkUserBean bean) throws Exception {
                        if (TextUtils.isEmpty(bean.consultConversationId)) {
                            new MyToast(mAct).showinfo("暂无咨询医生");
                        } else {
                            Intent intent = new Intent(MainActivity.this, MsgActivity.class);
                            intent.putExtra(LCIMConstants.CONVERSATION_ID, bean.consultConversationId);
                            startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new MyToast(mAct).showinfo("加载失败");
                    }
                });
                break;
            case R.id.zoneHisAsk:
                startActivity(new Intent(this, HisAskActivity.class));
                break;
            case R.id.zoneRecord:
                MyHealthRecordActivity.start(this);
                break;
            default:
                break;
        }
    }

    /** The zone is for members: others are asked to log in, or told so. */
    private void enterZone() {
        // A logged-out user gets a two-button dialog. The first button opens LoginActivity, and
        // both buttons dismiss the dialog through md.
        if (AVUser.getCurrentUser() == null) {
            md = CreateDialog.alertDialog(this, "您还未登录", "登录", "再看看", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    md.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                }
            });
            return;
        }
        // The zone opens only after the user record loads and isVIP holds. setTabSelection(1) then
        // fetches the record a second time to set the title.
        APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(YjkUserBean bean) throws Exception {
                if (isVIP()) {
                    setTabSelection(1);
                } else {
                    new MyToast(mAct).showinfo("仅会员可进入专区");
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
