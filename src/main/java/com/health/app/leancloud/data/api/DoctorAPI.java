/*
 * Declares doctor-side lookups: the doctor's own record, optionally refreshed, and the user record
 * tied to a conversation id.
 */
package com.health.app.leancloud.data.api;

import com.health.app.leancloud.data.bean.YjkDoctorBean;
import com.health.app.leancloud.data.bean.YjkUserBean;

import io.reactivex.Observable;

public interface DoctorAPI {
    /**
     * 获取医生信息
     */
    Observable<YjkDoctorBean> getYjkDoctor(boolean refresh);

    /**
     * 获取某个用户的user表信息
     */
    Observable<YjkUserBean> getYjkUser(String conversationId);
}
