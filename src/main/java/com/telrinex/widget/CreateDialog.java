/*
 * Builds dialogs in code. waitingDialog and infoDialog lay out a padded LinearLayout of text views
 * and wrap it in MDialog, while the two card dialogs use the platform AlertDialog.Builder.
 * alertDialog is infoDialog without a title. Callers keep the returned MDialog to close it later,
 * and dismiss checks that the Activity is not finishing before it closes the dialog.
 */
package com.telrinex.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrinex.utils.DensityUtil;

/**
 * The app's dialogs, each shown on return. The buttons of alert and info dialogs do not dismiss
 * by themselves: the first text goes with the first listener, and each listener dismisses.
 */
public class CreateDialog {

    public static MDialog waitingDialog(Activity act) {
        LinearLayout root = column(act);
        // column makes the layout vertical. The waiting dialog switches it to horizontal so the
        // spinner and its label sit side by side.
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(new ProgressBar(act));
        root.addView(text(act, "加载中...", 15));
        // MDialog turns off cancel on outside touch, so a tap outside does not close the waiting
        // dialog.
        MDialog md = new MDialog(act, root);
        md.show();
        return md;
    }

    public static MDialog alertDialog(Activity act, String message, String btn1, String btn2,
                                      View.OnClickListener l1, View.OnClickListener l2) {
        return infoDialog(act, null, message, btn1, btn2, l1, l2);
    }

    public static MDialog infoDialog(Activity act, String title, String content, String btn1, String btn2,
                                     View.OnClickListener l1, View.OnClickListener l2) {
        LinearLayout root = column(act);
        // A null or empty title adds no title view, which is how alertDialog gets its untitled
        // layout.
        if (!TextUtils.isEmpty(title)) {
            root.addView(text(act, title, 17));
        }
        root.addView(text(act, content, 15));
        LinearLayout buttons = new LinearLayout(act);
        // Zero width with weight 1 splits the row evenly between the two buttons, whatever the
        // lengths of their texts.
        buttons.addView(button(act, btn1, l1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(act, btn2, l2), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        MDialog md = new MDialog(act, root);
        md.show();
        return md;
    }

    public static void dismiss(Activity act, MDialog md) {
        // A null dialog, a hidden dialog or a finishing Activity leads to no dismiss call.
        if (md != null && md.isShowing() && !act.isFinishing()) {
            md.dismiss();
        }
    }

    /** The card has expired: asks to renew. */
    public static AlertDialog continuationCard(Context ctx, DialogInterface.OnClickListener listener) {
        // The listener gets the platform's DialogInterface callback, and AlertDialog closes itself
        // after a button click.
        return new AlertDialog.Builder(ctx).setTitle("会员卡已过期")
                .setMessage("您的会员卡已过期，请续费后继续使用会员服务").setPositiveButton("我知道了", listener).show();
    }

    /** The card expires within seven days. */
    public static AlertDialog sevenContinuationCard(Context ctx, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(ctx).setTitle("会员卡即将到期")
                .setMessage("您的会员卡将在7天内到期，请及时续费").setPositiveButton("我知道了", listener).show();
    }

    private static LinearLayout column(Context ctx) {
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels so the margin looks the same across screen densities.
        int pad = DensityUtil.dip2px(ctx, 16);
        root.setPadding(pad, pad, pad, pad);
        return root;
    }

    private static TextView text(Context ctx, String s, int sp) {
        TextView tv = new TextView(ctx);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(Color.DKGRAY);
        int pad = DensityUtil.dip2px(ctx, 8);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static TextView button(Context ctx, String s, View.OnClickListener l) {
        // Starts from the plain text style at 16 sp, then centres and recolours it. The listener
        // is set exactly as given, even when it is null.
        TextView tv = text(ctx, s, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.rgb(47, 169, 230));
        tv.setOnClickListener(l);
        return tv;
    }
}
