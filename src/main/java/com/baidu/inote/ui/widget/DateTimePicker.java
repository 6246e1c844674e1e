/*
 * Shows three wheels for day, hour and minute around a starting Calendar, plus a text line with
 * the full chosen date and time. The constructor fills the wheels and selects the starting values.
 * Each wheel's listener then changes the one shared Calendar, and getDate returns it.
 */
package com.baidu.inote.ui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePicker extends FrameLayout {
    /**
     * Number of days listed on each side of the start date.
     */
    private static int dayRange = 360;

    private List<String> dateItems = new ArrayList<>();
    private final WheelPicker dateWheel;
    private final WheelPicker hourWheel;
    private final WheelPicker minuteWheel;
    private TextView dateText;
    private Calendar initialCalendar;
    /**
     * calendar and initialCalendar are the same Calendar object passed in, so changes from the
     * wheels are made on the caller's object.
     */
    private Calendar calendar;

    private int selectedDayIndex = 0;

    private WheelPicker.OnItemSelectedListener dateListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            // Moves by the difference between positions: going from index 359 to 361 adds two
            // days, and Calendar handles month and year rollover.
            calendar.add(Calendar.DATE, position - selectedDayIndex);
            selectedDayIndex = position;
            updateDateText();
        }
    };

    private WheelPicker.OnItemSelectedListener hourListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            // The hour wheel lists 0 to 23, so the position is the hour itself; the minute wheel
            // works the same way with 0 to 59.
            calendar.set(Calendar.HOUR_OF_DAY, position);
            updateDateText();
        }
    };

    private WheelPicker.OnItemSelectedListener minuteListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            calendar.set(Calendar.MINUTE, position);
            updateDateText();
        }
    };

    public DateTimePicker(Context context, Calendar cal) {
        super(context);

        // Seconds and milliseconds are zeroed so the value matches what the wheels can show.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        calendar = cal;
        initialCalendar = cal;

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        inflate(context, R.layout.remind_view, this);

        // Setup dateWheel
        dateWheel = (WheelPicker) findViewById(R.id.date);
        dateWheel.setOnItemSelectedListener(dateListener);

        // A separate copy walks the days, so the shared calendar is left unchanged.
        Calendar cur = Calendar.getInstance();
        cur.setTime(initialCalendar.getTime());

        // The loop adds a day before each entry, so with dayRange 360 the list spans start-359 to
        // start+360 days, 720 entries, and index 359 is the start date.
        cur.add(Calendar.DAY_OF_YEAR, -dayRange);
        boolean first = false;
        for (int i = 0; i < dayRange * 2; i++) {
            cur.add(Calendar.DAY_OF_YEAR, 1);
            // Only the first entry that falls on the current device date, which need not be the
            // start date, gets the today label.
            if (isToday(cur) && !first) {
                dateItems.add(DateFormat.format("今天EE", cur).toString());
                first = true;
            } else {
                dateItems.add(DateFormat.format("M月d日EE", cur).toString());
            }
        }

        dateWheel.setData(dateItems);
        selectedDayIndex = dayRange - 1;
        dateWheel.setSelectedItemPosition(selectedDayIndex, false);

        // Setup hourWheel
        hourWheel = (WheelPicker) findViewById(R.id.hour);

        // Set initial values for hour items, and select current hour
        List<String> hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.valueOf(i));
        }
        hourWheel.setData(hourItems);
        hourWheel.setOnItemSelectedListener(hourListener);
        hourWheel.setSelectedItemPosition(hour, false);

        // Setup minuteWheel
        minuteWheel = (WheelPicker) findViewById(R.id.minute);

        // Set initial values for minute items, and select current minute
        List<String> minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteItems.add(String.valueOf(i));
        }
        minuteWheel.setData(minuteItems);
        minuteWheel.setOnItemSelectedListener(minuteListener);
        minuteWheel.setSelectedItemPosition(minute, false);

        dateText = (TextView) findViewById(R.id.date_all);
        dateText.setText(DateFormat.format("yyyy年M月d日EE kk:mm", calendar));
    }

    /**
     * Compares year, month and day with the current device date, ignoring the time of day.
     */
    private boolean isToday(Calendar cal) {
        final int calYear = cal.get(Calendar.YEAR);
        final int calMonth = cal.get(Calendar.MONTH);
        final int calDay = cal.get(Calendar.DAY_OF_MONTH);

        final Calendar today = Calendar.getInstance();
        final int todayYear = today.get(Calendar.YEAR);
        final int todayMonth = today.get(Calendar.MONTH);
        final int todayDay = today.get(Calendar.DAY_OF_MONTH);

        return ((calYear == todayYear) && (calMonth == todayMonth) && calDay == todayDay);
    }

    /**
     * Posts the text change to the UI thread's queue, so it runs after the current selection
     * callback returns.
     */
    private void updateDateText() {
        post(new Runnable() {
            @Override
            public void run() {
                dateText.setText(DateFormat.format("yyyy年M月d日EE kk:mm", calendar));
            }
        });
    }

    /**
     * Returns the shared calendar itself, not a copy, with seconds and milliseconds zeroed again.
     */
    public Calendar getDate() {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
