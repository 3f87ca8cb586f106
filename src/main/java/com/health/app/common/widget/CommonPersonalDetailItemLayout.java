package com.health.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.app.common.R;

/**
 * A profile row: its title from the layout and a value set in code.
 */
public class CommonPersonalDetailItemLayout extends LinearLayout {
    private final TextView value;

    public CommonPersonalDetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonPersonalDetailItemLayout);
        String title = a.getString(R.styleable.CommonPersonalDetailItemLayout_title);
        a.recycle();
        value = CommonSettingItemLayout.fill(this, title);
    }

    public void setValue(String text) {
        value.setText(text);
    }
}
