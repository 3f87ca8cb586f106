/*
 * Shows the phone-number layout and nothing more: it reads no data, sets no listeners and sends no
 * request.
 */
package com.telrinex.view.myCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrinex.R;
import com.telrinex.view.enter.BaseFragmentActivity;

public class UpdatePhoneNumberActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdatePhoneNumberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone_number);
    }
}
