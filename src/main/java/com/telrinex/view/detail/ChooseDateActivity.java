/*
 * Lets the user pick a day on a calendar and returns it to the caller as the "time" extra with
 * result code 102. Clicking a day from the previous or next month only pages the calendar.
 * Clicking a day in the shown month is accepted only if it falls after tomorrow; otherwise a toast
 * is shown and the screen stays open. The header text follows every month change through the
 * date-changed listener.
 */
package com.telrinex.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.KCalendar;
import com.telrinex.widget.MyToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChooseDateActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private KCalendar calendar;

	//日历相关
	private TextView popupwindow_calendar_month; // 年月
	private ImageView popupwindow_calendar_last_month; // 上个月
	private ImageView popupwindow_calendar_next_month; // 下个月
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		initViews();
	}
	private void initViews() {
		mBack = (ImageView) findViewById(R.id.title_back_iv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text_l);
		mTitle.setText("选择时间");
		
		//日历相关
		popupwindow_calendar_month = (TextView)findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
		// Initial header; later changes come from the date-changed listener below.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {

				// The month is the text between the first and last '-' of the year-month-day
				// string, so a middle part of 03 gives 3.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

				// 点击相邻月份的日期时翻页
				if ((calendar.getCalendarMonth() - month == 1)
						|| (calendar.getCalendarMonth() - month == -11)) {
					calendar.lastMonth();
				} else if ((month - calendar.getCalendarMonth() == 1)
						|| (month - calendar.getCalendarMonth() == -11)) {
					calendar.nextMonth();
				} else {
					// The previous highlight is cleared so only the newly chosen day stays
					// colored.
					calendar.removeAllBgColor();
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					c.add(Calendar.DATE, 1);
					// Formatted and parsed again so the comparison uses tomorrow's date with no
					// time of day.
					String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					try {
						// before is strict, so tomorrow itself is rejected and the earliest
						// accepted day is the one after tomorrow.
						if(CommonUtils.ConvertToDate(tomorrow).before(CommonUtils.ConvertToDate(dateFormat))){
							calendar.setCalendarDayBgColor(dateFormat, getResources().getColor(R.color.main_bg));
							Intent intent = new Intent();
							intent.putExtra("time", dateFormat);
							setResult(102, intent);
							finish();
						}else{
							new MyToast(ChooseDateActivity.this).showinfo("无法选择2天内的日期");
						}
					} catch (Exception e) {
						// If either date fails to parse, the click is ignored and the screen stays
						// open.
						e.printStackTrace();
					}
				}

			}
		});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});
		popupwindow_calendar_last_month = (ImageView)findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		popupwindow_calendar_next_month = (ImageView)findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			this.finish();
			break;

		default:
			break;
		}
	}

}
