/*
 * Shows short toasts on the application context, so holding a MyToast does not keep an Activity
 * alive. A null message shows an empty toast.
 */
package com.telrinex.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private final Context mContext;

    public MyToast(Context context) {
        mContext = context.getApplicationContext();
    }

    public void showinfo(String info) {
        Toast.makeText(mContext, info == null ? "" : info, Toast.LENGTH_SHORT).show();
    }
}
