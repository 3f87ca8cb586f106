/*
 * A placeholder row for the empty case: it inflates its own layout and binds no views and no data.
 */
package com.telrinex.ui.adapter.health_record;

import android.view.View;

import com.telrinex.R;

import kale.adapter.item.AdapterItem;

public class NullItem implements AdapterItem {

    @Override
    public int getLayoutResId() {
        return R.layout.item_my_health_record_null;
    }

    /**
     * The layout has nothing to fill, so all three hooks are left empty.
     */
    @Override
    public void bindViews(View view) {

    }

    @Override
    public void setViews() {
        
    }

    @Override
    public void handleData(Object o, final int position) {
        
    }
}
