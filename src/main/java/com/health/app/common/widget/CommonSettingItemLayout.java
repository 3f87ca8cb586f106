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
        setClickable(true);
        fill(this, title).setText(">");
    }

    /** Lays out a row: the title, taking the free width, then a grey trailing text that it returns. */
    static TextView fill(LinearLayout row, String title) {
        Context context = row.getContext();
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(15);
        row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView trailing = new TextView(context);
        trailing.setTextColor(Color.GRAY);
        row.addView(trailing);
        return trailing;
    }
}
