/*
 * A CompoundButton drawn by hand. onMeasure asks for 50×30 dp unless the parent decides otherwise.
 * onDraw paints a rounded track, green when checked and grey when not and dimmed when disabled,
 * with a white knob at the matching end. The listener is kept in a field as well as in the base
 * class, so setChecked can mute it for one change and then restore it.
 */
package com.telrinex.widget.switchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.telrinex.utils.DensityUtil;

/**
 * An iOS-style on/off switch; a tap toggles it unless it is disabled.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Removes the default check-mark drawable so only the drawn track shows.
        setButtonDrawable(null);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
        super.setOnCheckedChangeListener(l);
    }

    /** Sets the state; with notify false the listener is not told. */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // Detaching the listener around the change stops the callback from firing. The listener is
        // then restored from the stored reference, which is why setOnCheckedChangeListener records
        // it.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(DensityUtil.dip2px(getContext(), 50), widthMeasureSpec),
                resolveSize(DensityUtil.dip2px(getContext(), 30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so the track ends are semicircles and the knob, 2 px
        // smaller, fits inside them.
        float h = getHeight(), w = getWidth(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? Color.rgb(76, 217, 100) : Color.rgb(220, 220, 220));
        paint.setAlpha(isEnabled() ? 255 : 120);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
    }
}
