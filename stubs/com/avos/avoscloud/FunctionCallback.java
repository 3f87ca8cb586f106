// Stand-in for the LeanCloud Android SDK's FunctionCallback: a cloud function's result, on the main thread.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> extends AVCallback<T> {
    public abstract void done(T object, AVException e);

    @Override
    protected final void internalDone0(T object, AVException e) {
        done(object, e);
    }
}
