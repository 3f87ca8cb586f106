// Stand-in for LeanCloud ChatKit's LCIMConversationItemCache: the unread count of each conversation.
package cn.leancloud.chatkit.cache;

import java.util.HashMap;
import java.util.Map;

public class LCIMConversationItemCache {
  private static LCIMConversationItemCache instance;
  /**
   * Counts live only in memory; ChatKit's cache also stores them locally.
   */
  private final Map<String, Integer> unread = new HashMap<>();

  public static synchronized LCIMConversationItemCache getInstance() {
    if (instance == null) {
      instance = new LCIMConversationItemCache();
    }
    return instance;
  }

  public synchronized void increaseUnread(String conversationId) {
    unread.put(conversationId, getUnreadCount(conversationId) + 1);
  }

  public synchronized int getUnreadCount(String conversationId) {
    Integer n = unread.get(conversationId);
    return n == null ? 0 : n;
  }

  public synchronized void clearUnread(String conversationId) {
    unread.remove(conversationId);
  }
}
