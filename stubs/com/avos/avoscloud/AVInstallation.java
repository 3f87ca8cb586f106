// Stand-in for the LeanCloud Android SDK's AVInstallation: this device's _Installation row in the in-process cloud.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    static AVInstallation current;

    public AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        // Kept only in memory; the SDK keeps the installation across launches.
        if (current == null) {
            current = new AVInstallation();
            current.put("installationId", UUID.randomUUID().toString());
            current.put("deviceType", "android");
        }
        return current;
    }

    public static AVQuery<AVInstallation> getQuery() {
        return new AVQuery<>("_Installation");
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
