package com.health.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.app.common.R;

/**
 * Title bar: back on the left, title in the middle, an action on the right. Title, action text
 * and back visibility come from the layout. Back finishes the Activity unless a listener is set.
 */
public class CommonTitleBarLayout extends RelativeLayout {
    private final TextView back, title, action;

    public CommonTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBarLayout);
        String titleText = a.getString(R.styleable.CommonTitleBarLayout_title);
        String actionText = a.getString(R.styleable.CommonTitleBarLayout_actionText);
        boolean showBack = a.getBoolean(R.styleable.CommonTitleBarLayout_showBack, true);
        a.recycle();
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(47, 169, 230));
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        back = text("<", 20, pad, ALIGN_PARENT_LEFT);
        back.setVisibility(showBack ? VISIBLE : GONE);
        title = text(titleText, 18, pad, CENTER_IN_PARENT);
        action = text(actionText, 15, pad, ALIGN_PARENT_RIGHT);
        setBackListener(null);
    }

    private TextView text(String s, int sp, int pad, int rule) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(tv, lp);
        return tv;
    }

    /** A null listener restores the default: finish the Activity. */
    public void setBackListener(View.OnClickListener listener) {
        back.setOnClickListener(listener != null ? listener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setActionListener(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
