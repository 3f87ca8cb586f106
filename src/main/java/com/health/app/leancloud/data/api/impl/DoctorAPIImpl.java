/*
 * Serves doctor-side data from LeanCloud as RxJava Observables: the signed-in doctor's own profile
 * with its chat groups, and the full profile of a patient reached through a consultation
 * conversation. The doctor profile is cached in a static field that all instances share.
 * getYjkDoctor returns the cached profile without a network call unless a refresh is requested or
 * nothing is cached yet, and getDoctorBeanFromNet overwrites the cache each time it runs. Patient
 * lookup takes the conversation result from ConversationAPI and runs a chain of blocking queries
 * over _User, UserInformation and Members. Those queries run on the io scheduler, and results are
 * delivered on the Android main thread.
 */
package com.health.app.leancloud.data.api.impl;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.data.api.ConversationAPI;
import com.health.app.leancloud.data.api.DoctorAPI;
import com.health.app.leancloud.data.bean.ConversationBean;
import com.health.app.leancloud.data.bean.GroupBean;
import com.health.app.leancloud.data.bean.YjkDoctorBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * <p>
 * 处理医生的实现类
 * <p>
 * ================================================
 */

public class DoctorAPIImpl implements DoctorAPI {

    private static final String TAG = "DoctorAPIImpl";
    /**
     * Cached doctor profile, static so it outlives any one instance. Only getDoctorBeanFromNet
     * writes it, on the io thread, and getYjkDoctor reads it. It can hold a placeholder built with
     * YjkDoctorBean(true) when the current user has no DoctorInformation row.
     */
    private static YjkDoctorBean yjkDoctor;

    /**
     * When isNew is true the server is always queried, and when it is false the cache is used if
     * present. For example, the first call with false finds yjkDoctor null and queries, while a
     * later call with false emits the cached bean without any query.
     */
    @Override
    public Observable<YjkDoctorBean> getYjkDoctor(boolean isNew) {
        if (isNew) {
            return getDoctorBeanFromNet();
        } else {
            if (yjkDoctor == null) {
                return getDoctorBeanFromNet();
            } else {
                // Emits the cached bean synchronously on the subscriber's own thread, with no
                // scheduler switch, and then completes. The field is read inside subscribeActual,
                // so a refresh that finishes between creating and subscribing yields the newer
                // bean. The empty disposable is there because there is nothing to cancel.
                return new Observable<YjkDoctorBean>() {
                    @Override
                    protected void subscribeActual(Observer<? super YjkDoctorBean> observer) {
                        observer.onSubscribe(Disposables.empty());
                        observer.onNext(yjkDoctor);
                        observer.onComplete();
                    }
                };
            }
        }
    }

