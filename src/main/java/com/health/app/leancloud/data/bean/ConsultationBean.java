/*
 * Serializable holder for one consultation message: group and conversation ids, sender, text,
 * avatar URL, and a time string beside its Date.
 */
package com.health.app.leancloud.data.bean;

import java.io.Serializable;
import java.util.Date;

public class ConsultationBean implements Serializable {
    public int index;
    public String groupId = "";
    public String name = "";
    public String time = "";
    public Date timeOriginDate;
    public String conversationId = "";
    public String text = "";
    public String from = "";
    public String userPicUrl = "";
}
