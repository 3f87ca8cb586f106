/*
 * Declares a doctor-side cleanup pass run with an IM client, emitting its results as strings.
 */
package com.health.app.leancloud.data.api;

import com.avos.avoscloud.im.v2.AVIMClient;

import io.reactivex.Observable;

public interface UpdateOldDataAPI {
    /**
     * 医生去查询系统消息、群聊的无效数据+更新用户头像
     */
    Observable<String> doctorUpdateOldData(AVIMClient imClient);
}
