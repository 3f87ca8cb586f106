/*
 * A ViewPager whose pages are handed in by start. start also inflates one dot per page into the
 * given layout and posts tick. tick moves to the next page, wrapping from the last page to the
 * first, and reposts itself, so the pager keeps turning until stopTimer removes it. A page-change
 * listener repaints the dots with the focused or normal background.
 */
package com.telrinex.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner carousel: turns to the next page every interval and marks the current page's dot.
 */
public class MyImgScroll extends ViewPager {
    private final List<View> dots = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Modulo wraps back to page 0. With 3 pages, page 2 goes to (2+1)%3 = 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            // Reposting inside run keeps the loop going. interval is read on each run, so it
            // follows the latest start call.
            postDelayed(this, interval);
        }
    };
    private int interval;

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isStarted() {
        // Started means an adapter has been set, which start does.
        return getAdapter() != null;
    }

    public void start(Activity act, final List<View> pages, int intervalMs, LinearLayout dotsLayout, int dotLayout,
                      int dotViewId, final int focusedDot, final int normalDot) {
        interval = intervalMs;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same View objects serve each position, so a page must have no parent when it
                // is added. destroyItem removes it to make that hold.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clearing first lets start rebuild the dots for a new page list without keeping the old
        // ones.
        dotsLayout.removeAllViews();
        dots.clear();
        for (int i = 0; i < pages.size(); i++) {
            View item = LayoutInflater.from(act).inflate(dotLayout, dotsLayout, false);
            dotsLayout.addView(item);
            // The dot is looked up inside each inflated item, so the dot layout must contain
            // dotViewId.
            dots.add(item.findViewById(dotViewId));
        }
        OnPageChangeListener marker = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setBackgroundResource(i == position ? focusedDot : normalDot);
                }
            }
        };
        addOnPageChangeListener(marker);
        // Called directly because the pager fires no page-selected event for the initial page 0.
        marker.onPageSelected(0);
        postDelayed(tick, interval);
    }

    public int getCurIndex() {
        return getCurrentItem();
    }

    public void stopTimer() {
        removeCallbacks(tick);
    }
}
