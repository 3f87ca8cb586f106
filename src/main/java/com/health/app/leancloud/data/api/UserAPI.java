/*
 * Declares the current user's profile operations: loading the user with an optional refresh,
 * listing family members, updating name, gender, marital status, phone and ID number, changing the
 * avatar from a file path, and looking up a user by userInformationId. The card-holder, VIP and
 * validity checks and clearUser are synchronous. Every other method returns an Observable, and
 * each update yields the resulting YjkUserBean.
 */
package com.health.app.leancloud.data.api;

import android.support.annotation.NonNull;

import com.health.app.leancloud.data.bean.FamilyMember;
import com.health.app.leancloud.data.bean.YjkUserBean;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface UserAPI {
    /**
     * 获取用户信息
     *
     * @param refresh 是否需要刷新数据
     */
    Observable<YjkUserBean> getYjkUser(boolean refresh);

    /**
     * 获取持卡人/成员信息
     * 获取成员信息
     */
    Observable<ArrayList<FamilyMember>> getFamilyMember();

    /**
     * 是否真的是持卡人
     */
    boolean isHoldCardPerson();

    /**
     * 是否是VIP
     */
    boolean isVip();

    /**
     * 更新姓名
     */
    Observable<YjkUserBean> updateBaseName(String trim);

    /**
     * 更新性别
     */
    Observable<YjkUserBean> updateBaseGender(String item);

    /**
     * 更新婚姻状况
     */
    Observable<YjkUserBean> updateBaseMarital(String item);

    /**
     * 更新手机号码
     */
    Observable<YjkUserBean> updateBasePhoneNum(String trim);

    /**
     * 更新身份证号码
     */
    Observable<YjkUserBean> updateBaseIdCard(String trim);

    /**
     * 通过userInformationId查询_User表
     */
    Observable<YjkUserBean> findUserByUserInformationId(String userInformationId);

    /**
     * 清除用户信息
     */
    void clearUser();

    /**
     * 判断权限是否在有效期
     */
    boolean isInValidTime();

    /**
     * 更改头像
     */
    Observable<YjkUserBean> uploadAvatar(@NonNull String filePath);
}
