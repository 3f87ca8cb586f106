/*
 * Turns a list of mixed objects into typed rows: getItemType tags each element by its runtime
 * class with a string code, and createItem builds the row item for that code. YjkUserBean maps to
 * "1", String to "2" and HealthRecordBean to "3". Any other object, null included, gets "-" and
 * falls through to NullItem.
 */
package com.telrinex.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.telrinex.ui.adapter.health_record.HeadItem;
import com.telrinex.ui.adapter.health_record.NullItem;
import com.telrinex.ui.adapter.health_record.RecordItem;
import com.telrinex.ui.adapter.health_record.TextItem;

import java.util.List;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

public class MyHealthRecordAdapter extends CommonRcvAdapter<Object> {

    public MyHealthRecordAdapter(@Nullable List<Object> datas) {
        super(datas);
    }

    @Override
    @NonNull
    public AdapterItem createItem(String type) {
        AdapterItem item;
        // The case labels must match the codes returned by getItemType; the "-" code and any
        // unknown string reach the default branch.
        switch (type) {
            case "1":
                item = new HeadItem();
                break;
            case "2":
                item = new TextItem();
                break;
            case "3":
                item = new RecordItem();
                break;
            default:
                item = new NullItem();
                break;

        }
        return item;
    }

    @Override
    public String getItemType(Object o) {
        // The checks are independent ifs, so if more than one matched, the last one would win.
        String s = "-";
        if (o instanceof YjkUserBean) {
            s = "1";
        }
        if (o instanceof String) {
            s = "2";
        }
        if (o instanceof HealthRecordBean) {
            s = "3";
        }
        return s;
    }
}
