/*
 * Shows a month calendar for one habit and lets the user mark or unmark today as done. The habit
 * id and name arrive as intent extras, and the grid adapter supplies the month on screen. Tapping
 * today's cell runs checkExist to choose between deleting and inserting a checkdate row, then
 * refreshes the grid. Until the "review" preference is true, a review dialog may appear at certain
 * check counts. alarmcheck and diaryNotification set or cancel the habit's alarm to AlarmReceiver
 * and enable or disable DeviceBootReceiver to match.
 */
package com.branera.habitpd.ui.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.ReviewDialog;
import com.branera.habitpd.ui.manage.RecordActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends AppCompatActivity {
    /**
     * habit is the name shown in the action bar and passed on to the edit screen. id is the
     * habit's row id from the intent, 0 if absent, and it keys every checkdate query.
     */
    String habit;
    /**
     * yearmonth holds the tapped date as an eight-digit yyyyMMdd string. It is built in the click
     * handler and compared by checkExist and alarmcheck.
     */
    String yearmonth;
    int id;
    /**
     * curYear and curMonth mirror the adapter's shown month and are refreshed in setMonthText.
     * curMonth is compared with Calendar month constants, so October is 9.
     */
    int curYear;
    int curMonth;
    int curDay;

    GridView monthView;
    MonthAdapter monthViewAdapter;
    TextView monthText;
    /**
     * Both names are shared with checkExist, alarmcheck and the click handler, which open the same
     * database.
     */
    private static String tableName = "checkdate";
    private static String dbName = "makehabit";

    SQLiteDatabase habitDB;

    /**
     * exist is 1 when the tapped date already has a row. checkExist only ever sets it to 1, and it
     * goes back to 0 only in the delete branch of the click handler.
     */
    int exist;
    /**
     * checkExist and alarmcheck both overwrite count with the number of checkdate rows for this
     * habit.
     */
    int count;

    /**
     * The habit's time value. diaryNotification uses it both as the alarm's request code and as
     * the extra AlarmReceiver reads.
     */
    int datetimetime;

    /**
     * dailyNotify must be set before diaryNotification runs, because unboxing a null Boolean there
     * throws. review holds the stored preference read in onCreate.
     */
    Boolean dailyNotify;
    Boolean review;

    long now = System.currentTimeMillis(); // 현재시간 구하기
    Date date = new Date(now);// 현재시간을 date 변수에 저장한다.
    SimpleDateFormat Day = new SimpleDateFormat("yyyyMMdd");// 시간을 나타낼 포맷을 정한다(yyyy/MM/dd같은 형태로 변형 가능)
    /**
     * formatDate is computed once when the activity object is made, so "today" stays that day for
     * as long as the activity lives. It has the same yyyyMMdd form as yearmonth, so the two can be
     * compared as strings.
     */
    String formatDate = Day.format(date);// formatDate 변수에 오늘 날짜를 저장한다.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        boolean darkmode = PreferenceManager.getBoolean(getApplicationContext(), "darkmode"); // 환경설정에서 적용한 테마 불러오기
        // true면 다크모드, false면 라이트모드

        review = PreferenceManager.getBoolean(this, "review");

        Intent intent = getIntent();
        // Without the id extra the habit id becomes 0, and all checks are stored under that id.
        id = intent.getIntExtra("id", 0);
        habit = intent.getStringExtra("habit");
        getSupportActionBar().setTitle(habit); // action bar에 습관 이름을 띄워준다

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // action bar에 default back버튼을 추가한다

        if(darkmode){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
        }
        else{
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        getSupportActionBar().setElevation(0); // action bar의의 기본그림자 지우기

        FloatingActionButton fab = findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() { // floating action button 선언, 누르면 편집 창으로 이동한다.
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(getApplicationContext(), EditActivity.class);
                intent2.putExtra("id", id);
                intent2.putExtra("habit", habit);
                startActivity(intent2);
            }
        });

        Button records = findViewById(R.id.records); // opens this habit's checked days and their memos
        records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent3 = new Intent(getApplicationContext(), RecordActivity.class);
                intent3.putExtra("id", id);
                startActivity(intent3);
            }
        });

        monthView = findViewById(R.id.monthView);
        monthViewAdapter = new MonthAdapter(this);
        monthView.setAdapter(monthViewAdapter);

        // Only a tap on today's date changes data. Other dates just show a toast, and cells whose
        // day is 0 do nothing.
        monthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                // These locals shadow the same-named fields. Only the field
                // CalendarActivity.this.curMonth, the shown month, decides the padding below.
                MonthItem item = (MonthItem) monthViewAdapter.getItem(position); // 날짜를 누르면 그 아이템을 가져와서
                int curYear = item.getYear(); // 그 아이템의 년 정보를 저장
                int curMonth = item.getMonth(); // 그 아이템의 월 정보를 저장
                int curDay = item.getDay(); // 그 아이템의 일 정보를 저장

                // 화면에 표시된 달이 10~12월이면 월 앞에 0을 붙이지 않는다
                if(CalendarActivity.this.curMonth == Calendar.OCTOBER || CalendarActivity.this.curMonth == Calendar.NOVEMBER || CalendarActivity.this.curMonth == Calendar.DECEMBER) {
                    if(curDay < 10) {
                        yearmonth = curYear + "" + curMonth + "0" + curDay;
                    }
                    else {
                        yearmonth = curYear + "" + curMonth + curDay;
                    }
                }

                else {
                    if(curDay < 10) {
                        yearmonth = curYear + "0" + curMonth + "0" + curDay;
                    }
                    else {
                        yearmonth = curYear + "0" + curMonth + curDay;
                    }
                }

                if (curDay != 0) { // 0일(예를 들어 5월 0일 이런 게 있다)이 아니면 실행
                    if(formatDate.equals(yearmonth)) {
                        // 선택한 날짜가 오늘이면 == 체크하고, 체크 해제할 수 있게 양방향성을 가지고
                        checkExist(); // checkdate db에서 yearmonth로 검색해서 exist값을 갖고 온다
                        // checkExist opens and closes its own connection, so this second open
                        // comes after it returns and stays open until the end of this branch.
                        habitDB = getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                        if (exist == 1) { // 이미 그 날짜가 db에 있는 경우(달력에 색이 체크된 상태)인 경우
                            // Removes this habit's row for today, which unmarks the cell once the
                            // adapter redraws.
                            habitDB.execSQL(" DELETE FROM " + tableName + " WHERE date = '" + formatDate + "' AND name_id = '" + id + "' "); // 기록을 지우고
                            exist = 0;
                        } else { // 달력에 체크된 상태가 아니고
                            try {
                                // The table is created on the first check. Until then checkExist's
                                // query fails and its catch leaves exist unchanged.
                                habitDB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "( name_id integer,  date VARCHAR(8),  memo text);");
                                habitDB.execSQL("INSERT INTO " + tableName + " (name_id, date)  Values ('" + id + "', '" + formatDate + "');"); // 새로운 기록을 만들어준다
                            } catch (SQLiteException e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                Log.e("eee", e.getMessage());
                            }
                            // exist is set to 1 even when the insert threw, so the flag follows
                            // the tap rather than the table.
                            exist = 1;
                        }
                        monthViewAdapter.notifyDataSetChanged(); // db가 변경되었으니 어댑터도 변경되었다고 알려주고 화면을 새로고침한다

                        if(!review) {
                            // This counts the rows of every habit, not just this one, and it runs
                            // after the toggle above, so an unmark lowers the count.
                            Cursor results = habitDB.rawQuery("SELECT * FROM checkdate ", null); // 기록을 가져온다
                            int count = results.getCount(); // 기록된 횟수를 저장한다
                            results.close();
                            // The loop tests count against 8, 16 and so on up to 104 (8×13), and
                            // at most one i can match. Example: a table holding 24 rows matches at
                            // i = 3 and shows the dialog once.
                            for (int i = 1; i < 14; i++) {
                                if (count == 8 * i) {
                                    ReviewDialog reviewDialog = new ReviewDialog(CalendarActivity.this); // 다이얼로그를 띄워준다
                                    reviewDialog.setCancelable(false); // 바깥에 눌러도 안사라지게 한다
                                    reviewDialog.show();
                                }
                            }
                        }
                        // habitDB stays open through the review query and closes here. The next
                        // tap reopens it.
                        habitDB.close(); // db를 닫는다.
                    }
                    else{
                        // Any past or future date only shows this message and cannot be toggled.
                        Toast.makeText(getApplicationContext(), R.string.Toast1, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        monthText = findViewById(R.id.monthText);
        setMonthText();

        Button monthPre = findViewById(R.id.monthPrevious); // "<" 누르면 이전달 불러오기(monthAdapter클래스에서)
        monthPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter moves its month first, then notifyDataSetChanged redraws the cells
                // and setMonthText re-reads the year and month. This order keeps the header and
                // the curMonth field in step with the grid.
                monthViewAdapter.setPreviousMonth();
                monthViewAdapter.notifyDataSetChanged();
                setMonthText();
            }
        });

        Button monthNext = findViewById(R.id.monthNext); // ">" 누르면 다음달 불러오기(monthAdapter클래스에서)
        monthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthViewAdapter.setNextMonth();
                monthViewAdapter.notifyDataSetChanged();
                setMonthText();
            }
        });

        // Swiping left moves to the next month and swiping right to the previous one, using the
        // same three steps as the buttons.
        monthView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public boolean onSwipeLeft() {
                monthViewAdapter.setNextMonth();
                monthViewAdapter.notifyDataSetChanged();
                setMonthText();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                monthViewAdapter.setPreviousMonth();
                monthViewAdapter.notifyDataSetChanged();
                setMonthText();
                return true;
            }
        });


        LinearLayout calendar_layout = findViewById(R.id.calendar_layout);
        RelativeLayout month_layout = findViewById(R.id.month_layout);
        LinearLayout weekday_layout = findViewById(R.id.weekday_layout);
        TextView monday = findViewById(R.id.monday);
        TextView tuesday = findViewById(R.id.tuesday);
        TextView wednesday = findViewById(R.id.wednesday);
        TextView thursday = findViewById(R.id.thursday);
        TextView friday = findViewById(R.id.friday);

        if(darkmode) {
            calendar_layout.setBackgroundColor(Color.parseColor("#202020"));
            month_layout.setBackgroundColor(Color.parseColor("#202020"));
            weekday_layout.setBackgroundColor(Color.parseColor("#202020"));
            monthView.setBackgroundColor(Color.parseColor("#202020"));
            monday.setTextColor(Color.parseColor("#ffffff"));
            tuesday.setTextColor(Color.parseColor("#ffffff"));
            wednesday.setTextColor(Color.parseColor("#ffffff"));
            thursday.setTextColor(Color.parseColor("#ffffff"));
            friday.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            calendar_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            month_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            weekday_layout.setBackgroundColor(Color.parseColor("#ffffff"));
            monthView.setBackgroundColor(Color.parseColor("#ffffff"));
            monday.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            tuesday.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            wednesday.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            thursday.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            friday.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: { //action bar의 back버튼을 눌렀을 때
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * yearmonth must be set before the call. A missing checkdate table makes the query throw, and
     * the catch only logs it. When no row matches, exist keeps whatever value it had.
     */
    protected void checkExist() { // yearmonth를 비교하여 달력에 색을 칠할 수 있게 exist 값을 설정하는 메쏘드
        try {
            SQLiteDatabase habitDB = getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            Cursor results = habitDB.rawQuery("SELECT * FROM " + tableName + " WHERE name_id = '" + id + "' ", null);
            count = results.getCount();
            for(int i = 0; i < count; i++) {
                results.moveToNext();
                String day = results.getString(results.getColumnIndex("date")); // date를 day변수에 저장하고
                if(day.equals(yearmonth)) { // yearmonth와 비교하여 같으면 exist를 1로 지정
                    exist = 1;
                    break;
                }
            }
            results.close();
            habitDB.close();
        } catch (SQLiteException e) {
            Log.e("", e.getMessage());
        }
    }

    /**
     * Copies the adapter's month into curYear and curMonth, which the click handler needs for
     * padding, then shows it. The +1 turns the month index into the displayed number, so 9 is
     * shown as 10.
     */
    private void setMonthText() {
        curYear = monthViewAdapter.getCurYear();
        curMonth = monthViewAdapter.getCurMonth();

        monthText.setText(curYear + getString(R.string.year) + " " + (curMonth + 1) + getString(R.string.month)); // 월을 텍스트로 띄워준다.
    }

    /**
     * Looks up the habit's time value and builds the broadcast AlarmReceiver expects, with that
     * value as both request code and extra. It then arms or cancels the alarm according to
     * dailyNotify. If several habit rows match, the last one's time is used; with none,
     * datetimetime keeps its earlier value.
     */
    private void diaryNotification() {
        // Calendar.getInstance() holds the current moment, so the exact alarm below is set for the
        // time of this call.
        Calendar calendar = Calendar.getInstance();
        SQLiteDatabase habit_notify = getApplicationContext().openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
        Cursor result = habit_notify.rawQuery("SELECT * FROM habit WHERE id = '" + id + "' ", null); // id를 따서 그 시간을 가져온다
        int count = result.getCount();
        for (int i = 0; i < count; i++) {
            result.moveToNext();
            datetimetime = result.getInt(result.getColumnIndex("time")); // 알람 요청 코드로 쓸 시간값을 가져온다
        }

        PackageManager pm = this.getPackageManager();
        ComponentName receiver = new ComponentName(this, DeviceBootReceiver.class);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.putExtra("datetimetime", datetimetime);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0);
        // alarm을 세팅 하고 시간이 됐을 때 AlarmReceiver로 넘어가 Notification을 생성한다

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (dailyNotify) { // 오늘 이 습관을 달성하지 않았다면, 즉 체크하지 않았다면 알람을 켠다.
            if (manager != null) {
                // 알람을 설정한다.
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

            // Enabling DeviceBootReceiver lets alarms be re-armed after a reboot, and the other
            // branch turns it off again. DONT_KILL_APP keeps the app's process running through the
            // change.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            if (PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0) != null && manager != null) {
                // 알람했던 작업을 취소합니다. 이제 알람이 울리지 않습니다.
                manager.cancel(pendingIntent);
            }

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Walks this habit's check rows in order. Each row that differs from yearmonth sets
     * dailyNotify to true and calls diaryNotification. The first matching row sets it to false,
     * calls diaryNotification once more and stops. With no rows, diaryNotification is never
     * called. Example: rows 20240505 and 20240507 with yearmonth 20240507 first arm the alarm,
     * then cancel it.
     */
    protected void alarmcheck() {
        try {
            SQLiteDatabase habitDB = getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            Cursor results = habitDB.rawQuery("SELECT * FROM checkdate WHERE name_id = '" + id + "' ", null);
            count = results.getCount();
            for(int i = 0; i < count; i++) {
                results.moveToNext();
                String dday = results.getString(results.getColumnIndex("date"));
                if(dday.equals(yearmonth)) {// yearmonth의 값이랑 비교하여 오늘 예정된 습관을 달성했는지 안했는지 비교한다
                    dailyNotify = false;
                    diaryNotification();
                    break;
                }
                else dailyNotify = true;
                // This call runs after every row that does not match, because only the assignment
                // above belongs to the else.
                diaryNotification();
            }
        } catch (SQLiteException e) {
            Log.e("", e.getMessage());
        }
    }
}
