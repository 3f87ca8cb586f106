// Stand-in for the LeanCloud Android SDK's AVUser: a _User row of the in-process cloud, with sign-up, log-in,
// the current user and password reset by SMS code.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    static volatile AVUser current;
    transient String password;
    String sessionToken;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        // Held only in memory, so the user is gone after a restart; the SDK restores the current
        // user it saved on disk.
        return current;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>("_User");
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void signUpInBackground(SignUpCallback callback) {
        CloudStore.inBackground(() -> {
            CloudStore.signUp(this);
            current = this;
            return null;
        }, callback);
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        CloudStore.inBackground(() -> current = CloudStore.logIn(username, password), callback);
    }

    public static void logOut() {
        current = null;
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        CloudStore.inBackground(() -> {
            CloudStore.requestPasswordReset(phone);
            return null;
        }, callback);
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword, UpdatePasswordCallback callback) {
        CloudStore.inBackground(() -> {
            CloudStore.resetPassword(smsCode, newPassword);
            return null;
        }, callback);
    }
}
