package com.health.app.common.db;

import android.content.SharedPreferences;

import com.health.app.common.preference.PreferencesManager;

/**
 * A stored unread-message counter per user, tab, group, type and conversation.
 */
public class UnReadMsgUtil {
    private final String key;

    private UnReadMsgUtil(String key) {
        this.key = key;
    }

    private static SharedPreferences sp() {
        return PreferencesManager.sp("unread_msg");
    }

    public int getNumber() {
        return sp().getInt(key, 0);
    }

    /** Counts one more unread message. */
    public void add() {
        sp().edit().putInt(key, getNumber() + 1).apply();
    }

    public void clear() {
        sp().edit().remove(key).apply();
    }

    public static class Builder {
        private final String username;
        private String tabId, groupId, typeId, conversationId;

        public Builder(String username) {
            this.username = username;
        }

        public Builder tabId(String tabId) {
            this.tabId = tabId;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder typeId(String typeId) {
            this.typeId = typeId;
            return this;
        }

        public Builder conversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public UnReadMsgUtil build() {
            return new UnReadMsgUtil(username + "|" + tabId + "|" + groupId + "|" + typeId + "|" + conversationId);
        }
    }
}
