// Stand-in for the LeanCloud Android SDK's FindCallback: the rows found, on the main thread.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> extends AVCallback<List<T>> {
    public abstract void done(List<T> list, AVException e);

    @Override
    protected final void internalDone0(List<T> list, AVException e) {
        done(list, e);
    }
}
