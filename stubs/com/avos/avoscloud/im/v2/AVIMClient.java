// Stand-in for the LeanCloud IM SDK's AVIMClient: one client per client id (the username), opened and closed in this process.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class AVIMClient {
  private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
  private final String clientId;
  private boolean opened;

  private AVIMClient(String clientId) {
    this.clientId = clientId;
  }

  public static synchronized AVIMClient getInstance(String clientId) {
    AVIMClient c = CLIENTS.get(clientId);
    if (c == null) {
      c = new AVIMClient(clientId);
      CLIENTS.put(clientId, c);
    }
    return c;
  }

  public String getClientId() {
    return clientId;
  }

  public void open(AVIMClientCallback callback) {
    opened = true;
    done(callback);
  }

  public void close(AVIMClientCallback callback) {
    opened = false;
    done(callback);
  }

  private void done(final AVIMClientCallback callback) {
    if (callback != null) {
      post(new Runnable() {
        @Override
        public void run() {
          callback.done(AVIMClient.this, null);
        }
      });
    }
  }

  public AVIMConversationQuery getQuery() {
    return new AVIMConversationQuery(this);
  }

  /** Never null: an unknown or null id gives a conversation without members that cannot be sent to. */
  public AVIMConversation getConversation(String conversationId) {
    return new AVIMConversation(this, conversationId);
  }

  /** Hands a sent message to the member's client if it is open here, on the main thread. */
  static synchronized void deliver(String member, final AVIMMessage message) {
    final AVIMClient c = CLIENTS.get(member);
    if (c != null && c.opened) {
      post(new Runnable() {
        @Override
        public void run() {
          if (c.opened && AVIMMessageManager.handler != null) {
            AVIMMessageManager.handler.onMessage(message, c.getConversation(message.conversationId), c);
          }
        }
      });
    }
  }

  static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  interface Work<T> {
    T run() throws AVException;
  }

  /** Does the work now and hands its result, or its error as an AVIMException, to done on the main thread. */
  static <T> void answer(Work<T> work, final BiConsumer<T, AVIMException> done) {
    T result = null;
    AVIMException error = null;
    try {
      result = work.run();
    } catch (AVException e) {
      error = AVIMException.of(e);
    }
    final T r = result;
    final AVIMException e = error;
    post(() -> done.accept(r, e));
  }
}
