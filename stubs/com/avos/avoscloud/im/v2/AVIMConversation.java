// Stand-in for the LeanCloud IM SDK's AVIMConversation: a _Conversation row of the stand-in store; its messages are rows of _ConversationHistory.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the _Conversation row once, when built, and keeps its members and attributes as a fixed
 * copy. Messages are saved as _ConversationHistory storage rows and read back from there. A sent
 * message is passed to AVIMClient.deliver for each other member rather than going through the
 * LeanCloud realtime service. A missing row shows up only later, as error 9100 from sendMessage.
 */
public class AVIMConversation {
  static final String CLASS = "_Conversation";
  private static final String HISTORY = "_ConversationHistory";
  private final AVIMClient client;
  private final String conversationId;
  private boolean found;
  private String name;
  private final List<String> members = new ArrayList<>();
  private final Map<String, Object> attributes = new HashMap<>();
  private Date lastMessageAt;

  AVIMConversation(AVIMClient client, String conversationId) {
    this.client = client;
    this.conversationId = conversationId;
    if (conversationId != null) {
      try {
        fill(new AVQuery<>(CLASS).get(conversationId));
      } catch (AVException ignored) {
        // left without members, as for an unknown id
      }
    }
  }

  AVIMConversation(AVIMClient client, AVObject row) {
    this.client = client;
    this.conversationId = row.getObjectId();
    fill(row);
  }

  private void fill(AVObject row) {
    found = true;
    name = row.getString("name");
    if (row.getList("m") != null) {
      for (Object m : row.getList("m")) {
        members.add(String.valueOf(m));
      }
    }
    if (row.get("attr") instanceof Map) {
      attributes.putAll((Map<String, Object>) row.get("attr"));
    }
    lastMessageAt = row.getDate("lm");
  }

  public String getConversationId() {
    return conversationId;
  }

  public String getName() {
    return name;
  }

  public List<String> getMembers() {
    return members;
  }

  public Object getAttribute(String key) {
    return attributes.get(key);
  }

  public Date getLastMessageAt() {
    return lastMessageAt;
  }

  /** Keeps the message in the history, marks the conversation's last message time and hands it to the other members' open clients. */
  public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
    AVIMClient.answer(() -> {
      if (!found) {
        throw new AVIMException(9100, "Conversation not found: " + conversationId);
      }
      message.conversationId = conversationId;
      message.from = client.getClientId();
      AVObject row = new AVObject(HISTORY);
      row.put("conversationId", conversationId);
      row.put("from", message.from);
      row.put("data", message.getContent());
      row.save();
      lastMessageAt = row.getCreatedAt();
      AVObject conversation = AVObject.createWithoutData(CLASS, conversationId);
      conversation.put("lm", lastMessageAt);
      conversation.save();
      for (String member : members) {
        if (!member.equals(message.from)) {
          AVIMClient.deliver(member, copy(row));
        }
      }
      return null;
    }, (none, e) -> callback.done(e));
  }

  public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
    queryMessages(1, new AVIMMessagesQueryCallback() {
      @Override
      public void done(List<AVIMMessage> messages, AVIMException e) {
        callback.done(messages == null || messages.isEmpty() ? null : messages.get(0), e);
      }
    });
  }

  /** The latest messages, oldest first. */
  public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
    AVIMClient.answer(() -> {
      List<AVIMMessage> out = new ArrayList<>();
      for (AVObject row : new AVQuery<>(HISTORY).whereEqualTo("conversationId", conversationId)
          .orderByDescending("createdAt").limit(limit).find()) {
        out.add(0, copy(row));
      }
      return out;
    }, callback::done);
  }

  private static AVIMMessage copy(AVObject row) {
    AVIMMessage m = AVIMMessageManager.parse(row.getString("data"));
    m.conversationId = row.getString("conversationId");
    m.from = row.getString("from");
    return m;
  }
}
