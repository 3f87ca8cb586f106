// Stand-in for the LeanCloud IM SDK's AVIMMessageManager: the registered typed message classes and the handler of delivered messages.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AVIMMessageManager {
  private static final Map<Integer, Class<? extends AVIMTypedMessage>> TYPES = new HashMap<>();
  static AVIMMessageHandler handler;

  static {
    registerAVIMMessageType(AVIMTextMessage.class);
  }

  public static void registerAVIMMessageType(Class<? extends AVIMTypedMessage> type) {
    TYPES.put(type.getAnnotation(AVIMMessageType.class).type(), type);
  }

  public static void registerDefaultMessageHandler(AVIMMessageHandler messageHandler) {
    handler = messageHandler;
  }

  /** Re-creates a message from its content: a typed one as its registered class. */
  static AVIMMessage parse(String content) {
    AVIMMessage m;
    try {
      JSONObject json = new JSONObject(content);
      if (!json.has("_lctype")) {
        throw new JSONException("untyped");
      }
      Class<? extends AVIMTypedMessage> type = TYPES.get(json.getInt("_lctype"));
      AVIMTypedMessage typed = type == null ? new AVIMTypedMessage() : type.newInstance();
      typed.messageType = json.getInt("_lctype");
      typed.setContent(content);
      m = typed;
    } catch (JSONException e) {
      m = new AVIMMessage();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    m.content = content;
    return m;
  }
}
