package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a load error; a click on it makes the container retry. State 0: the retry is under way.
 */
class ErrorView extends TextView {

    ErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(UiHelper.YouzanColors.GRAY_99);
    }

    void setMessage(String message) {
        setText(message == null ? "加载失败，点击重试" : "加载失败，点击重试\n" + message);
    }

    void setState(int state) {
        if (state == 0) {
            setText("正在重新加载…");
        }
    }
}
