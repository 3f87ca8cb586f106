/*
 * Builds a header row and a 6×7 grid of TextViews once in the constructor, then paint repaints all
 * 42 cells whenever the shown month or the highlight map changes. year and month hold the shown
 * month and start at today's; turn moves them with year wrap-around and notifies the date
 * listener. Each cell's tag carries its date string, which the click listener passes on. bgColors
 * maps date strings to highlight colours that survive month changes.
 */
package com.telrinex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinex.utils.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A month grid, 6 weeks of 7 days starting on Sunday; the leading and trailing cells are days of
 * the neighbouring months. Months are 1-based; dates are "yyyy-MM-dd".
 */
public class KCalendar extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private int year, month;
    /**
     * 42 cells cover any month. A 31-day month starting on Saturday needs 6 + 31 = 37 cells, which
     * is six weeks.
     */
    private final TextView[][] cells = new TextView[6][7];
    /**
     * Keys must match the format CommonUtils.ConvertToString produces, or the colour never
     * appears.
     */
    private final Map<String, Integer> bgColors = new HashMap<>();
    private OnCalendarClickListener clickListener;
    private OnCalendarDateChangedListener dateChangedListener;

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        for (String w : WEEK) {
            head.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(head);
        for (int r = 0; r < 6; r++) {
            LinearLayout line = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                // Final copies, so each anonymous listener captures its own cell position.
                final int row = r, col = c;
                cells[r][c] = cell("");
                cells[r][c].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The date is read from the tag at click time, so after a month change
                            // the same cell reports its new date.
                            clickListener.onCalendarClick(row, col, (String) v.getTag());
                        }
                    }
                });
                line.addView(cells[r][c], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        paint();
    }

    private TextView cell(String s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 18, 0, 18);
        return tv;
    }

    private void paint() {
        Calendar c = Calendar.getInstance();
        // clear resets every field, so the cell dates carry no time of day.
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back to the Sunday that starts the first week. DAY_OF_WEEK is 1 for Sunday, so a
        // month starting on Wednesday (4) moves back 3 days, and a month starting on Sunday does
        // not move.
        c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
        for (TextView[] line : cells) {
            for (TextView tv : line) {
                int m = c.get(Calendar.MONTH) + 1;
                String date = CommonUtils.ConvertToString(c.getTime());
                tv.setTag(date);
                tv.setText(String.valueOf(c.get(Calendar.DATE)));
                // Comparing months alone is enough here: the grid reaches at most into the months
                // just before and after.
                tv.setTextColor(m == month ? Color.DKGRAY : Color.LTGRAY);
                Integer bg = bgColors.get(date);
                // Every cell's background is reset, so a cleared highlight leaves no old colour
                // behind.
                tv.setBackgroundColor(bg == null ? Color.TRANSPARENT : bg);
                c.add(Calendar.DATE, 1);
            }
        }
    }

    public int getCalendarYear() {
        return year;
    }

    public int getCalendarMonth() {
        return month;
    }

    public void lastMonth() {
        turn(-1);
    }

    public void nextMonth() {
        turn(1);
    }

    private void turn(int step) {
        // turn is only called with -1 or 1, so one wrap check is enough. Month 0 becomes December
        // of the previous year, and 13 becomes January of the next.
        month += step;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        paint();
        if (dateChangedListener != null) {
            dateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    public void removeAllBgColor() {
        bgColors.clear();
        paint();
    }

    /**
     * Each call repaints the whole grid. A date outside the 42 shown days is stored and appears
     * once its month is shown.
     */
    public void setCalendarDayBgColor(String date, int color) {
        bgColors.put(date, color);
        paint();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        clickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        dateChangedListener = listener;
    }

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }
}
