// Stand-in for the LeanCloud IM SDK's AVIMTypedMessage: a message whose @AVIMMessageField fields travel as JSON content with "_lctype".
package com.avos.avoscloud.im.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
  int messageType;

  public AVIMTypedMessage() {
    AVIMMessageType t = getClass().getAnnotation(AVIMMessageType.class);
    messageType = t == null ? 0 : t.type();
  }

  public int getMessageType() {
    return messageType;
  }

  @Override
  public String getContent() {
    if (getClass() == AVIMTypedMessage.class && content != null) {
      return content;
    }
    try {
      JSONObject json = new JSONObject().put("_lctype", messageType);
      for (Field f : fields()) {
        json.putOpt(f.getAnnotation(AVIMMessageField.class).name(), JSONObject.wrap(f.get(this)));
      }
      return json.toString();
    } catch (JSONException | IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setContent(String content) {
    try {
      JSONObject json = new JSONObject(content);
      for (Field f : fields()) {
        f.set(this, plain(json.opt(f.getAnnotation(AVIMMessageField.class).name())));
      }
    } catch (JSONException | IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private List<Field> fields() {
    List<Field> out = new ArrayList<>();
    for (Class<?> c = getClass(); c != AVIMTypedMessage.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.isAnnotationPresent(AVIMMessageField.class)) {
          f.setAccessible(true);
          out.add(f);
        }
      }
    }
    return out;
  }

  private static Object plain(Object v) throws JSONException {
    if (v instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      JSONObject o = (JSONObject) v;
      for (Iterator<String> it = o.keys(); it.hasNext(); ) {
        String k = it.next();
        map.put(k, plain(o.get(k)));
      }
      return map;
    }
    if (v instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) v).length(); i++) {
        list.add(plain(((JSONArray) v).get(i)));
      }
      return list;
    }
    return v == JSONObject.NULL ? null : v;
  }
}
