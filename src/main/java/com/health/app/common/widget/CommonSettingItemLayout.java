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
 * A clickable settings row: its title from the layout and an arrow.
 */
public class CommonSettingItemLayout extends LinearLayout {

    public CommonSettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemLayout);
        String title = a.getString(R.styleable.CommonSettingItemLayout_title);
        a.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(15);
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(Color.GRAY);
        addView(arrow);
    }
}
