/*
 * Supplies a 7-column, 6-row month grid to an AbsListView, one MonthItem per cell, with day 0 for
 * cells outside the month. init and the month-step methods call recalculate before
 * resetDayNumbers. The order matters: resetDayNumbers reads the firstDay and lastDay that
 * recalculate derives from mCalendar. getView colors the weekend columns, rings today, and marks a
 * cell as checked when the checkdate table holds that cell's yyyyMMdd string for the habit id
 * found in the hosting activity's intent.
 */
package com.branera.habitpd.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonthAdapter extends BaseAdapter {

    public static int oddColor = Color.rgb(225, 225, 225);
    public static int headColor = Color.rgb(12, 32, 158);
    public static final String TAG = "MonthAdapter";
    int curYear;
    int curMonth;
    int day;
    /**
     * Stays on day 1 of the shown month after the first recalculate, so add(MONTH, ±1) never has
     * to clamp a day such as the 31st.
     */
    Calendar mCalendar; // activity에서 뷰로 표시할 달력
	long now = System.currentTimeMillis();
	Date date = new Date(now);
	SimpleDateFormat curDay = new SimpleDateFormat("yyyyMM");
	SimpleDateFormat curDayDay = new SimpleDateFormat("dd");
	/**
	 * Today's yyyyMM and dd, fixed when the adapter is built; getView compares cells against
	 * these.
	 */
	String formatDate = curDay.format(date);
	String formatDateDate = curDayDay.format(date);

    // 이번달 1일이 무슨 요일인지 판단 일0월1화2수3목4금5토6
    int firstDay;

    // 현재 달 마지막 일자
    int lastDay;

    // 달력의 주 시작 요일
    int mStartDay;

    // 화면에 보이는 시작요일
    int startDay;

    // 이번달 총 7 * 6일
    private MonthItem[] items;

    // 선택한 항목을 지정하기 위한 변수
    private int selectedPosition = -1;

    /**
     * Must be an Activity, because getView casts it to read the habit id from its intent.
     */
    Context mContext;

    /**
     * Holds only the view last returned by getView and is reassigned on each call.
     */
    MonthItemView itemView;

    private int countColumn = 7;

    boolean recreateItems = false;

    public MonthAdapter(Context context) {
        super();

        mContext = context;
        init();
    }

    /**
     * attrs is not read; this builds the same grid as the other constructor.
     */
    public MonthAdapter(Context context, AttributeSet attrs) {
        mContext = context;

        init();
    }

    // Calendar.DAY_OF_WEEK(일요일 1 ~ 토요일 7)를 0부터 시작하는 열 위치로 변환
    private int getFirstDay(int firstWeekDay) {
        // Values outside SUNDAY to SATURDAY fall through to 0, the Sunday column.
        int rtnDay = 0;

        switch (firstWeekDay) {
            case Calendar.SUNDAY : rtnDay = 0;
                break;
            case Calendar.MONDAY : rtnDay = 1;
                break;
            case Calendar.TUESDAY : rtnDay = 2;
                break;
            case Calendar.WEDNESDAY : rtnDay = 3;
                break;
            case Calendar.THURSDAY : rtnDay = 4;
                break;
            case Calendar.FRIDAY : rtnDay = 5;
                break;
            case Calendar.SATURDAY : rtnDay = 6;
                break;
        }

        return rtnDay;
    }

    // 로캘의 주 시작 요일을 열 위치로 반환 (토요일 6, 월요일 1, 그 외 0)
    public static int getFirstDayOfWeek() {
        int startDay = Calendar.getInstance().getFirstDayOfWeek();

        if (startDay == Calendar.SATURDAY) {
            return 6;
        } else if (startDay == Calendar.MONDAY) {
            return 1;
        } else {
            return 0;
        }

    }

    // 월의 마지막 일자 추출
    // 1,3,5,7,8,10,12 => 31일
    private int getMonthLastDay(int year, int month) {
        // month takes the 0-based Calendar constants; any other value returns 0.
        int days = 0;

        switch (month) {
            case Calendar.JANUARY: days = 31;
                break;
            case Calendar.FEBRUARY: days = 28;
                // Gregorian rule: divisible by 4 and not by 100, or divisible by 400. A year
                // divisible by 100 but not by 400 keeps 28 days.
                if(year%4 == 0 && year%100 != 0 || year%400 == 0) days = 29;
                break;
            case Calendar.MARCH: days = 31;
                break;
            case Calendar.APRIL: days = 30;
                break;
            case Calendar.MAY: days = 31;
                break;
            case Calendar.JUNE: days = 30;
                break;
            case Calendar.JULY: days = 31;
                break;
            case Calendar.AUGUST: days = 31;
                break;
            case Calendar.SEPTEMBER: days = 30;
                break;
            case Calendar.OCTOBER: days = 31;
                break;
            case Calendar.NOVEMBER: days = 30;
                break;
            case Calendar.DECEMBER: days = 31;
                break;
        }

        return days;
    }

    private void init(){
        // 42 cells always suffice: a 31-day month starting in column 6 ends at index 36.
        items = new MonthItem[7*6];
        mCalendar = Calendar.getInstance();

        recalculate();
        resetDayNumbers();
    }

    @Override
    public int getCount() {
        // Fixed regardless of month length; cells outside the month carry day 0.
        return 7*6;
    }

    /**
     * Returns current year.
     */
    public int getCurYear() {
        return curYear;
    }

    /**
     * Returns current month.
     */
    public int getCurMonth() {
        return curMonth;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getNumColumns() {
        return countColumn;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView(" + position + ") called.");

		Boolean darkmode = PreferenceManager.getBoolean(mContext, "darkmode");

		if (convertView == null) {
			itemView = new MonthItemView(mContext);
		} else {
			itemView = (MonthItemView) convertView;
		}

		// The height is 280 pixels, not dp.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 280);
		// Position 9 lies in week row 1, weekday column 2.
		int rowIndex = position / countColumn;
		int colIndex = position % countColumn;
		Log.d(TAG, "Index : " + rowIndex + ", " + colIndex);

		itemView.setItem(items[position]);
		itemView.setLayoutParams(params);
		itemView.setPadding(2,2,2,2);
		itemView.setGravity(Gravity.LEFT);

		// Column 0 is Sunday and column 6 is Saturday, because resetDayNumbers lays out days from
		// the Sunday-based firstDay.
		if (colIndex == 0){
			itemView.setTextColor(Color.parseColor("#cd0000"));
		}else if(colIndex == 6){
			itemView.setTextColor(Color.parseColor("#0000cd"));
		} else {
			if(darkmode){
				itemView.setTextColor(Color.WHITE);
			}else{
				itemView.setTextColor(Color.BLACK);
			}
		}
		// 선택 위치 배경 표시
		if(position == getSelectedPosition()){
			itemView.setBackgroundColor(Color.BLACK);
		} else {
			itemView.setBackgroundColor(Color.WHITE);
		}

		//현재 날짜 미리 변수에 담아둠
		int todayformatDate = Integer.parseInt(formatDateDate);
		String curYearIn = String.valueOf(curYear);
		String curMonthIn = String.valueOf(curMonth + 1);
		day = items[position].getDay();
		String DateForm;
		String DateForm2;
		// DateForm is the prefix that becomes yyyyMMdd once day is appended; DateForm2 is the
		// yyyyMM compared with formatDate. For curMonth 2 (March), day 5 gives year + "030" and so
		// year + "0305"; day 15 gives year + "03" and so year + "0315". Months 10 to 12 already
		// have two digits and get no leading 0.
		if(curMonth == Calendar.OCTOBER || curMonth == Calendar.NOVEMBER || curMonth == Calendar.DECEMBER){ //10 11 12월 두 자리 수
			if(day < 10){ //달력 1~9 달력 날짜
				DateForm = curYearIn + curMonthIn + "0";
				DateForm2 = curYearIn + curMonthIn;
			}else{ //10~31일 달력 날짜
				DateForm = curYearIn + curMonthIn;
				DateForm2 = curYearIn + curMonthIn;
			}
		}else{ //1~9월 한 자리 수
			if(day < 10){ //달력 1~9 달력날짜
				DateForm = curYearIn + "0" + curMonthIn + "0";
				DateForm2 = curYearIn + "0" + curMonthIn;
			}else{ //10~31일 달력 날짜
				DateForm = curYearIn + "0" + curMonthIn;
				DateForm2 = curYearIn + "0" + curMonthIn;
			}
		}

		//오늘 날짜 표시
		if(darkmode){
			itemView.setBackgroundColor(Color.parseColor("#202020"));
		}else{
			itemView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		// Cells with day 0 never match, since the day of the month is at least 1.
		if(formatDate.equals(DateForm2) && day == todayformatDate){
			itemView.setTextColor(Color.parseColor("#9febdc"));
			if(darkmode){
				itemView.setBackgroundResource(R.drawable.border_dark);
			}else {
				itemView.setBackgroundResource(R.drawable.border);
			}
		}

		//달력에 체크표시
		Intent intent = ((Activity) mContext).getIntent();
		// Without an id extra, 0 is used.
		int id = intent.getIntExtra("id",0);

		// Opened and closed for every cell, so drawing a full month runs 42 queries.
		SQLiteDatabase msDB = mContext.openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
		Cursor cur = msDB.rawQuery("SELECT * FROM checkdate WHERE name_id = '" + id +"' ", null);
		int rowCount = cur.getCount();

		for(int i = 0; i < rowCount; i++){
			cur.moveToNext();
			@SuppressLint("Range") String date = cur.getString(cur.getColumnIndex("date"));
			// For a day-0 cell the string ends in "00", which is never a valid date. A match
			// replaces the today border with the check drawable.
			if(date.equals(DateForm+day)){
				if(darkmode){
					itemView.setBackgroundResource(R.drawable.check_dark);
				}else{
					itemView.setBackgroundResource(R.drawable.check);
				}

			}
		}
		cur.close();
		msDB.close();

		return itemView;
	}

	// 선택 위치 지정
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public void recalculate(){
        // 이번달 1일로 설정
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // 이번달 1일이 무슨 요일인지 판단
        // 일요일 => 1 월요일 => 2
        // 1일 => dayOfWeek
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        // 월 시작 요일을 판별
        firstDay = getFirstDay(dayOfWeek);
        Log.d(TAG, "firstDay : "+firstDay);

        // 달력의 주 시작 요일
        mStartDay = mCalendar.getFirstDayOfWeek();

        curYear = mCalendar.get(Calendar.YEAR);
        curMonth = mCalendar.get(Calendar.MONTH);

        lastDay = getMonthLastDay(curYear, curMonth);
        Log.d(TAG, "curYear : "+curYear+", curMonth : "+curMonth+", lastDay : "+lastDay);

        // Stored only; the grid layout in resetDayNumbers uses firstDay and starts each week on
        // Sunday.
        startDay = getFirstDayOfWeek();
        Log.d(TAG, "mStartDay : "+mStartDay+", startDay : "+startDay);
    }

    public void resetDayNumbers(){
		// 0 => index
        for (int i = 0; i < 7*6; i++) {
            // With firstDay 3 (the 1st on a Wednesday) and lastDay 30: index 3 gets 1, indexes 0–2
            // get 0, index 32 gets 30, and indexes 33–41 get 0.
            int dayNum = (i) - firstDay + 1;

            if ((dayNum < 1) || (dayNum > lastDay)) {
                dayNum = 0;
            }

            // The month is stored 1-based, unlike curMonth.
            items[i] = new MonthItem(dayNum, curMonth + 1, curYear);
        }
    }

    /**
     * Increases month.
     */
    public void setNextMonth() {
        // Calendar.add carries into the year, so December plus one becomes January of the next
        // year.
        mCalendar.add(Calendar.MONTH, 1); // 1 month later
        recalculate();
        resetDayNumbers();
        // -1 matches no position from 0 to 41, so no cell shows as selected after the month
        // changes.
        selectedPosition = -1;
    }

    /**
     * Decreases month.
     */
    public void setPreviousMonth() {
        mCalendar.add(Calendar.MONTH, -1); // 1 month ago
        recalculate();
        resetDayNumbers();
        selectedPosition = -1;
    }

	public void show() {
    }
}
