package com.telrinex.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telrinex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping vertical wheel of texts. Dragged or flung, it settles on an item and then tells
 * onItemSelectedListener which one.
 */
public class LoopView extends View {
    OnItemSelectedListener onItemSelectedListener;
    private final GestureDetector detector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private float offset, lastY;
    private ValueAnimator animator;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new LoopViewGestureListener(this));
        itemHeight = DensityUtil.dip2px(context, 36);
        paint.setTextSize(DensityUtil.dip2px(context, 16));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    int getSelectedItem() {
        int n = items.size();
        return n == 0 ? 0 : ((Math.round(offset / itemHeight) % n) + n) % n;
    }

    /** Flings the wheel with the given vertical velocity (px/s), then settles. */
    void scrollBy(float velocityY) {
        settle(offset - velocityY * 0.25f);
    }

    private void settle(float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, Math.round(to / itemHeight) * (float) itemHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onItemSelectedListener != null) {
                    post(new OnItemSelectedRunnable(LoopView.this));
                }
            }
        });
        animator.setDuration(300).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (detector.onTouchEvent(e)) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - e.getY();
                lastY = e.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(offset);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        if (n == 0) {
            return;
        }
        int sel = Math.round(offset / itemHeight);
        float cy = getHeight() / 2f, shift = offset - sel * itemHeight;
        for (int k = -3; k <= 3; k++) {
            paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            float y = cy + k * itemHeight - shift - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(items.get(((sel + k) % n + n) % n), getWidth() / 2f, y, paint);
        }
    }
}
