/*
 * Binds one health record row, showing its date, title, department and description, and opens the
 * record's detail screen when the row is tapped. bindViews caches the views, and handleData fills
 * them and attaches the click listener for the bound record.
 */
package com.telrinex.ui.adapter.health_record;

import android.view.View;
import android.widget.TextView;

import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.telrinex.R;
import com.telrinex.view.myCenter.RecordInfoActivity;

import java.text.SimpleDateFormat;

import kale.adapter.item.AdapterItem;

public class RecordItem implements AdapterItem{
    private TextView tvDate;
    private TextView tvTitle;
    private TextView tvOffice;
    private TextView tvRecordDescriptionContent;
    private View vClickView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_my_health_record_record;
    }

    @Override
    public void bindViews(View view) {
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvOffice = (TextView) view.findViewById(R.id.tvOffice);
        tvRecordDescriptionContent = (TextView) view.findViewById(R.id.tvRecordDescriptionContent);
        vClickView = view.findViewById(R.id.vClickView);
    }

    /**
     * Nothing is wired here, because the click target needs the record, which only handleData
     * receives.
     */
    @Override
    public void setViews() {

    }

    @Override
    public void handleData(Object o, final int position) {
        // Data that is not a HealthRecordBean leaves the row's earlier text and listener
        // unchanged.
        if (o instanceof HealthRecordBean) {
            final HealthRecordBean healthRecordBean = (HealthRecordBean) o;
            // A new formatter is built on every bind; the pattern yields a zero-padded
            // year-month-day string.
            tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(healthRecordBean.date));
            tvTitle.setText(healthRecordBean.title);
            tvOffice.setText(healthRecordBean.department);
            tvRecordDescriptionContent.setText(healthRecordBean.describe);
            // The listener is replaced on every bind and captures the final bean, so a recycled
            // row opens the record it was last bound to.
            vClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecordInfoActivity.start(view.getContext(), healthRecordBean);
                }
            });
        }
    }
}
