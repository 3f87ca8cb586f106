/*
 * Draws a 1dp horizontal divider in the given colour under each attached RecyclerView child except
 * the last one. getItemOffsets reserves a 1dp gap below every item, and onDrawOver paints into
 * that gap after the children are drawn. Each divider spans the child's width minus its horizontal
 * margins and padding.
 */
package com.telrinex.widget.SwipeRecycle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint();
    private int mColor;

    public LinearItemDecoration(@ColorInt int color) {
        this.mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * Colour 0 is fully transparent in ARGB, so this constructor reserves the gaps but draws
     * nothing visible.
     */
    public LinearItemDecoration() {
        this(0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Converts 1dp to pixels for the current screen, for example 3px at density 3.0. It is
        // recomputed on every draw pass.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics());
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final int childCount = layoutManager.getChildCount();
        Rect rect = new Rect();
        // The loop stops at childCount - 1, so the last attached child gets no line, though its
        // gap is still reserved. With zero or one child, nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = layoutManager.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's bottom margin, which is where the reserved
            // decoration inset begins.
            rect.top = child.getBottom() + params.bottomMargin;
            rect.bottom = rect.top + height;
            rect.left = child.getLeft() + params.leftMargin + child.getPaddingLeft();
            rect.right = child.getRight() - child.getPaddingRight() - params.rightMargin;
            canvas.drawRect(rect, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 在每个 item 底部留出 1dp，供 onDrawOver 绘制分割线
        outRect.set(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics()));
    }


}
