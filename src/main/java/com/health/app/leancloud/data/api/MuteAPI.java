/*
 * Declares per-conversation do-not-disturb switching on and off, plus a status query taking a
 * fromNet flag, all as Observable booleans.
 */
package com.health.app.leancloud.data.api;

import io.reactivex.Observable;

public interface MuteAPI {
    /**
     * 开启免打扰
     */
    Observable<Boolean> mute(String conversationId);

    /**
     * 关闭免打扰
     */
    Observable<Boolean> unMute(String conversationId);

    /**
     * 查询真正的免打扰
     */
    Observable<Boolean> isMute(String conversationId, boolean fromNet);
}
