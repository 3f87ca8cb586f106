/*
 * Shows the signed-in user's profile and lets the user change the avatar or open editors for the
 * basic fields. Each onResume calls requestData, which fetches the user bean and fills every item
 * row, putting "无" in place of blank values, so edits made in the Update screens appear on return.
 * Tapping a base-info row is blocked with a toast when UserAPI reports a VIP, and otherwise opens
 * the matching Update activity. Tapping the avatar opens the album picker under PIC_SELECT;
 * onActivityResult passes the first chosen path to setFileData, which uploads it and shows the
 * local file once the upload yields a bean.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.common.Constant;
import com.health.app.common.widget.CommonPersonalDetailItemLayout;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.yanzhenjie.album.Album;
import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 个人信息界面
 */
public class PersonalDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Paths returned by the album picker; only the first entry is uploaded.
     */
    ArrayList<String> mImageList;
    /**
     * Request code shared by chooseAvatar and onActivityResult to recognise the picker's result.
     */
    public static final int PIC_SELECT = 10000;

    /**
     * Opens this screen from any Context with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalDetailsActivity.class));
    }

    /**
     * These views are bound in initView, which onCreate runs before the first onResume, so
     * requestData and onClick can use them.
     */
    private CommonTitleBarLayout titleBar;
    private SimpleDraweeView headPic;
    /**
     * Shows the membership period, or "无" when either end date is missing.
     */
    private CommonPersonalDetailItemLayout itemValidity;

    private CommonPersonalDetailItemLayout itemLevel;
    private CommonPersonalDetailItemLayout itemNumber;
    private CommonPersonalDetailItemLayout itemLoginAccount;
    private CommonPersonalDetailItemLayout itemRelation;
    private CommonPersonalDetailItemLayout itemPrefecture;

    /**
     * The four base rows are the only item rows given click listeners; the other rows are
     * display-only.
     */
    private CommonPersonalDetailItemLayout itemBaseGender;
    private CommonPersonalDetailItemLayout itemBaseMaritalStatus;
    private CommonPersonalDetailItemLayout itemBaseName;
    private CommonPersonalDetailItemLayout itemBaseIdCardNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        initView();
    }

    /**
     * Refetching on every resume is what refreshes the rows after an Update activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * Subscribes to getYjkUser(true) and fills the rows on emission; a null bean, or one whose
     * isNull() is true, leaves the rows as they were, and an error only shows a "加载失败" toast.
     */
    private void requestData() {
        APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                if (yjkUserBean != null && !yjkUserBean.isNull()) {
                    headPic.setImageURI(yjkUserBean.avatarPic);
                    // The level code is shown through Constant.VIP.getVipName rather than as the
                    // raw value.
                    itemLevel.setValue(TextUtils.isEmpty(yjkUserBean.level) ? "无" : Constant.VIP.getVipName(yjkUserBean.level));
                    itemNumber.setValue(TextUtils.isEmpty(yjkUserBean.memberCardNum) ? "无" : yjkUserBean.memberCardNum);
                    itemLoginAccount.setValue(TextUtils.isEmpty(yjkUserBean.loginAccount) ? "无" : yjkUserBean.loginAccount);
                    // Both dates must be present; each is formatted as a four-digit year, month
                    // and day separated by slashes, and the two are joined with a hyphen.
                    if (yjkUserBean.startValidity != null && yjkUserBean.endValidity != null) {
                        itemValidity.setValue(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(yjkUserBean.startValidity)
                                + "-" + new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(yjkUserBean.endValidity));
                    } else {
                        itemValidity.setValue("无");
                    }
                    // Reads the prefecture through the bean's group object, unlike the other rows,
                    // which read bean fields directly.
                    itemPrefecture.setValue(TextUtils.isEmpty(yjkUserBean.group.getPrefecture()) ? "无" : yjkUserBean.group.getPrefecture());

                    itemBaseGender.setValue(TextUtils.isEmpty(yjkUserBean.sex) ? "无" : yjkUserBean.sex);
                    itemBaseMaritalStatus.setValue(TextUtils.isEmpty(yjkUserBean.married) ? "无" : yjkUserBean.married);
                    itemBaseName.setValue(TextUtils.isEmpty(yjkUserBean.name) ? "无" : yjkUserBean.name);
                    itemRelation.setValue(TextUtils.isEmpty(yjkUserBean.relation) ? "无" : yjkUserBean.relation);
                    itemBaseIdCardNum.setValue(TextUtils.isEmpty(yjkUserBean.idCardNum) ? "无" : yjkUserBean.idCardNum);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(mAct).showinfo("加载失败");
            }
        });
    }

    /**
     * Binds the views and registers this activity as click listener for the avatar and the four
     * base-info rows; onClick dispatches on the view id.
     */
    private void initView() {
        titleBar = $(R.id.titleBar);
        headPic = $(R.id.headPic);
        headPic.setOnClickListener(this);

        itemLevel = $(R.id.itemLevel);
        itemNumber = $(R.id.itemNumber);
        itemLoginAccount = $(R.id.itemLoginAccount);
        itemRelation = $(R.id.itemRelation);
        itemPrefecture = $(R.id.itemPrefecture);
        itemValidity = $(R.id.itemValidity);

        itemBaseName = $(R.id.itemBaseName);
        itemBaseName.setOnClickListener(this);
        itemBaseGender = $(R.id.itemBaseGender);
        itemBaseGender.setOnClickListener(this);
        itemBaseMaritalStatus = $(R.id.itemBaseMaritalStatus);
        itemBaseMaritalStatus.setOnClickListener(this);
        itemBaseIdCardNum = $(R.id.itemBaseIdCardNum);
        itemBaseIdCardNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each base-info case repeats the same VIP check, so VIP members see "不得更改基础信息" and no
        // editor opens; other users go to the editor, and onResume reloads the rows when they come
        // back.
        switch (v.getId()) {
            case R.id.headPic:
                chooseAvatar();
                break;
            case R.id.itemBaseName:
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    new MyToast(mAct).showinfo("不得更改基础信息");
                } else {
                    UpdateNameActivity.start(this);
                }
                break;
            case R.id.itemBaseGender:
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    new MyToast(mAct).showinfo("不得更改基础信息");
                } else {
                    UpdateGenderActivity.start(this);
                }
                break;
            case R.id.itemBaseMaritalStatus:
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    new MyToast(mAct).showinfo("不得更改基础信息");
                } else {
                    UpdateMaritalStatusActivity.start(this);
                }
                break;
            case R.id.itemBaseIdCardNum:
                if (APIManager.getAPI(UserAPI.class).isVip()) {
                    new MyToast(mAct).showinfo("不得更改基础信息");
                } else {
                    UpdateIDCardNumberActivity.start(this);
                }
                break;
        }
    }

    /**
     * 选择头像
     */
    private void chooseAvatar() {
        // Configures the album picker for a single image in a three-column grid with the camera
        // entry enabled, returning its result under PIC_SELECT.
        Album.album(this)
                .requestCode(PIC_SELECT)
                .title("选择头像")
                .selectCount(1)
                .columnCount(3)
                .camera(true)
                .start();
    }

    /**
     * Results for other request codes are ignored. On RESULT_OK an empty list is reported as a
     * failed pick, and result codes other than RESULT_OK and RESULT_CANCELED produce no feedback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PIC_SELECT) {
            if (resultCode == RESULT_OK) {
                mImageList = Album.parseResult(data);
                if (mImageList.size() == 0) {
                    new MyToast(this).showinfo("图片选取失败");
                } else {
                    setFileData(mImageList.get(0));
                }
            } else if (resultCode == RESULT_CANCELED) {
                new MyToast(this).showinfo("选取取消");
            }
        }
    }

    /**
     * Wait dialog created by setFileData and dismissed in both upload callbacks.
     */
    private MDialog waitDialog;

    /**
     * Uploads the picked file path through uploadAvatar. On a non-null bean the avatar view is set
     * from the local file URI rather than from a remote URL; a null bean or an error shows "保存失败".
     * Both paths dismiss waitDialog.
     */
    private void setFileData(final String data) {
        waitDialog = CreateDialog.waitingDialog(this);
        APIManager.getAPI(UserAPI.class).uploadAvatar(data).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(@NonNull YjkUserBean yjkUserBean) throws Exception {
                if (yjkUserBean == null) {
                    new MyToast(PersonalDetailsActivity.this).showinfo("保存失败");
                } else {
                    new MyToast(PersonalDetailsActivity.this).showinfo("保存成功");
                    headPic.setImageURI(Uri.fromFile(new File(data)));
                }
                CreateDialog.dismiss(PersonalDetailsActivity.this, waitDialog);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                new MyToast(PersonalDetailsActivity.this).showinfo("保存失败");
                CreateDialog.dismiss(PersonalDetailsActivity.this, waitDialog);
            }
        });

    }
}
