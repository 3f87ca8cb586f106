package com.ralnolio.message_type;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * The app's own IM message (shared with the doctor app): its attrs say what happened, "type" 1 a
 * new health record ("documentObjectId"), 2 an updated health-information table
 * ("memberObjectId").
 */
@AVIMMessageType(type = 2)
public class CustomMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
