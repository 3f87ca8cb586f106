package com.telrinex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.telrinex.R;
import com.telrinex.ui.adapter.MyHealthRecordAdapter;
import com.telrinex.view.enter.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Searches the passed health records for the typed keyword; a hit opens its record.
 */
public class SearchMyHealthRecordActivity extends BaseFragmentActivity {
    private static final String RECORDS = "records";
    private ArrayList<HealthRecordBean> records;
    private final ArrayList<Object> hits = new ArrayList<>();
    private MyHealthRecordAdapter adapter;

    public static void start(Context context, ArrayList<HealthRecordBean> records) {
        context.startActivity(new Intent(context, SearchMyHealthRecordActivity.class).putExtra(RECORDS, records));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_record);
        records = (ArrayList<HealthRecordBean>) getIntent().getSerializableExtra(RECORDS);
        RecyclerView list = $(R.id.rvSearchResult);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyHealthRecordAdapter(hits);
        list.setAdapter(adapter);
        EditText key = $(R.id.etSearchKey);
        key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        hits.clear();
        if (!key.isEmpty() && records != null) {
            for (HealthRecordBean record : records) {
                if (record.getAllText().contains(key)) {
                    hits.add(record);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
