// Stand-in for the LeanCloud Android SDK's LogInCallback: the logged-in user, on the main thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> extends AVCallback<T> {
    public abstract void done(T user, AVException e);

    @Override
    protected final void internalDone0(T user, AVException e) {
        done(user, e);
    }
}
