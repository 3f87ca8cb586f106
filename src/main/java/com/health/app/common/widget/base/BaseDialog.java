/*
 * Base for dialogs whose constructor inflates a layout, sizes the window to the display size
 * returned by getW_H, then calls the subclass hooks initView and initData in that order.
 * Subclasses supply those hooks, may override getW_H to choose another window size, and look up
 * views with the generic $ helper.
 */
package com.health.app.common.widget.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.health.app.common.R;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, @LayoutRes int layoutResID) {
        super(context, R.style.yjk_common_BaseDialog);
        init(layoutResID);
    }

    public BaseDialog(Context context, int layoutResID, int theme) {
        super(context, theme);
        init(layoutResID);
    }

    /**
     * Runs from the constructors, so initView and initData execute before any subclass field
     * initializers. Content is set first so that findViewById works in both hooks.
     */
    private void init(@LayoutRes int layoutResID) {
        setContentView(layoutResID);
        setProperty();
        initView();
        initData();
    }

    private void setProperty() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.x = 0;
        lp.y = 0;
        Point size = getW_H();
        lp.width = size.x;
        lp.height = size.y;
        win.setAttributes(lp);
    }

    @SuppressLint("NewApi")
    protected Point getW_H() {
        Point size = new Point();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.x = d.getWidth();
            size.y = d.getHeight();
        } else {
            d.getSize(size);
        }

        return size;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected <T extends View> T $(int viewId) {
        return (T) findViewById(viewId);
    }
}
