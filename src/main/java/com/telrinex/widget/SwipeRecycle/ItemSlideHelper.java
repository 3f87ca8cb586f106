/*
 * A RecyclerView touch listener that drags a row's itemView sideways with scrollTo.
 * onInterceptTouchEvent records the down point and the target row, and claims the gesture once a
 * move is mostly horizontal and past the touch slop. onTouchEvent then scrolls the row, clamped
 * between 0 and the callback's range, and on release animates it fully open or closed. target and
 * the touch coordinates are shared between the two methods and between gestures, which is how an
 * open row is remembered.
 */
package com.telrinex.widget.SwipeRecycle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Slides a row sideways to reveal the view behind it (e.g. a delete button), within the range the
 * callback gives. On release the row snaps open or closed; a touch elsewhere closes an open row.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {
    private final Callback callback;
    private final int touchSlop;
    /**
     * Stays set after a gesture, so the next down can find a row that is still open.
     */
    private RecyclerView.ViewHolder target;
    private float downX, downY, lastX;
    private boolean dragging;

    public ItemSlideHelper(Context context, Callback callback) {
        this.callback = callback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                dragging = false;
                View child = callback.findTargetView(x, y);
                // A non-zero scrollX means the previous target row is still open, so this down is
                // handled against that row before a new target is picked.
                if (target != null && target.itemView.getScrollX() != 0) {
                    View open = target.itemView;
                    // a touch on the revealed part goes to it; any other touch closes the row
                    if (child != open || x < open.getRight() - open.getScrollX()) {
                        slideTo(0);
                        // Returning true claims the gesture, so the touch that closes the row does
                        // not also click another row.
                        return true;
                    }
                    return false;
                }
                // A down outside any row clears target, so the moves that follow are not claimed.
                target = child == null ? null : callback.getChildViewHolder(child);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                // A row with zero range never slides. Example with a slop of 8: dx 12 and dy 5
                // starts a drag, while dx 12 and dy 15 is left to the list's vertical scroll.
                dragging = target != null && callback.getHorizontalRange(target) > 0
                        && dx > touchSlop && dx > Math.abs(y - downY);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (target == null || !dragging) {
            return;
        }
        View row = target.itemView;
        int range = callback.getHorizontalRange(target);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX. For example, scrollX 40, lastX 300 and x
                // 280 give 60, which is then clamped to 0..range.
                int to = (int) Math.max(0, Math.min(range, row.getScrollX() + lastX - e.getX()));
                row.scrollTo(to, 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end. With a range of 200, a release at 120 opens the row
                // fully and a release at 90 closes it.
                slideTo(row.getScrollX() > range / 2 ? range : 0);
                dragging = false;
                break;
        }
    }

    private void slideTo(int x) {
        ObjectAnimator.ofInt(target.itemView, "scrollX", x).setDuration(200).start();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface Callback {
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        View findTargetView(float x, float y);
    }
}
