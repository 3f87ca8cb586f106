/*
 * Wraps the LeanCloud REST password-change request in an RxJava Observable, using the id and
 * session token of the current AVUser.
 */
package com.health.app.leancloud.data.rest;

import com.avos.avoscloud.AVUser;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LeanCloudBiz {

    private static final String TAG = "LeanCloudBiz";

    // 修改密码
    public Observable<JsonObject> updatePassword(String appId, String appKey, String originPassword, String newPassword) {
        // Expects a logged-in user, because the object id and session token are read straight off
        // the current user.
        String userId = AVUser.getCurrentUser().getObjectId();
        String sessionToken = AVUser.getCurrentUser().getSessionToken();
        Map<String, Object> body = new HashMap<>(2);
        body.put("old_password", originPassword);
        body.put("new_password", newPassword);
        // The request runs on an IO thread and results arrive on the Android main thread, so
        // subscribers may update views.
        return LeanCloudRetrofitBuild.getInstance()
                .getApi()
                .updatePassword(appId,
                        appKey,
                        sessionToken,
                        userId,
                        body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
