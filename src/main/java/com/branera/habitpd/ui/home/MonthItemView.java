package com.branera.habitpd.ui.home;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One cell of the month grid: it shows the day number of its MonthItem, and nothing for day 0.
 */
public class MonthItemView extends AppCompatTextView {
    public MonthItemView(Context context) {
        super(context);
    }

    public void setItem(MonthItem item) {
        int day = item.getDay();
        setText(day == 0 ? "" : String.valueOf(day));
    }
}
