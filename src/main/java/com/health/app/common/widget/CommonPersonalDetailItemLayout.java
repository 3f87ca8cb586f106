package com.health.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(15);
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        value = new TextView(context);
        value.setTextColor(Color.GRAY);
        addView(value);
    }

    public void setValue(String text) {
        value.setText(text);
    }
}
