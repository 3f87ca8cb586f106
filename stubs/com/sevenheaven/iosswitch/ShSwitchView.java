// Stand-in for 7heaven's SHSwitchView: an iOS-style on/off switch that a tap toggles.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShSwitchView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean on;
  private OnSwitchStateChangeListener listener;

  public interface OnSwitchStateChangeListener {
    void onSwitchStateChange(boolean isOn);
  }

  public ShSwitchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
  }

  public boolean isOn() {
    return on;
  }

  /**
   * The animated flag is ignored here, so the switch jumps to its new state on the next draw; the
   * SHSwitchView library slides the knob across when animated is true.
   */
  public void setOn(boolean on, boolean animated) {
    this.on = on;
    invalidate();
  }

  public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      performClick();
    }
    return true;
  }

  @Override
  public boolean performClick() {
    setOn(!on, true);
    if (listener != null) {
      listener.onSwitchStateChange(on);
    }
    return super.performClick();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float dp = getResources().getDisplayMetrics().density;
    setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (32 * dp), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float h = getHeight();
    paint.setColor(on ? Color.rgb(76, 217, 100) : Color.LTGRAY);
    canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, paint);
    paint.setColor(Color.WHITE);
    canvas.drawCircle(on ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
  }
}
