/*
 * Shows the dia_record_type layout as a dialog with two selectable options and a root view that
 * closes the dialog when tapped. Callers attach their own handlers to the two options through the
 * setters. Those setters use views looked up in initView, so they must be called after initView
 * has run, or they throw NullPointerException.
 */
package com.telrinex.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.health.app.common.widget.base.BaseDialog;
import com.telrinex.R;

public class RecordTypeDialog extends BaseDialog {
    private AppCompatTextView tvCartridge;
    private AppCompatTextView tvPaper;
    private View rootView;

    public RecordTypeDialog(Context context) {
        super(context, R.layout.dia_record_type);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvCartridge = $(R.id.tvCartridge);
        tvPaper = $(R.id.tvPaper);
        rootView = $(R.id.rootView);

        // Only taps on the root view close the dialog. The option views get their own listeners
        // from the setters below.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Replaces any earlier listener on the cartridge option, since a view holds one click
     * listener.
     */
    public void setCartridgeListener(View.OnClickListener listener) {
        tvCartridge.setOnClickListener(listener);
    }
    public void setPaperListener(View.OnClickListener listener) {
        tvPaper.setOnClickListener(listener);
    }


}
