// Stand-in for the LeanCloud Android SDK's AVCallback: the base of every callback, delivered on the main thread.
package com.avos.avoscloud;

public abstract class AVCallback<T> {
    protected abstract void internalDone0(T t, AVException e);

    public void internalDone(final T t, final AVException e) {
        CloudStore.post(() -> internalDone0(t, e));
    }
}
