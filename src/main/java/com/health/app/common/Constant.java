package com.health.app.common;

import android.text.TextUtils;

public final class Constant {

    /**
     * Keys of the LeanCloud application, used by the SDK and by the REST headers.
     */
    public static final class LeanCloud {
        public static final String APP_ID = "yjk-patient-app-id";
        public static final String APP_KEY = "yjk-patient-app-key";
    }

    public static final class H5 {
        /**
         * Membership application page; the user's objectId is appended.
         */
        public static final String APPLY_MEMBER = "http://health-app.example/apply-member?userId=";
    }

    public static final class VIP {
        /**
         * Display name of a card level ("VIP1" to "VIP5"); another value is shown as it is, null as "".
         */
        public static String getVipName(String level) {
            if (TextUtils.isEmpty(level)) {
                return "";
            }
            switch (level.toUpperCase()) {
                case "VIP1":
                    return "一级会员";
                case "VIP2":
                    return "二级会员";
                case "VIP3":
                    return "三级会员";
                case "VIP4":
                    return "四级会员";
                case "VIP5":
                    return "五级会员";
                default:
                    return level;
            }
        }
    }
}
