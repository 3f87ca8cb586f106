package com.telrinex.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel of items. A fling moves the selection one item per 1000 px/s, then tells
 * onItemSelectedListener which one.
 */
public class LoopView extends View {
    OnItemSelectedListener onItemSelectedListener;
    private int selectedItem;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int getSelectedItem() {
        return selectedItem;
    }

    void scrollBy(float velocityY) {
        selectedItem = Math.max(0, selectedItem - Math.round(velocityY / 1000f));
        if (onItemSelectedListener != null) {
            post(new OnItemSelectedRunnable(this));
        }
    }
}