    /**
     * Resolves a consultation conversation id to the patient's YjkUserBean. A missing _User row or
     * a missing UserInformation row is reported as a YjkUserBean(true) placeholder rather than as
     * an error, so downstream code must check for that placeholder.
     */
    @Override
    public Observable<YjkUserBean> getYjkUser(String consultConversationId) {
        return APIManager.getAPI(ConversationAPI.class).getConversation(consultConversationId)
                .flatMap(new Function<ConversationBean, ObservableSource<YjkUserBean>>() {
                    @Override
                    public ObservableSource<YjkUserBean> apply(final ConversationBean conversationBean) throws Exception {
                        return Observable
                                .create(new ObservableOnSubscribe<YjkUserBean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<YjkUserBean> e) throws Exception {
                                        AVQuery<AVObject> avNormalUserQuery = new AVQuery<>("_User");
                                        // The patient's login name is taken from the
                                        // conversation's c field, and the first matching _User row
                                        // is used.
                                        avNormalUserQuery.whereEqualTo("username", conversationBean.c);
                                        List<AVObject> list = avNormalUserQuery.find();
                                        if (list == null || list.size() == 0) {
                                            e.onNext(new YjkUserBean(true));
                                        } else {
                                            AVObject _AVUser = list.get(0);

                                            AVQuery<AVObject> userInformationAVQuery = new AVQuery<>("UserInformation");
                                            userInformationAVQuery.whereEqualTo("userObject", _AVUser);
                                            // Including inChatGroup makes the group pointer arrive
                                            // with its fields, so the group block below needs no
                                            // extra fetch.
                                            userInformationAVQuery.include("inChatGroup");

                                            List<AVObject> userInfoList = userInformationAVQuery.find();
                                            // The early return stops before any field of the full
                                            // bean is built, so only the placeholder is emitted
                                            // for a user without a UserInformation row.
                                            AVObject userInfo = userInfoList.size() == 0 ? null : userInfoList.get(0);
                                            if (userInfo == null) {
                                                e.onNext(new YjkUserBean(true));
                                                return;
                                            }


                                            AVQuery<AVObject> membersAVQuery = new AVQuery<>("Members");
                                            membersAVQuery.whereEqualTo("loginAccount", _AVUser);
                                            List<AVObject> members = membersAVQuery.find();
                                            // Whether memberInfo is null decides below where the
                                            // card level, validity dates, card number and
                                            // main-card phone come from, and whether relation and
                                            // idCardNum are left empty.
                                            AVObject memberInfo = members.size() == 0 ? null : members.get(0);

                                            YjkUserBean touristsUserBean = new YjkUserBean();
                                            touristsUserBean._ref_members = memberInfo;
                                            touristsUserBean._ref_userInformation = userInfo;
                                            touristsUserBean._ref__AVUser = _AVUser;

                                            //处理是否存在头像问题
                                            if (userInfo.getAVFile("headImage") == null) {
                                                //不存在头像,默认为空
                                                touristsUserBean.avatarPic = "";
                                            } else {
                                                // Only the URL of a 200 by 200 thumbnail is stored,
                                                // not the full image.
                                                touristsUserBean.avatarPic = userInfo.getAVFile("headImage")
                                                        .getThumbnailUrl(true, 200, 200);
                                            }


                                            //会员级别 和 时间
                                            if (null == memberInfo) {
                                                //说明本人是主卡
                                                touristsUserBean.level = userInfo.getString("type");
                                                // In this branch all card data comes from the
                                                // patient's own UserInformation row.
                                                touristsUserBean.startValidity = userInfo.getDate("issueDate");
                                                touristsUserBean.endValidity = userInfo.getDate("dueDate");
                                                touristsUserBean.memberCardNum = userInfo.getString("memberCardNumber");
                                                // An empty or missing phone number becomes "" here,
                                                // unlike phoneNum below, which copies the raw value.
                                                touristsUserBean.mainCardPhoneNum = TextUtils
                                                        .isEmpty(_AVUser.getString("mobilePhoneNumber")) ?
                                                        "" : _AVUser.getString("mobilePhoneNumber");
                                            } else {
                                                // 通过Members的userObject查询主卡的UserInformation
                                                AVQuery<AVObject> avMemberQuery = new AVQuery<>("UserInformation");
                                                // Finds the main-card holder's UserInformation
                                                // through the Members row's userObject pointer. If
                                                // nothing matches, level, validity, card number and
                                                // mainCardPhoneNum stay unset on the bean.
                                                avMemberQuery.whereEqualTo("userObject", memberInfo.getAVObject("userObject"));
                                                List<AVObject> avObjectList = avMemberQuery.find();
                                                if (avObjectList != null && avObjectList.size() > 0) {
                                                    AVObject avUserInfo = avObjectList.get(0);
                                                    touristsUserBean.level = avUserInfo.getString("type");
                                                    touristsUserBean.startValidity = avUserInfo.getDate("issueDate");
                                                    touristsUserBean.endValidity = avUserInfo.getDate("dueDate");
                                                    touristsUserBean.memberCardNum = avUserInfo.getString("memberCardNumber");
                                                    // In the member branch the main-card phone comes
                                                    // from patientPhoneNumber on the holder's profile,
                                                    // not from an account's mobilePhoneNumber.
                                                    touristsUserBean.mainCardPhoneNum = avUserInfo.getString("patientPhoneNumber");
                                                }

                                            }

                                            touristsUserBean.loginAccount = _AVUser.getString("username");
                                            // Relation and, further down, idCardNum both come from
                                            // the Members row, so a main-card holder gets "" for
                                            // both.
                                            touristsUserBean.relation = memberInfo == null ? "" : memberInfo
                                                    .getString("patientRelationship");

                                            // The bean always gets a GroupBean, even when it is
                                            // empty. Callers such as the health-record save step
                                            // read group.name without a null check.
                                            GroupBean groupBean = new GroupBean();

                                            if (userInfo.getAVObject("inChatGroup") != null) {
                                                groupBean.objectId = userInfo.getAVObject("inChatGroup").getObjectId();
                                                groupBean.name = userInfo.getAVObject("inChatGroup").getString("name");
                                                // The doctorsArray list is kept as doctorPhone, and
                                                // the health-record save step uses it as the push
                                                // channels for the group's doctors.
                                                groupBean.doctorPhone = userInfo.getAVObject("inChatGroup").getList("doctorsArray");
                                                groupBean.prefectureKey = userInfo.getAVObject("inChatGroup").getString("prefecture");
                                            }

                                            touristsUserBean.group = groupBean;
                                            touristsUserBean.name = userInfo.getString("name");
                                            touristsUserBean.sex = userInfo.getString("sex");
                                            touristsUserBean.married = userInfo.getString("isMarried");
                                            touristsUserBean.phoneNum = _AVUser.getString("mobilePhoneNumber");
                                            touristsUserBean.idCardNum = memberInfo == null ? "" : memberInfo.getString("patientIDNumber");
                                            // The conversation id stored on the bean comes from
                                            // the UserInformation row, not from the argument
                                            // passed in.
                                            touristsUserBean.consultConversationId = userInfo.getString("consultConversationId");
                                            e.onNext(touristsUserBean);
                                        }
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });

    }

    /**
     * 从Leancloud上查询
     *
     * @return 获取到的数据组合成的YjkDoctorBean对象实体
     */

    private Observable<YjkDoctorBean> getDoctorBeanFromNet() {
        // Each subscription re-runs the DoctorInformation query and replaces the shared cache
        // before emitting it.
        return Observable
                .create(new ObservableOnSubscribe<YjkDoctorBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<YjkDoctorBean> e) throws Exception {
                        // Any exception from the query is printed and swallowed. The cache then
                        // keeps whatever it held before, and that value is what gets emitted.
                        try {
                            yjkDoctor = queryDoctorData2UserBean();
                            if (yjkDoctor == null) {
                                // An empty result becomes a placeholder, so a successful run never
                                // leaves the cache null.
                                yjkDoctor = new YjkDoctorBean(true);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        e.onNext(yjkDoctor);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Blocking query that must run off the main thread. It returns null when the current user has
     * no DoctorInformation row and otherwise builds the bean from the first row. Including
     * inChatGroups lets each group's name and conversation pointer be read without further
     * fetches.
     */
    private YjkDoctorBean queryDoctorData2UserBean() throws Exception {

        AVQuery<AVObject> avQuery = new AVQuery<>("DoctorInformation");
        avQuery.whereEqualTo("userObject", AVUser.getCurrentUser());
        avQuery.include("inChatGroups");

        List<AVObject> list = avQuery.find();


        if (list.size() == 0) {
            // 未查询到DoctorInformation表中有对应的数据

            return null;
        }
        // 查询到DoctorInformation表中有对应的数据
        AVObject doctorInfo = list.get(0);
        YjkDoctorBean yjkUserBean = new YjkDoctorBean();
        yjkUserBean._ref_doctorInformation = doctorInfo;

        yjkUserBean.name = doctorInfo.getString("name");

        // The groups list is never null. A missing inChatGroups key gives an empty list.
        if (doctorInfo.has("inChatGroups")) {
            List<AVObject> avObjectList = doctorInfo.getList("inChatGroups");
            ArrayList<GroupBean> groupBeanArrayList = new ArrayList<>();
            for (AVObject avObject : avObjectList) {
                GroupBean groupBean = new GroupBean();
                groupBean.name = avObject.getString("name");
                AVObject conversation = avObject.getAVObject("conversation");
                // A group without a conversation pointer gets "" as its conversationObjectId,
                // never null.
                if (conversation != null) {
                    groupBean.conversationObjectId = conversation.getObjectId();
                } else {
                    groupBean.conversationObjectId = "";
                }
                groupBean.objectId = avObject.getObjectId();
                groupBeanArrayList.add(groupBean);
            }
            yjkUserBean.groups = groupBeanArrayList;
        } else {
            yjkUserBean.groups = new ArrayList<>();
        }

        return yjkUserBean;
    }
}
