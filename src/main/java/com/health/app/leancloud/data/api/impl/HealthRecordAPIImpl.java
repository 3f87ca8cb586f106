/*
 * Stores and reads patient health-record documents on LeanCloud as RxJava Observables.
 * Patient-side calls first obtain the current user's YjkUserBean through UserAPI
 * (getYjkUser(false)), while the doctor-side listing starts from DoctorAPI.getYjkUser with a
 * conversation id. Each call then runs its blocking queries inside a nested Observable.create on
 * the io scheduler, with results delivered on the main thread. Documents are tied to a patient
 * through the Members pointer held in _ref_members, which is the value both list queries filter
 * on. Attached images are mapped to a 300 by 300 thumbnail URL and a full URL in matching order.
 * Saving also sets newDocument on the user's rows and can push a notice to the group's doctors.
 */
package com.health.app.leancloud.data.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SendCallback;
import com.health.app.leancloud.data.api.DoctorAPI;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ================================================
 * <p>
 * 处理文档保存逻辑的实现类
 * <p>
 * ================================================
 */

public class HealthRecordAPIImpl implements HealthRecordAPI {
    private static final String TAG = "HealthRecordAPIImpl";
    /**
     * Steps run in a fixed order: set the flags, upload each image, save the Document that points
     * at the saved files, then send the push. The emitted bean uses the objectId and createdAt
     * that the server assigns during the Document save.
     */
    @Override
    public Observable<HealthRecordBean> save(final String title, final String type, final ArrayList<String> filePath, final String descriptionRemark, final String department) {

        return APIManager.getAPI(UserAPI.class).getYjkUser(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<YjkUserBean, ObservableSource<HealthRecordBean>>() {
                    @Override
                    public ObservableSource<HealthRecordBean> apply(final YjkUserBean yjkUserBean) throws Exception {
                        return Observable
                                .create(new ObservableOnSubscribe<HealthRecordBean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<HealthRecordBean> e) throws Exception {
                                        //更新NewDocument字段，表示有新提交的档案
                                        yjkUserBean._ref_userInformation.put("newDocument", true);
                                        // Both flag rows are saved synchronously before any image
                                        // upload begins.
                                        yjkUserBean._ref_userInformation.save();

                                        yjkUserBean._ref_members.put("newDocument", true);
                                        yjkUserBean._ref_members.save();

                                        // 制作上传的图片
                                        List<AVFile> files = new ArrayList<>();
                                        for (String s : filePath) {
                                            // The name is "pic_document_", then the current user's
                                            // objectId, an underscore, and the current time in
                                            // milliseconds.
                                            String fileName = "pic_document_"
                                                    + AVUser
                                                    .getCurrentUser()
                                                    .getObjectId() + "_"
                                                    + String
                                                    .valueOf(System
                                                            .currentTimeMillis());
                                            // 建立一个远程图片文件

                                            final AVFile file = AVFile
                                                    .withAbsoluteLocalPath(
                                                            fileName, s);

                                            // Each image is uploaded with a blocking call, one
                                            // after another, so the files list keeps the same
                                            // order as filePath.
                                            file.save();
                                            files.add(file);
                                        }

                                        // 制作上传的文档对象
                                        AVObject document = new AVObject("Document");
                                        document.put("title", title);
                                        // 一对一指针
                                        document.put("owner", yjkUserBean._ref_userInformation);
                                        document.put("type", type);
                                        // 一对多指针
                                        document.put("files", files);
                                        document.put("patient", yjkUserBean._ref_members);

                                        // An empty department leaves the key absent rather than
                                        // storing "", so reading it back gives null.
                                        if (!TextUtils.isEmpty(department)) {
                                            document.put("department", department);
                                        }
                                        document.put("descriptionRemark", descriptionRemark);

                                        // This blocking save fills in the objectId and createdAt
                                        // that the returned bean uses.
                                        document.save();

                                        // The push is sent only when the patient's group has a
                                        // name. It goes to installations whose channels contain
                                        // any entry of the group's doctorPhone list.
                                        if (!TextUtils.isEmpty(yjkUserBean.group.name)) {
                                            //给电话发送推送
                                            HashMap<String, Object> map = new HashMap<>(4);
                                            map.put("action", "com.avos.UPDATE_STATUS");
                                            map.put("user", yjkUserBean.name);
                                            map.put("patient", yjkUserBean.name);
                                            map.put("alert", yjkUserBean.name + "的患者档案有更新");

                                            AVQuery<AVInstallation> query = AVInstallation.getQuery();
                                            // 推送到以医生手机号为频道的设备
                                            query.whereContainedIn("channels", yjkUserBean.group.doctorPhone);

                                            AVPush avPush = new AVPush();
                                            avPush.setQuery(query);
                                            avPush.setPushToIOS(true);
                                            avPush.setPushToAndroid(true);
                                            avPush.setData(map);
                                            // The push is sent asynchronously, and its outcome is
                                            // only logged. The record is emitted without waiting
                                            // for the push to finish.
                                            avPush.sendInBackground(new SendCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    Log.d(TAG, "done() called with: e = [" + e + "]");
                                                }
                                            });
                                        }
                                        // The bean is built from the arguments and the saved
                                        // Document, so its picture URL lists are not filled here.
                                        HealthRecordBean healthRecordBean = new HealthRecordBean();
                                        healthRecordBean.date = document.getCreatedAt();
                                        healthRecordBean.title = title;
                                        healthRecordBean.type = type;
                                        healthRecordBean.department = department;
                                        healthRecordBean.describe = descriptionRemark;
                                        healthRecordBean.objectId = document.getObjectId();
                                        e.onNext(healthRecordBean);
                                        e.onComplete();
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lists the current user's documents whose patient pointer equals their Members row, newest
     * first. An empty query result gives an empty list. Including files makes each file's URLs
     * readable without another fetch.
     */
    @Override
    public Observable<ArrayList<HealthRecordBean>> getAllHealthRecord() {

        return APIManager.getAPI(UserAPI.class).getYjkUser(false)
                .flatMap(new Function<YjkUserBean, ObservableSource<ArrayList<HealthRecordBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<HealthRecordBean>> apply(final YjkUserBean yjkUserBean) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<ArrayList<HealthRecordBean>>() {
                            @Override
                            public void subscribe(ObservableEmitter<ArrayList<HealthRecordBean>> e) throws Exception {

                                AVQuery<AVObject> query = new AVQuery<>("Document");

                                query.whereEqualTo("patient", yjkUserBean._ref_members);
                                query.include("files");
                                query.addDescendingOrder("createdAt");

                                List<AVObject> avObjectList = query.find();
                                // The list is sized to the query result, with one bean per
                                // Document in query order.
                                ArrayList<HealthRecordBean> healthRecordBeanList = new ArrayList<>(avObjectList.size());
                                for (AVObject avDocument : avObjectList) {
                                    HealthRecordBean healthRecordBean = new HealthRecordBean();
                                    healthRecordBean.objectId = avDocument.getObjectId();
                                    healthRecordBean.date = avDocument.getCreatedAt();
                                    healthRecordBean.title = avDocument.getString("title");
                                    healthRecordBean.type = avDocument.getString("type");
                                    healthRecordBean.department = avDocument.getString("department");
                                    healthRecordBean.describe = avDocument.getString("descriptionRemark");
                                    ArrayList<String> small = new ArrayList<>();
                                    ArrayList<String> bigPic = new ArrayList<>();
                                    // A document without files, or with a null list, gets two
                                    // empty URL lists. When files exist, index i in small and
                                    // bigPic always refers to the same file.
                                    if (avDocument.has("files") && avDocument.getList("files") != null) {
                                        List<AVFile> files = avDocument.getList("files");
                                        for (AVFile file : files) {
                                            small.add(file.getThumbnailUrl(true, 300, 300));
                                            bigPic.add(file.getUrl());
                                        }
                                    }
                                    healthRecordBean.smallPicUrls = small;
                                    healthRecordBean.picUrls = bigPic;
                                    healthRecordBeanList.add(healthRecordBean);
                                }
                                e.onNext(healthRecordBeanList);
                            }
                        }) .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Doctor-side version of the listing. The patient comes from the consultation conversation
     * instead of the signed-in user, and the mapping to beans is the same as in
     * getAllHealthRecord.
     */
    @Override
    public Observable<ArrayList<HealthRecordBean>> doctorGetAllHealthRecordByConversationId(final String consultConversationId) {

        return APIManager.getAPI(DoctorAPI.class).getYjkUser(consultConversationId)
                .flatMap(new Function<YjkUserBean, ObservableSource<ArrayList<HealthRecordBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<HealthRecordBean>> apply(final YjkUserBean yjkUserBean) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<ArrayList<HealthRecordBean>>() {
                            @Override
                            public void subscribe(ObservableEmitter<ArrayList<HealthRecordBean>> e) throws Exception {

                                AVQuery<AVObject> query = new AVQuery<>("Document");

                                query.whereEqualTo("patient", yjkUserBean._ref_members);
                                query.include("files");
                                query.addDescendingOrder("createdAt");

                                List<AVObject> avObjectList = query.find();
                                ArrayList<HealthRecordBean> healthRecordBeanList = new ArrayList<>(avObjectList.size());
                                for (AVObject avDocument : avObjectList) {
                                    HealthRecordBean healthRecordBean = new HealthRecordBean();
                                    healthRecordBean.objectId = avDocument.getObjectId();
                                    healthRecordBean.date = avDocument.getCreatedAt();
                                    healthRecordBean.title = avDocument.getString("title");
                                    healthRecordBean.type = avDocument.getString("type");
                                    healthRecordBean.department = avDocument.getString("department");
                                    healthRecordBean.describe = avDocument.getString("descriptionRemark");
                                    ArrayList<String> small = new ArrayList<>();
                                    ArrayList<String> bigPic = new ArrayList<>();
                                    // A missing files key gives null here, so this null check
                                    // alone yields the same empty lists as the check in
                                    // getAllHealthRecord.
                                    List<AVFile> files = avDocument.getList("files");
                                    if (files!= null) {
                                        for (AVFile file : files) {
                                            small.add(file.getThumbnailUrl(true, 300, 300));
                                            bigPic.add(file.getUrl());
                                        }
                                    }
                                    healthRecordBean.smallPicUrls = small;
                                    healthRecordBean.picUrls = bigPic;
                                    healthRecordBeanList.add(healthRecordBean);
                                }
                                e.onNext(healthRecordBeanList);
                            }
                        }) .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * The user lookup runs first, and only then is the Document found by objectId.
     */
    @Override
    public Observable<Boolean> deleteHealthRecord(final String objectId) {

        return APIManager.getAPI(UserAPI.class).getYjkUser(false)
                .flatMap(new Function<YjkUserBean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(YjkUserBean yjkUserBean) throws Exception {
                        return Observable
                                .create(new ObservableOnSubscribe<Boolean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                        AVQuery<AVObject> query = new AVQuery<>("Document");
                                        query.whereEqualTo("objectId", objectId);
                                        List<AVObject> list = query.find();
                                        // The row is deleted only when exactly one row matches.
                                        // Zero matches still emit true, so true does not confirm
                                        // that a deletion happened.
                                        if (list.size() == 1) {
                                            list.get(0).delete();
                                        }
                                        e.onNext(true);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Needs no user lookup. An empty id, or a query that does not return exactly one row, emits a
     * bean with isNull set instead of an error.
     */
    @Override
    public Observable<HealthRecordBean> findHealthRecord(final String objectId) {
        return Observable
                .create(new ObservableOnSubscribe<HealthRecordBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<HealthRecordBean> e) throws Exception {

                        if (TextUtils.isEmpty(objectId)) {
                            HealthRecordBean healthRecordBean = new HealthRecordBean();
                            healthRecordBean.isNull = true;
                            e.onNext(healthRecordBean);
                        } else {
                            AVQuery<AVObject> query = new AVQuery<>("Document");
                            query.whereEqualTo("objectId", objectId);
                            query.include("files");
                            query.include("patient");
                            // Including patient and patient.loginAccount lets the username be read
                            // from the nested pointers without extra queries.
                            query.include("patient.loginAccount");
                            List<AVObject> list = query.find();
                            if (list.size() == 1) {
                                AVObject avDocument = list.get(0);
                                HealthRecordBean healthRecordBean = new HealthRecordBean();
                                healthRecordBean.objectId = avDocument.getObjectId();
                                healthRecordBean.date = avDocument.getCreatedAt();
                                healthRecordBean.title = avDocument.getString("title");
                                healthRecordBean.type = avDocument.getString("type");
                                healthRecordBean.department = avDocument.getString("department");
                                healthRecordBean.describe = avDocument.getString("descriptionRemark");
                                // The username is "" when either the patient pointer or its
                                // loginAccount is missing.
                                AVObject patient = avDocument.getAVObject("patient");
                                if (patient != null){
                                    AVObject loginAccount = patient.getAVObject("loginAccount");
                                    if (loginAccount == null) {
                                        healthRecordBean.username = "";
                                    } else {
                                        healthRecordBean.username = loginAccount.getString("username");
                                    }
                                } else {
                                    healthRecordBean.username = "";

                                }
                                ArrayList<String> small = new ArrayList<>();
                                ArrayList<String> bigPic = new ArrayList<>();
                                List<AVFile> files = avDocument.getList("files");
                                if (files != null) {
                                    for (AVFile file : files) {
                                        small.add(file.getThumbnailUrl(true, 300, 300));
                                        bigPic.add(file.getUrl());
                                    }
                                }
                                healthRecordBean.smallPicUrls = small;
                                healthRecordBean.picUrls = bigPic;
                                e.onNext(healthRecordBean);
                            }else {
                                HealthRecordBean healthRecordBean = new HealthRecordBean();
                                healthRecordBean.isNull = true;
                                e.onNext(healthRecordBean);
                            }
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
