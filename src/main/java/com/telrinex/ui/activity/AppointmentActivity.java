package com.telrinex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrinex.ui.fragment.Tab0Fragment;
import com.telrinex.view.enter.BaseFragmentActivity;

/**
 * The booking screen: hosts the booking form, which gets the results of the pickers it starts.
 */
public class AppointmentActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppointmentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tab0Fragment()).commit();
        }
    }
}
