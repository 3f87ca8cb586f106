/*
 * Shows the first-run pages in a ViewPager built in code, with one centred text page per PAGES
 * entry and no layout file. Only the last page gets an extra button. Tapping it records through
 * PreferenceHelper that the first run is over, starts MainActivity and finishes this Activity, so
 * Back does not return to the welcome pages.
 */
package com.telrinex.view.enter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinex.utils.PreferenceHelper;

/**
 * First-run pages; the last one's button clears the first-run flag and opens the main screen.
 */
public class WelcomeActivity extends BaseFragmentActivity {
    /**
     * Each entry is one page. Both the page count and the position of the button follow this
     * array's length.
     */
    private static final String[] PAGES = {"预约挂号\n\n合作医院专家快速预约", "健康档案\n\n随时记录和查看您的健康档案",
            "专属医生\n\n会员专区在线咨询您的医生"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.rgb(47, 169, 230));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(WelcomeActivity.this);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                page.addView(text(PAGES[position], 20));
                // The pager builds and drops pages as the user swipes, so this check runs on every
                // page build. Only the last position adds the button.
                if (position == PAGES.length - 1) {
                    TextView enter = text("立即体验", 18);
                    enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferenceHelper.setFirstInApp(false);
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                    page.addView(enter);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    /**
     * Padding is in raw pixels while the text size is in sp. Spacing therefore varies with screen
     * density, while text scales with the user's font setting.
     */
    private TextView text(String s, int sp) {
        TextView tv = new TextView(this);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 40, 40, 40);
        return tv;
    }
}
