// Stand-in for the LeanCloud Android SDK's AVPush: resolves its installation query in the in-process cloud,
// keeps every push in CloudStore.PUSHES and delivers it when it reaches this device's installation, after the sender's turn.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AVPush {
    private AVQuery<? extends AVInstallation> query = AVInstallation.getQuery();
    private Map<String, Object> data;
    private boolean toAndroid = true;

    public void setQuery(AVQuery<? extends AVInstallation> query) {
        this.query = query;
    }

    /** No iOS devices take part here. */
    public void setPushToIOS(boolean toIOS) {
    }

    public void setPushToAndroid(boolean toAndroid) {
        this.toAndroid = toAndroid;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void sendInBackground() {
        sendInBackground(null);
    }

    public void sendInBackground(SendCallback callback) {
        CloudStore.inBackground(() -> {
            send();
            return null;
        }, callback);
    }

    private void send() throws AVException {
        List<String> reached = new ArrayList<>();
        for (AVObject installation : query.setLimit(Integer.MAX_VALUE).find()) {
            reached.add(installation.getObjectId());
        }
        Object[] asked = query.where.get("channels|in");
        Collection<?> channels = asked == null ? null : (Collection<?>) asked[2];
        CloudStore.Push push = new CloudStore.Push(data, channels, reached);
        CloudStore.PUSHES.add(push);
        if (toAndroid) {
            // The cloud sends the push after the sender's turn: this device gets it if it matches by then.
            CloudStore.post(() -> reachHere(push));
        }
    }

    private void reachHere(CloudStore.Push push) {
        String here = AVInstallation.current == null ? null : AVInstallation.current.getObjectId();
        try {
            for (AVObject installation : query.find()) {
                if (installation.getObjectId().equals(here)) {
                    if (!push.installations.contains(here)) {
                        push.installations.add(here);
                    }
                    PushService.deliver(data, push.channels);
                }
            }
        } catch (AVException ignored) {
        }
    }
}
