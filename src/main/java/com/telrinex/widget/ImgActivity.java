/*
 * Shows one picture full screen in a Fresco SimpleDraweeView on black. A value starting with "/"
 * goes through FileUtils as a local path, and any other value is parsed as a URI. Without the
 * extra, the view stays empty.
 */
package com.telrinex.widget;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telrinex.R;
import com.telrinex.utils.FileUtils;
import com.telrinex.view.enter.BaseFragmentActivity;

/**
 * Full-screen picture: "IMG_URL" is a URL or a local file path. A tap closes it.
 */
public class ImgActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDraweeView img = new SimpleDraweeView(this);
        img.setBackgroundColor(Color.BLACK);
        String url = getIntent().getStringExtra("IMG_URL");
        if (url != null) {
            img.setImageURI(url.startsWith("/") ? FileUtils.FilePathToUri(this, url) : Uri.parse(url));
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(img);
    }

    @Override
    public void finish() {
        super.finish();
        // Overridden so that both the tap and Back close the screen with the alpha animations
        // instead of the default transition.
        overridePendingTransition(R.anim.enter_alpha, R.anim.out_alpha);
    }
}
