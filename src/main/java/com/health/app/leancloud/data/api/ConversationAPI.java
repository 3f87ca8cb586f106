/*
 * Declares conversation lookups, each returned as an Observable: listing conversation object ids,
 * loading one conversation into a ConversationBean, and resolving the user who created a given
 * conversation.
 */
package com.health.app.leancloud.data.api;

import com.health.app.leancloud.data.bean.ConversationBean;
import com.health.app.leancloud.data.bean.YjkUserBean;

import io.reactivex.Observable;

public interface ConversationAPI {
    /**
     * 获取群聊
     *
     * @return conversation object id
     */
    Observable<String> getAllConversation();

    /**
     * 获取群聊
     *
     * @return ConversationBean
     */
    Observable<ConversationBean> getConversation(String conversationId);

    /**
     * 获取群聊的创建者信息
     *
     * @return YjkUserBean
     */
    Observable<YjkUserBean> getConversationCreateMember(String conversationId);
}
