/*
 * Shows a single string as a section title. The layout's root view is itself the TextView.
 */
package com.telrinex.ui.adapter.health_record;

import android.view.View;
import android.widget.TextView;

import com.telrinex.R;

import kale.adapter.item.AdapterItem;

public class TextItem implements AdapterItem {
    TextView tvTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.item_my_health_record_text;
    }

    @Override
    public void bindViews(View view) {
        // Casts the root view directly, so the layout root must be a TextView.
        tvTitle = (TextView) view;
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(Object o, final int position) {
        // The data must be a String, or the cast throws ClassCastException.
        tvTitle.setText((String) o);
    }
}
