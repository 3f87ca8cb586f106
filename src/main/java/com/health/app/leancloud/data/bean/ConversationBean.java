package com.health.app.leancloud.data.bean;

public class ConversationBean {
    public String objectId;
    /**
     * The creator's client id, which is the _User username.
     */
    public String c;
}
