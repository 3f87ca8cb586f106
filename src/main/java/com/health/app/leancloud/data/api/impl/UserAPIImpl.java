/*
 * Loads and edits the logged-in user's profile and membership-card data from the LeanCloud classes
 * UserInformation and Members and from the user account, and lists the family members tied to the
 * current user. queryData2UserBean does the core work: it runs blocking queries, caches the user's
 * UserInformation and Members rows in static fields, and builds a YjkUserBean that is also cached
 * statically. The update methods write field maps into those cached rows, save them, then call
 * queryData2UserBean again so the cache matches the server; they therefore need an earlier
 * successful load. Network work runs on the io scheduler, and results arrive on the Android main
 * thread.
 */
package com.health.app.leancloud.data.api.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.data.api.FileAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.FamilyMember;
import com.health.app.leancloud.data.bean.GroupBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class UserAPIImpl implements UserAPI {

    /**
     * Static rows shared by every instance, set by queryData2UserBean and written to by the update
     * methods. Both are null until a load finds a UserInformation row, and are reset to null when
     * a load finds none.
     */
    private static AVObject userInformationAVObject;
    private static AVObject memberAVObject;
    /**
     * Holds the last bean built by queryData2UserBean or set by clearUser; getYjkUser(false) reads
     * it, as do the isVip, isHoldCardPerson and isInValidTime checks.
     */
    private static YjkUserBean yjkUser;


    @Override
    public void clearUser() {
        // Leaves a bean built with YjkUserBean(true) rather than null; getYjkUser(false) serves
        // the cache only when isNull() is false and reloads otherwise.
        yjkUser = new YjkUserBean(true);
    }


    @Override
    public Observable<ArrayList<FamilyMember>> getFamilyMember() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<FamilyMember>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ArrayList<FamilyMember>> emitter) throws Exception {

                ArrayList<FamilyMember> familyMembersList = new ArrayList<>();

                // Selects the Members rows whose userObject is the current account. The linked
                // UserInformation and login account are included in the same query, so the
                // getAVObject calls below need no further requests.
                AVQuery<AVObject> query = new AVQuery<>("Members");
                query.whereEqualTo("userObject", AVUser.getCurrentUser()); // 获得当前用户
                query.include("userInfoObject"); // 当前用户中包含的 userInfoObject
                query.include("loginAccount"); // 当前用户的 loginAccount
                List<AVObject> memberList = query.find();

                // 开始进行封装
                for (AVObject item : memberList) {

                    // 初始化
                    FamilyMember familyMember = new FamilyMember();
                    // 这里可能出现空异常
                    familyMember.name = item.getAVObject("userInfoObject").getString("name");
                    familyMember.sex = item.getAVObject("userInfoObject").getString("sex");

                    // The birth year comes from the id number. With 18 characters it takes
                    // characters 6 to 9, so 1985 there gives 1985. With 15 characters it puts 19
                    // before characters 6 and 7, so 85 also gives 1985. Age is the current
                    // calendar year minus that year, ignoring month and day. Any other length
                    // leaves birthInt at 0 and age "0". Non-digits in those positions make
                    // parseInt throw, which ends the stream with onError.
                    String idNumber = item.getString("patientIDNumber");
                    int birthInt = 0;
                    if (!TextUtils.isEmpty(idNumber)) {
                        if (idNumber.length() == 15) {
                            birthInt = Integer.parseInt("19" + idNumber.substring(6, 8));
                            // 19 代表 19**年
                        } else if (idNumber.length() == 18) {
                            birthInt = Integer.parseInt(idNumber.substring(6, 10));
                        }
                        if (birthInt == 0) {
                            familyMember.age = String.valueOf(0);
                        } else {
                            GregorianCalendar calendar = new GregorianCalendar();
                            // get(Calendar.YEAR) - birthInt --> age
                            familyMember.age = String.valueOf(calendar.get(Calendar.YEAR) - birthInt);
                        }
                    } else {
                        familyMember.age = String.valueOf(0);
                    }

                    // init familyBean
                    AVUser user = item.getAVObject("loginAccount", AVUser.class);
                    familyMember.loginAccount = user.getUsername(); // 登录账号
                    familyMember.relation = item.getString("patientRelationship"); // 之间的关系
                    familyMember.phoneNum = item.getAVObject("loginAccount", AVUser.class)
                            .getMobilePhoneNumber();  // 联系电话

                    familyMembersList.add(familyMember);

                }

                // 得到并提交
                emitter.onNext(familyMembersList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());


    }


    @Override
    public Observable<YjkUserBean> getYjkUser(boolean fromNet) {
        if (fromNet) {
            return getUserBeanFromNet();
        } else {
            // On the cached path the stored bean is emitted on the subscriber's thread, since no
            // schedulers are applied here.
            if (yjkUser != null && !yjkUser.isNull()) {
                return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<YjkUserBean> e) throws Exception {
                        e.onNext(yjkUser);
                    }
                });
            } else {
                return getUserBeanFromNet();  // 缓存中没有有效用户时，从网络获取
            }
        }
    }

    @Override
    public boolean isVip() {
        // Only checks that a level was set; queryData2UserBean fills level from the card data's
        // type and leaves it unset when a member's owner row was not found.
        return yjkUser != null && yjkUser.level != null;
    }

    @Override
    public boolean isHoldCardPerson() {
        // True when the cached member row's userObject is the current account itself.
        return  yjkUser!=null && !yjkUser.isNull() && yjkUser._ref__AVUser!=null && yjkUser._ref_members !=null &&
                yjkUser._ref_members.getAVObject("userObject").getObjectId().equals(yjkUser._ref__AVUser.getObjectId());
    }

    @Override
    public boolean isInValidTime() {
        return yjkUser!=null && yjkUser.isInValidTime();
    }

    @Override
    public Observable<YjkUserBean> updateBaseName(String name) {

        // 初始容量为 1
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("name",name);

        return updateUserInformationAvObject(map);

    }

    @Override
    public Observable<YjkUserBean> updateBasePhoneNum(final String phoneNum) {
        return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<YjkUserBean> emitter) throws Exception {

                // 取得对象，电话号码；
                // 存入当前对象（同步进行存储） -- 同步存储，因此进行线程池，异步线程处理...
                AVUser currentUser = AVUser.getCurrentUser();
                // The phone number is stored on the account rather than on UserInformation, so
                // this path bypasses updateUserInformationAvObject.
                currentUser.setMobilePhoneNumber(phoneNum);
                currentUser.save();

                // 查询，内部同步，所以这个地方的查询仍然在当前线程中进行的
                yjkUser = queryData2UserBean();

                emitter.onNext(yjkUser);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<YjkUserBean> updateBaseIdCard(String idCard) {

        HashMap<String, Object> map = new HashMap<>(1);
        // The id number lives on the Members row, so it goes through updateMemberAvObject.
        map.put("patientIDNumber",idCard);

        return updateMemberAvObject(map);

    }

    @Override
    public Observable<YjkUserBean> updateBaseGender(String gender) {

        HashMap<String, Object> map = new HashMap<>(1);
        map.put("sex",gender);

        return updateUserInformationAvObject(map);
    }

    @Override
    public Observable<YjkUserBean> updateBaseMarital(String marital) {

        HashMap<String, Object> map = new HashMap<>(1);
        map.put("isMarried",marital);

        return updateUserInformationAvObject(map);
    }

    /**
     * Shared by the name, gender, marital status and avatar updates. It writes every map entry
     * into the cached UserInformation row, saves it synchronously, then rebuilds the bean, which
     * also refreshes the cached rows. It needs that row to have been loaded by queryData2UserBean
     * first.
     */
    public Observable<YjkUserBean> updateUserInformationAvObject(final HashMap<String, Object> map) {

        return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<YjkUserBean> emitter) throws Exception {

                // 进行存储
                for (String key : map.keySet()) {
                    userInformationAVObject.put(key, map.get(key));
                }
                userInformationAVObject.save();

                // 进行查询，得到 YjkUserBean 对象
                yjkUser = queryData2UserBean();

                emitter.onNext(yjkUser);

            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counterpart of updateUserInformationAvObject for the cached Members row, with the same
     * write, save and rebuild order; that row is null for an account without a Members row.
     */
    public Observable<YjkUserBean> updateMemberAvObject(final HashMap<String, Object> map) {

        return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<YjkUserBean> emitter) throws Exception {

                for (String key : map.keySet()) {
                    memberAVObject.put(key, map.get(key));
                }
                memberAVObject.save();
                yjkUser = queryData2UserBean();
                emitter.onNext(yjkUser);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }




    /**
     * Replaces the cached yjkUser on success. An AVException is logged and reaches onError like
     * any other exception.
     */
    private Observable<YjkUserBean> getUserBeanFromNet() {
        return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<YjkUserBean> emitter) throws Exception {
                try {
                    yjkUser = queryData2UserBean();
                    emitter.onNext(yjkUser);
                } catch (AVException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Query order matters here: the UserInformation row must exist before Members is consulted,
     * and the Members row decides whose card data is used. With no member row, the user's own
     * UserInformation supplies the card fields. With one, the UserInformation of the member row's
     * userObject supplies them.
     */
    @Nullable
    private YjkUserBean queryData2UserBean() throws AVException {

        // 先取出当前用户
        AVUser currentUser = AVUser.getCurrentUser();


        // With no logged-in user an empty bean is returned, and the cached rows keep whatever they
        // held.
        if (currentUser == null) {
            return new YjkUserBean(true);
        } else {
            AVQuery<AVObject> query = new AVQuery<>("UserInformation");
            query.whereEqualTo("userObject", AVUser.getCurrentUser());
            query.include("inChatGroup");
            List<AVObject> mUserInformationList = query.find();

            if (mUserInformationList.size() == 0) {
                // No rows of a previous user stay for the update methods to write into.
                userInformationAVObject = null;
                memberAVObject = null;
                return new YjkUserBean(true);  // 发生错误的情况下，返回空对象
            }

            userInformationAVObject = mUserInformationList.get(0);

            // Members is matched by loginAccount here, whereas getFamilyMember matches by
            // userObject; only the first match is kept.
            AVQuery<AVObject> memberQuery = new AVQuery<>("Members");
            memberQuery.whereEqualTo("loginAccount", AVUser.getCurrentUser());

            List<AVObject> memberList = memberQuery.find();
            if (memberList.size() == 0) {
                memberAVObject = null;
            } else {
                memberAVObject = memberList.get(0);
            }


            // 取得了当前用户的对象，进行 YjkUserBean 的封装
            YjkUserBean bean = new YjkUserBean();
            bean._ref_members = memberAVObject;  // 可能会为空
            bean._ref__AVUser = AVUser.getCurrentUser();
            bean._ref_userInformation = userInformationAVObject;


            // 首先判别是否是会员卡本人，如果是会员卡本人，捆绑关系进行存储起来
            // 1. 首先判断 empty，如果是使用自身的信息...
            if (memberAVObject == null) {
                bean._ref__mainUser_userInformation = userInformationAVObject;
            } else {
                // 2. 不为空时，查询主卡用户的 UserInformation
                AVQuery<AVObject> mainUserQuery = new AVQuery<>("UserInformation");
                mainUserQuery.whereEqualTo("userObject", memberAVObject.getAVObject("userObject"));
                List<AVObject> mainUserList = mainUserQuery.find();

                // If the owner's UserInformation is missing, _ref__mainUser_userInformation stays
                // unset and the card fields below are not filled.
                if (mainUserList != null && mainUserList.size() > 0) {
                    bean._ref__mainUser_userInformation = mainUserList.get(0);
                }
            }
//-----------------------------------------------------------------------------------------

            // 头像缩略图地址，存入 YjkUserBean 中...
            if (userInformationAVObject.getAVFile("headImage") == null) {
                bean.avatarPic = "";
            } else {
                // Stores the thumbnail URL for a 200 by 200 image; an account without headImage
                // gets an empty string.
                bean.avatarPic = userInformationAVObject.getAVFile("headImage")
                        .getThumbnailUrl(true, 200, 200);
            }


            // 依据是否是拥有卡的人，判别适用的信息
            // 需要用到的是 mainUserInformation 的信息，体现在对 bean._ref__mainUser_userInformation 的相关操作
            // 在 memberAVObject 为空的情况下，需要使用 userInformationAVObject
            if (memberAVObject == null) {
                // 如果是自身，使用 AvObject 数据进行封装
                bean.level = userInformationAVObject.getString("type");
                bean.startValidity = userInformationAVObject.getDate("issueDate");
                bean.endValidity = userInformationAVObject.getDate("dueDate");
                bean.memberCardNum = userInformationAVObject.getString("memberCardNumber");

                // For the user's own card, the main card phone is the account's mobile number,
                // with an empty or null value mapped to an empty string.
                bean.mainCardPhoneNum = TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())
                        ? "" : AVUser.getCurrentUser().getMobilePhoneNumber();
            } else {
                // 依据主卡用户的信息，进行信息的封装...
                if (bean._ref__mainUser_userInformation!=null) {
                    AVObject mainUserInformationAVObject = bean._ref__mainUser_userInformation;
                    bean.level = mainUserInformationAVObject.getString("type");
                    bean.startValidity = mainUserInformationAVObject.getDate("issueDate");
                    bean.endValidity = mainUserInformationAVObject.getDate("dueDate");
                    bean.memberCardNum = mainUserInformationAVObject.getString("memberCardNumber");
                    // For an attached member, the main card phone comes from the owner's
                    // patientPhoneNumber field.
                    bean.mainCardPhoneNum = mainUserInformationAVObject.getString("patientPhoneNumber");
                }
            }
//-----------------------------------------------------------------------------------------


            bean.loginAccount = AVUser.getCurrentUser().getUsername();

            // 账号唯一
            // 登录账号，使用 currentUser 的进行绑写，唯一
            // memberAvObject 可能为空
            bean.relation = memberAVObject == null ? "" :
                    memberAVObject.getString("patientRelationship");

            // 下载预约的群组，存入 YjkUserBean
            GroupBean groupBean = new GroupBean();
            // inChatGroup was included in the query, so its fields are read without another
            // request; without a group the bean keeps an empty GroupBean rather than null.
            if (userInformationAVObject.getAVObject("inChatGroup") != null) {
                groupBean.objectId = userInformationAVObject.getAVObject("inChatGroup").getObjectId();
                groupBean.name = userInformationAVObject.getAVObject("inChatGroup").getString("name");
                groupBean.doctorPhone = userInformationAVObject.getAVObject("inChatGroup")
                        .getList("doctorsArray");
                groupBean.prefectureKey = userInformationAVObject
                        .getAVObject("inChatGroup").getString("prefecture");
            }

            bean.group = groupBean;

            bean.name = userInformationAVObject.getString("name"); // 真实姓名
            bean.sex = userInformationAVObject.getString("sex");
            bean.married = userInformationAVObject.getString("isMarried");  // 婚姻状况
            bean.phoneNum = TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())
                    ? "" : AVUser.getCurrentUser().getMobilePhoneNumber();

            // The id number is read only from Members, so a user without a member row gets an
            // empty string.
            bean.idCardNum = memberAVObject == null ? "" : memberAVObject.getString("patientIDNumber");

            bean.consultConversationId = userInformationAVObject.getString("consultConversationId");

            return bean;
        }
    }




    @Override
    public Observable<YjkUserBean> uploadAvatar(@android.support.annotation.NonNull String avatarPath) {

        // Uploads the file first; flatMap then stores the returned AVFile in headImage through
        // updateUserInformationAvObject, so the emitted bean is rebuilt after the new avatar is
        // saved.
        return APIManager.getAPI(FileAPI.class).
                uploadFile("userAvatar.png", avatarPath).
                flatMap( new Function<AVFile, ObservableSource<YjkUserBean>>() {
                            @Override
                            public ObservableSource<YjkUserBean> apply(@NonNull AVFile avFile) throws Exception {
                                // 上传失败时 uploadFile 以错误结束，avFile 不会为 null
                                if (avFile == null){
                                    return new Observable<YjkUserBean>() {
                                        @Override
                                        protected void subscribeActual(Observer<? super YjkUserBean> observer) {
                                            observer.onNext(null);
                                        }
                                    };
                                }


                                HashMap<String, Object> map = new HashMap<>(1);
                                map.put("headImage",avFile);
                                return updateUserInformationAvObject(map);
                            }
                        }
                ).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());

    }


    @Override
    public Observable<YjkUserBean> findUserByUserInformationId(final String objectId) {
        return Observable.create(new ObservableOnSubscribe<YjkUserBean>() {
            @Override
            public void subscribe(final ObservableEmitter<YjkUserBean> e) throws Exception {

                // Looks up one UserInformation row by objectId without touching the static caches,
                // because the local userInformationAVObject shadows the static field. Only the row
                // reference and the group fields are filled, and unlike queryData2UserBean,
                // prefectureKey is not read.
                AVQuery<AVObject> query = new AVQuery<>("UserInformation");
                query.whereEqualTo("objectId", objectId);
                query.include("inChatGroup");
                List<AVObject> list = query.find();
                // If no row matches, a bean built with YjkUserBean(true) is emitted.
                if (list.size()==0){
                    e.onNext(new YjkUserBean(true));
                    return;
                }

                AVObject userInformationAVObject = list.get(0);
                // 这部分只需要封装 YjkUserBean.group 即可
                YjkUserBean bean = new YjkUserBean();
                bean._ref_userInformation = userInformationAVObject;

                // 下载预约的群组，存入 YjkUserBean
                GroupBean groupBean = new GroupBean();
                if (userInformationAVObject.getAVObject("inChatGroup")!=null){
                    groupBean.objectId = userInformationAVObject.getAVObject("inChatGroup").getObjectId();
                    groupBean.name = userInformationAVObject.getAVObject("inChatGroup").getString("name");
                    groupBean.doctorPhone = userInformationAVObject.getAVObject("inChatGroup").getList("doctorsArray");
                }

                bean.group = groupBean;
                e.onNext(bean);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
