/*
 * Implements appointment submit and cancel against the LeanCloud Order and Members tables. Both
 * methods first load the current user with a forced refresh, then run blocking queries and saves
 * inside Observable.create on the io scheduler and deliver on the Android main thread. Submitting
 * creates an Order row and moves booking counters on the card holder's information object and on
 * the patient member. For levels VIP1, VIP2, VIP3 and VIP5, one use is taken from leftOrderCount
 * and the pending and history counts rise by one; VIP4 only raises the pending and history counts.
 * Cancelling applies the exact reverse of these changes.
 */
package com.health.app.leancloud.data.api.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVSaveOption;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields; every call builds a fresh chain, so one instance can serve all callers.
 */
public class AppointmentAPIImpl implements AppointmentAPI {

    /**
     * Marks the given order cancelled, gives its use back to the counters, and emits the order
     * re-read from the Order table. The order must already be saved and carry a patient pointer,
     * because the member counters come from a fresh Members fetch of that patient.
     */
    @Override
    public Observable<AVObject> cancel(final AVObject mOrderObj) {
        //获取当前用户信息
        return APIManager.getAPI(UserAPI.class).getYjkUser(true).flatMap(new Function<YjkUserBean, Observable<AVObject>>() {
            @Override
            public Observable<AVObject> apply(final YjkUserBean yjkUserBean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AVObject>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AVObject> emitter) throws Exception {
                        // Levels outside VIP1 to VIP5, including null, change no counters, yet
                        // both objects are still saved and the order is still cancelled.
                        String userLevel = yjkUserBean.level;

                        AVObject mainUserInformation = yjkUserBean._ref__mainUser_userInformation;
                        // 订单的就诊人，不一定是当前登录的成员
                        AVObject memberInformation = new AVQuery<>("Members").get(mOrderObj.getAVObject("patient").getObjectId());

                        //持卡人的卡剩余次数
                        int mainLeftOrderCount = mainUserInformation.getInt("leftOrderCount");
                        //持卡人的已预约未执行次数
                        int mainHasOrderCount = mainUserInformation.getInt("hasOrderCount");
                        //持卡人的历史预约次数
                        int mainHistoryOrderCount = mainUserInformation.getInt("historyOrderCount");

                        //当前就诊人的卡剩余次数
                        int currentLeftOrderCount = memberInformation.getInt("leftOrderCount");
                        //当前就诊人的已预约未执行次数
                        int mHasOrderedCount = memberInformation.getInt("hasOrderedCount");
                        //当前就诊人的历史预约次数
                        int currentHistoryOrderCount = memberInformation.getInt("historyOrderCount");

                        // Example for VIP2: a card holder at leftOrderCount 4, hasOrderCount 1 and
                        // historyOrderCount 6 ends at 5, 0 and 5, which are the values held before
                        // the matching submit.
                        if ("VIP1".equals(userLevel) || "VIP2".equals(userLevel) || "VIP3".equals(userLevel) || "VIP5".equals(userLevel)) {
                            //对当前的持卡人卡里的剩余数+1
                            mainLeftOrderCount += 1;
                            mainUserInformation.put("leftOrderCount", mainLeftOrderCount);
                            //对当前持卡人已预约未执行次数-1
                            mainHasOrderCount -= 1;
                            mainUserInformation.put("hasOrderCount", mainHasOrderCount);
                            //对当前持卡人历史预约-1
                            mainHistoryOrderCount -= 1;
                            mainUserInformation.put("historyOrderCount", mainHistoryOrderCount);

                            //对当前就诊人剩余次数+1
                            currentLeftOrderCount += 1;
                            memberInformation.put("leftOrderCount", currentLeftOrderCount);
                            //对当前就诊人已预约未执行-1
                            mHasOrderedCount -= 1;
                            memberInformation.put("hasOrderedCount", mHasOrderedCount);
                            //对当前就诊人历史预约次数-1
                            currentHistoryOrderCount -= 1;
                            memberInformation.put("historyOrderCount", currentHistoryOrderCount);
                        }
                        // VIP4 submits never touch leftOrderCount, so only the pending and history
                        // counts are walked back here.
                        if ("VIP4".equals(userLevel)) {
                            //对当前持卡人已预约未执行次数-1
                            mainHasOrderCount -= 1;
                            mainUserInformation.put("hasOrderCount", mainHasOrderCount);
                            //对当前持卡人历史预约-1
                            mainHistoryOrderCount -= 1;
                            mainUserInformation.put("historyOrderCount", mainHistoryOrderCount);

                            //对当前就诊人已预约但未执行次数-1
                            mHasOrderedCount -= 1;
                            memberInformation.put("hasOrderedCount", mHasOrderedCount);
                            //对当前就诊人历史预约次数-1
                            currentHistoryOrderCount -= 1;
                            memberInformation.put("historyOrderCount", currentHistoryOrderCount);

                        }
                        // Counters are saved before the status change, each with a separate
                        // blocking call. An exception from any save ends the stream with onError
                        // and leaves the earlier saves in place.
                        mainUserInformation.save();
                        memberInformation.save();
                        //更改预约状态
                        mOrderObj.put("status", "预约已取消");
                        mOrderObj.save();
                        // Re-reads the order by id so the emitted object is the server copy after
                        // the status save.
                        AVQuery<AVObject> query = new AVQuery<>("Order");
                        AVObject order = query.get(mOrderObj.getObjectId());

                        emitter.onNext(order);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    /**
     * Creates an Order with the logged-in member as patient, moves the booking counters, requests
     * a status SMS, and emits the saved order with its hospital included.
     */
    @Override
    public Observable<AVObject> saveOrder(@NonNull final AVObject mHospital, @NonNull final AVObject mDepartmentObj, @NonNull final String mSubDepartment, @Nullable final String expectDoctor, @Nullable final String cardId, @Nullable final String cardPhone, @NonNull final String disDesc, @NonNull final String time) {
        //获取当前用户信息
        return APIManager.getAPI(UserAPI.class).getYjkUser(true).flatMap(new Function<YjkUserBean, Observable<AVObject>>() {
            @Override
            public Observable<AVObject> apply(final YjkUserBean yjkUserBean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AVObject>() {
                    @Override
                    public void subscribe(ObservableEmitter<AVObject> emitter) throws Exception {
                        // A missing or empty user emits a blank AVObject instead of an error. In
                        // that case no order is written, no counters move and no SMS is sent.
                        if (yjkUserBean == null || yjkUserBean.isNull()) {
                            emitter.onNext(new AVObject());
                        } else {
                            AVObject mOrder = new AVObject("Order");
                            mOrder.put("hospital", mHospital);// 预约的医院，与Hospital关联

                            mOrder.put("department", mDepartmentObj);// 预约的科室，与Department关联
                            mOrder.put("subDepartment", mSubDepartment);// 预约的子科室
                            mOrder.put("expectedDoctor", expectDoctor);
                            // The patient's name, phone, ID number and relationship are stored on
                            // the order as strings read from the member at submit time.
                            mOrder.put("patient", yjkUserBean._ref_members);
                            mOrder.put("patientName",
                                    yjkUserBean._ref_members.getString("patientName"));// 患者的名字
                            mOrder.put("phoneNumber", yjkUserBean._ref_members.getString("patientPhoneNumber"));// 患者的电话号码
                            mOrder.put("idNumber", yjkUserBean._ref_members.getString("patientIDNumber"));// 患者的身份证号
                            mOrder.put("relationship",
                                    yjkUserBean._ref_members
                                            .getString("patientRelationship"));// 患者与持卡人的亲属关系

                            mOrder.put("owner", yjkUserBean._ref_userInformation);
                            mOrder.put("patientCardNumber", cardId);
                            mOrder.put("patientCardPhone", cardPhone);
                            mOrder.put("illnessInfo", disDesc);

                            // A time that does not parse as year-month-day throws ParseException,
                            // which is swallowed. The order is still saved, but without
                            // expectedTime.
                            try {
                                Date expectedTime = new SimpleDateFormat("yyyy-MM-dd").parse(time);
                                mOrder.put("expectedTime", expectedTime);
                            } catch (ParseException e) {
                            }
                            // fetchWhenSave asks the server to return the saved fields. The save
                            // also gives mOrder the objectId used by the query below.
                            mOrder.save(new AVSaveOption().setFetchWhenSave(true));

                            // Reads the order back with hospital included, so the emitted object
                            // carries the hospital record and not just a pointer.
                            AVQuery<AVObject> query = new AVQuery<>("Order");
                            query.include("hospital");
                            AVObject newOrder = query.get(mOrder.getObjectId());

                            // The card holder's counters are written before the patient's, both
                            // from values read off the refreshed bean. For example, a VIP1 holder
                            // at leftOrderCount 3, hasOrderCount 0 and historyOrderCount 2 is
                            // saved as 2, 1 and 3.
                            String userLevel = yjkUserBean.level;

                            AVObject mainUserInformation = yjkUserBean._ref__mainUser_userInformation;
                            AVObject memberInformation = yjkUserBean._ref_members;

                            //持卡人的卡剩余次数
                            int mainLeftOrderCount = mainUserInformation.getInt("leftOrderCount");
                            //持卡人的已预约未执行次数
                            int mainHasOrderCount = mainUserInformation.getInt("hasOrderCount");
                            //持卡人的历史预约次数
                            int mainHistoryOrderCount = mainUserInformation.getInt("historyOrderCount");

                            //当前就诊人的卡剩余次数
                            int currentLeftOrderCount = memberInformation.getInt("leftOrderCount");
                            //当前就诊人的已预约未执行次数
                            int currentHasOrderCount = memberInformation.getInt("hasOrderedCount");
                            //当前就诊人的历史预约次数
                            int currentHistoryOrderCount = memberInformation.getInt("historyOrderCount");
                            if ("VIP1".equals(userLevel) || "VIP2".equals(userLevel) || "VIP3".equals(userLevel) || "VIP5".equals(userLevel)) {
                                //对当前的持卡人卡里的剩余数预约数-1
                                mainUserInformation.put("leftOrderCount", mainLeftOrderCount - 1);
                                //对当前持卡人已预约未执行次数+1
                                mainUserInformation.put("hasOrderCount", mainHasOrderCount + 1);
                                //对当前持卡人历史预约+1
                                mainUserInformation.put("historyOrderCount", mainHistoryOrderCount + 1);
                            }

                            // VIP4 bookings raise only the pending and history counts;
                            // leftOrderCount stays as it was.
                            if ("VIP4".equals(userLevel)) {
                                //对当前持卡人已预约未执行次数+1
                                mainUserInformation.put("hasOrderCount", mainHasOrderCount + 1);
                                //对当前持卡人历史预约+1
                                mainUserInformation.put("historyOrderCount", mainHistoryOrderCount + 1);
                            }
                            mainUserInformation.save();

                            // The same level split applies to the patient member, which stores its
                            // pending count under hasOrderedCount rather than hasOrderCount.
                            if ("VIP1".equals(userLevel) || "VIP2".equals(userLevel) || "VIP3".equals(userLevel) || "VIP5".equals(userLevel)) {
                                //对当前就诊人的卡剩余数预约数-1
                                memberInformation.put("leftOrderCount", currentLeftOrderCount - 1);
                                //对当前就诊人已预约未执行+1
                                memberInformation.put("hasOrderedCount", currentHasOrderCount + 1);
                                //对当前就诊人历史预约次数+1
                                memberInformation.put("historyOrderCount", currentHistoryOrderCount + 1);
                            }

                            if ("VIP4".equals(userLevel)) {
                                //对当前就诊人已预约未执行次数+1
                                memberInformation.put("hasOrderedCount", currentHasOrderCount + 1);
                                //对当前就诊人历史预约次数+1
                                memberInformation.put("historyOrderCount", currentHistoryOrderCount + 1);
                            }
                            memberInformation.save();

                            // The SMS goes to phoneNum if it is set, otherwise to
                            // mainCardPhoneNum; with neither, no SMS is requested. A failed
                            // request is only printed and does not stop the order from being
                            // emitted.
                            if (!TextUtils.isEmpty(yjkUserBean.phoneNum)) {
                                try {
                                    AVOSCloud.requestSMSCode(yjkUserBean.phoneNum, "order_status_submit", null);
                                } catch (AVException e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(yjkUserBean.mainCardPhoneNum)) {
                                try {
                                    AVOSCloud.requestSMSCode(yjkUserBean.mainCardPhoneNum, "order_status_submit", null);
                                } catch (AVException e) {
                                    e.printStackTrace();
                                }
                            }
                            emitter.onNext(newOrder);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        });
    }
}
