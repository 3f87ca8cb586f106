/*
 * A Dialog without a title that shows a given content view and does not close on a touch outside
 * it.
 */
package com.telrinex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The app's dialog; CreateDialog builds its content.
 */
public class MDialog extends Dialog {

    public MDialog(Context context, View content) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setCanceledOnTouchOutside(false);
    }
}
