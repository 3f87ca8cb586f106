package com.telrinex.view.enter;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Common base of the app's screens: the Activity itself as mAct and a typed view finder.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected Activity mAct = this;

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }
}
