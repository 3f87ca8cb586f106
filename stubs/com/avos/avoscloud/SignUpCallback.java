// Stand-in for the LeanCloud Android SDK's SignUpCallback: done(e) on the main thread, e null on success.
package com.avos.avoscloud;

public abstract class SignUpCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected final void internalDone0(Void v, AVException e) {
        done(e);
    }
}
