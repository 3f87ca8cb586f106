// Stand-in for the LeanCloud Android SDK's PushService: channel subscriptions of this device, and delivery of
// a push that reaches it by opening the subscribed (else the default) Activity.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushService {
    private static final Map<Object, Class<? extends Activity>> subscriptions = new HashMap<>();
    private static Class<? extends Activity> defaultActivity;

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscriptions.put(channel, cls);
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        List<Object> channels = new ArrayList<>();
        if (installation.getList("channels") != null) {
            channels.addAll(installation.getList("channels"));
        }
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
        installation.put("channels", channels);
        installation.saveInBackground();
    }

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultActivity = cls;
    }

    static synchronized void reset() {
        subscriptions.clear();
        defaultActivity = null;
    }

    /**
     * The target Activity starts at once, where the LeanCloud SDK shows a notification that opens
     * it when tapped, and for data with an action broadcasts an Intent instead.
     */
    static synchronized void deliver(Map<String, Object> data, Collection<?> channels) {
        Class<? extends Activity> target = defaultActivity;
        for (Object channel : channels == null ? Collections.emptyList() : channels) {
            if (subscriptions.containsKey(channel)) {
                target = subscriptions.get(channel);
                break;
            }
        }
        if (target == null || AVOSCloud.applicationContext == null) {
            return;
        }
        Intent intent = new Intent(AVOSCloud.applicationContext, target)
                .putExtra("com.avoscloud.Data", new JSONObject(data).toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data.get("action") != null) {
            intent.setAction(data.get("action").toString());
        }
        AVOSCloud.applicationContext.startActivity(intent);
    }
}
