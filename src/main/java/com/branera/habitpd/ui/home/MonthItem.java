/*
 * Holds one calendar cell's day, month and year. MonthAdapter.resetDayNumbers creates one per grid
 * cell, with a 1-based month and day 0 for cells outside the month. getView reads the day back to
 * build the cell's date strings.
 */
package com.branera.habitpd.ui.home;

public class MonthItem {
    private int dayValue;
    private int monthValue;
    private int yearValue;

    public MonthItem() {
    }

    public MonthItem(int newDay, int newMonth, int newYear) {
        dayValue = newDay;
        monthValue = newMonth;
        yearValue = newYear;
    }

    public int getDay() {
        return dayValue;
    }

    public int getMonth() {
        return monthValue;
    }

    public int getYear() {
        return yearValue;
    }

    public void setDay(int day) {
        dayValue = day;
    }

    public void setMonth(int month) {
        monthValue = month;
    }

    public void setYear(int year) {
        yearValue = year;
    }

}
