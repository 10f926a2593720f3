/*
 * Screen for creating a new habit. When the save button is pressed with a non-empty name, insertdb
 * writes a habit row and a matching weekday row, and update gives the newest habit row the last
 * sequence number. Unless the no-alarm box is checked, alarm then schedules a daily repeating
 * alarm at the picked time. The habit row, the weekday row and the alarm's request code all share
 * one key, datetimetime, built from the time this activity was created. insertdb opens habitDB and
 * update closes it, so the calls must run in that order.
 */
package com.branera.habitpd.ui.home;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddActivity extends AppCompatActivity {
    private static String dbName = "makehabit";
    private static String tableName = "habit";
    /**
     * now and the formatted strings below are taken when the activity object is built, so a save
     * uses this creation time, not the moment the button is pressed.
     */
    long now = System.currentTimeMillis();
    Date date = new Date(now);
    SimpleDateFormat Daytime = new SimpleDateFormat("MMddHHmmss");
    SimpleDateFormat startday = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Month, day, hour, minute and second as ten digits; "0105093000" parses to 105093000 because
     * the leading zero drops, and the largest value, 1231235959, still fits in an int.
     */
    String formatDatetime = Daytime.format(date);
    /**
     * Start date stored with the habit, as year.month.day separated by dots.
     */
    String startdate = startday.format(date);
    Fragment homeFragment;
    TimePicker picker;
    EditText editText;
    EditText editText2;
    CheckBox checkall;
    CheckBox checksun;
    CheckBox checkmon;
    CheckBox checktue;
    CheckBox checkwen;
    CheckBox checkthu;
    CheckBox checkfri;
    CheckBox checksat;
    CheckBox checkBox;
    /**
     * Opened by insertdb and closed by update, which also runs its UPDATE statement through this
     * handle.
     */
    SQLiteDatabase habitDB;
    String edit1;
    /**
     * Day flags, each 0 or 1, filled from the day checkboxes in insertdb only when an alarm is
     * set.
     */
    int mon;
    int tue;
    int wed;
    int thu;
    int fri;
    int sat;
    int sun;
    int hour;
    int minute;

    /**
     * Habit key and alarm request code, set on each save click from formatDatetime.
     */
    int datetimetime;
    /**
     * Picked hour in 0–23 form; together with minute it is both the stored alarm time and the
     * scheduled time.
     */
    int hour_24;
    /**
     * Goal count written to the habit row; 66 when the goal field is left empty.
     */
    int goal_pe;
    /**
     * Finds the next time the picked hour and minute occur, saves it and schedules the alarm. For
     * example, if 07:30 is picked at 09:00, today's 07:30 is already past, so one day is added and
     * the first alarm is at 07:30 tomorrow. Seconds are set to 0, but milliseconds keep the
     * current clock value.
     */
    private void alarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour_24);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        Calendar currentTime = Calendar.getInstance();
        // Only a strictly earlier time moves to the next day.
        if (calendar.before(currentTime)) {
            calendar.add(Calendar.DATE, 1);
        }

        calendar.getTime();

        // The next alarm time in epoch milliseconds is kept under "nextNotifyTime" in the "daily
        // alarm" preferences; apply writes it asynchronously.
        SharedPreferences prefs = getSharedPreferences("daily alarm", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("nextNotifyTime", calendar.getTimeInMillis());
        editor.apply();

        diaryNotification(calendar);
    }

    private void diaryNotification(Calendar calendar) {
        // Fixed to true, so this method always sets the alarm and enables the boot receiver.
        Boolean dailyNotify = true;

        PackageManager pm = this.getPackageManager();
        ComponentName receiver = new ComponentName(this, DeviceBootReceiver.class);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
            alarmIntent.putExtra("datetimetime",datetimetime);

        // The request code is the habit key, so habits with different keys get separate
        // PendingIntents and do not replace each other's alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (dailyNotify) {
            // The repeat is inexact: the system may shift each firing, while the interval stays
            // one day counted from the first trigger time.
            if (alarmManager != null) {
                //하루 간격( AlarmManager.INTERVAL_DAY )으로 알람 실행
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            //부팅 후 실행되는 리시버 활성화
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
    /**
     * Writes the new habit and its weekday row. The name is bound as a parameter, and the other
     * values are built into the SQL text. If the no-alarm box is checked, the habit row gets alarm
     * '0', no alarmtime and all weekday flags 0. Otherwise it gets alarm '1', alarmtime as
     * hour.minute and one flag for each checked day.
     */
    private void insertdb() {
        String goal1 = editText2.getText().toString();
        // An empty goal field means the default of 66; non-numeric text makes parseInt throw
        // NumberFormatException, which the SQLiteException catch below does not cover.
        if (goal1.length() <= 0) {
            goal_pe = 66;
        } else {
            goal_pe = Integer.parseInt(goal1);
        }
        try{
            Application mContext = this.getApplication();
            habitDB = mContext.openOrCreateDatabase(dbName,MODE_PRIVATE,null);
            // checkdate is created here if absent; the habit and weekday tables are expected to
            // exist already, and otherwise the insert throws SQLiteException and is only logged.
            String createHabit = "CREATE TABLE IF NOT EXISTS checkdate ( name_id integer,  date VARCHAR(8));";
            habitDB.execSQL(createHabit);

            if (checkBox.isChecked()) {
                String insertHabit = "INSERT INTO " + tableName + " (name, alarm, time, startdate, goal)  Values (?, '0', '" + datetimetime + "', '" +  startdate + "', '"  + goal_pe + "');";
                habitDB.execSQL(insertHabit, new Object[]{edit1});
                String insertWeekDay = "INSERT INTO weekday (time, sun, mon, tue, wed, thu, fri, sat)  Values ('" + datetimetime + "', '0', '0', '0', '0', '0', '0', '0');";
                habitDB.execSQL(insertWeekDay);
            } else {
                // alarmtime joins hour and minute with no padding: 7:05 becomes "7.5" and 19:30
                // becomes "19.30".
                String insertHabit2 = "INSERT INTO " +  tableName + " (name, alarm, alarmtime, time, startdate, goal)  Values (?, '1', '" + hour_24+ "." + minute + "', '" + datetimetime + "', '" +  startdate + "', '"  + goal_pe + "');";
                habitDB.execSQL(insertHabit2, new Object[]{edit1});

                // Each day box maps to 1 or 0; several days may be set, and a row with no days set
                // is also stored.
                if (checksun.isChecked()) {
                    sun = 1;
                } else {
                    sun = 0;
                }
                if (checkmon.isChecked()) {
                    mon = 1;
                } else {
                    mon = 0;
                }
                if (checktue.isChecked()) {
                    tue = 1;
                } else {
                    tue = 0;
                }
                if (checkwen.isChecked()) {
                    wed = 1;
                } else {
                    wed = 0;
                }
                if (checkthu.isChecked()) {
                    thu = 1;
                } else {
                    thu = 0;
                }
                if (checkfri.isChecked()) {
                    fri = 1;
                } else {
                    fri = 0;
                }
                if (checksat.isChecked()) {
                    sat = 1;
                } else {
                    sat = 0;
                }
                // The weekday row is tied to the habit row by the same time value, datetimetime.
                String insertWeekDay2 = "INSERT INTO weekday (time, sun, mon, tue, wed, thu, fri, sat)  Values ('" + datetimetime + "', '" + sun + "', '" + mon + "', '" + tue + "', '" + wed + "', '" + thu + "', '" + fri + "', '" + sat + "');";
                habitDB.execSQL(insertWeekDay2);
            }

        } catch (SQLiteException libError) {
            Log.e("", libError.getMessage());
        }
    }

    /**
     * Recolors a NumberPicker by setting the paint of its private mSelectorWheelPaint field
     * through reflection and the text color of its EditText child. It returns true once the first
     * EditText child is recolored, and false if there is no such child or each reflection attempt
     * throws; those exceptions are swallowed.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, final int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e){
                }
            }
        }
        return false;
    }

    //마지막에 추가된 습관의 sequence 값을 목록의 마지막 순서로 설정
    private void update() {
        try{
            SQLiteDatabase mDatabase2;
            Application mContext = this.getApplication();
            mDatabase2 = mContext.openOrCreateDatabase(dbName,MODE_PRIVATE,null);

            String selectHabit = "SELECT * FROM habit ";
            Cursor habit = mDatabase2.rawQuery(selectHabit,null);

            // The loop starts at recordCount - 1 and so runs once: with 5 habit rows, the last
            // row's id is read and its sequence becomes 4.
            int recordCount = habit.getCount();

            if (habit != null) {
                int sequence = recordCount - 1;

                for (int i=sequence; i<recordCount; i++) {
                    habit.moveToLast();
                    int id = habit.getInt(habit.getColumnIndex("id"));

                    String updateHabit = "UPDATE habit SET sequence = '" + sequence + "' WHERE id = '" + id + "'";
                    // The UPDATE runs through habitDB, the handle insertdb opened, so update must
                    // come after insertdb; both handles are closed below.
                    habitDB.execSQL(updateHabit);
                }
            }

            habit.close();
            habitDB.close();
            mDatabase2.close();

        } catch (SQLiteException libError) {
            Log.e("", libError.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        Boolean darkMode = PreferenceManager.getBoolean(getApplicationContext(), "darkmode");

        getSupportActionBar().setTitle(R.string.addhabit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The darkmode preference chooses between a dark grey action bar with a #202020 page and
        // white text, or a white action bar and page with the light text color.
        if (darkMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }

        // ActionBar 그림자 없애기
        getSupportActionBar().setElevation(0);

        homeFragment = new HomeFragment();

        TextView title1;
        TextView title2;
        TextView title3;
        TextView title4;
        TextView title5;
        TextView title6;
        TextView title7;
        TextView title8;
        TextView title9;
        TextView title10;
        TextView title11;
        TextView title12;
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        title3 = findViewById(R.id.title3);
        title4 = findViewById(R.id.title4);
        title5 = findViewById(R.id.title5);
        title6 = findViewById(R.id.title6);
        title7 = findViewById(R.id.title7);
        title8 = findViewById(R.id.title8);
        title9 = findViewById(R.id.title9);
        title10 = findViewById(R.id.title10);
        title11 = findViewById(R.id.title11);
        title12 = findViewById(R.id.title12);
        LinearLayout layout = findViewById(R.id.add_layout);
        editText = findViewById(R.id.editText);
        editText2 = findViewById(R.id.editText2);
        LinearLayout select_weekday = findViewById(R.id.select_weekday);
        checkall = findViewById(R.id.check_all);
        checksun = findViewById(R.id.check_sun);
        checkmon = findViewById(R.id.check_mon);
        checktue = findViewById(R.id.check_tue);
        checkwen = findViewById(R.id.check_wen);
        checkthu = findViewById(R.id.check_thu);
        checkfri = findViewById(R.id.check_fri);
        checksat = findViewById(R.id.check_sat);
        checkBox = findViewById(R.id.checkbox);

        picker = findViewById(R.id.timePicker);

        // The hour and minute wheels are found inside the TimePicker by the platform's own view
        // ids, so their text color can be set.
        int hmId = Resources.getSystem().getIdentifier("hour", "id", "android");
        int mmId = Resources.getSystem().getIdentifier("minute", "id", "android");

        NumberPicker hourPicker = picker.findViewById(hmId);
        NumberPicker minutePicker = picker.findViewById(mmId);

        if (darkMode) {
            title1.setTextColor(Color.WHITE);
            title2.setTextColor(Color.WHITE);
            title3.setTextColor(Color.WHITE);
            title4.setTextColor(Color.WHITE);
            title5.setTextColor(Color.WHITE);
            title6.setTextColor(Color.WHITE);
            title7.setTextColor(Color.WHITE);
            title8.setTextColor(Color.WHITE);
            title9.setTextColor(Color.WHITE);
            title10.setTextColor(Color.WHITE);
            title11.setTextColor(Color.WHITE);
            title12.setTextColor(Color.WHITE);
            editText.setTextColor(Color.WHITE);
            editText.setHintTextColor(Color.WHITE);
            editText.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            editText2.setTextColor(Color.WHITE);
            editText2.setHintTextColor(Color.WHITE);
            editText2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            layout.setBackgroundColor(Color.parseColor("#202020"));
            checkall.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkall.setTextColor(Color.WHITE);
            checksun.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checksun.setTextColor(Color.WHITE);
            checkmon.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkmon.setTextColor(Color.WHITE);
            checktue.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checktue.setTextColor(Color.WHITE);
            checkwen.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkwen.setTextColor(Color.WHITE);
            checkthu.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkthu.setTextColor(Color.WHITE);
            checkfri.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkfri.setTextColor(Color.WHITE);
            checksat.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checksat.setTextColor(Color.WHITE);
            checkBox.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkBox.setTextColor(Color.WHITE);
            setNumberPickerTextColor(hourPicker, Color.WHITE);
            setNumberPickerTextColor(minutePicker, Color.WHITE);
        } else {
            title1.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title2.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title3.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title4.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title5.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title6.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title7.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title8.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title9.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title10.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title11.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            title12.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            editText.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            editText.setHintTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            editText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.common_google_signin_btn_text_light)));
            editText2.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            editText2.setHintTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light));
            editText2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.common_google_signin_btn_text_light)));
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            setNumberPickerTextColor(hourPicker, Color.BLACK);
            setNumberPickerTextColor(minutePicker, Color.BLACK);
        }

        // The "all" box sets the seven day boxes to its own state; ticking a single day does not
        // change the "all" box.
        checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkall.isChecked()) {
                    checksun.setChecked(true);
                    checkmon.setChecked(true);
                    checktue.setChecked(true);
                    checkwen.setChecked(true);
                    checkthu.setChecked(true);
                    checkfri.setChecked(true);
                    checksat.setChecked(true);
                } else {
                    checksun.setChecked(false);
                    checkmon.setChecked(false);
                    checktue.setChecked(false);
                    checkwen.setChecked(false);
                    checkthu.setChecked(false);
                    checkfri.setChecked(false);
                    checksat.setChecked(false);
                }
            }
        });

        // Checking the no-alarm box hides the time picker and the weekday row and clears every day
        // box, so a habit without an alarm has no days. Unchecking shows them again but leaves the
        // boxes cleared.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    picker.setVisibility(View.GONE);
                    checkall.setChecked(false);
                    checksun.setChecked(false);
                    checkmon.setChecked(false);
                    checktue.setChecked(false);
                    checkwen.setChecked(false);
                    checkthu.setChecked(false);
                    checkfri.setChecked(false);
                    checksat.setChecked(false);
                    select_weekday.setVisibility(View.GONE);
                } else {
                    picker.setVisibility(View.VISIBLE);
                    select_weekday.setVisibility(View.VISIBLE);
                }
            }
        });

        Button button = findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //현재시간으로 만든 습관 식별값 (알람 요청코드로도 사용)
                datetimetime = (Integer.parseInt(formatDatetime));

                // getHour and getMinute exist from API 23, and older versions use the deprecated
                // getters; both give the hour as 0–23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour_24 = picker.getHour();
                    minute = picker.getMinute();
                } else {
                    hour_24 = picker.getCurrentHour();
                    minute = picker.getCurrentMinute();
                }

                edit1 = editText.getText().toString();
                // An empty name only shows a toast and keeps the screen open; a name of spaces
                // passes this check.
                if (edit1.length() <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.blank1, Toast.LENGTH_SHORT).show();
                } else {
                    // Order matters: insertdb opens habitDB, update uses and closes it, and alarm
                    // then schedules from hour_24, minute and datetimetime, which are set above.
                    insertdb();
                    update();
                    if (!checkBox.isChecked()) {
                        alarm();
                    }
                    finish();
                }
            }
        });
        // The 24-hour display is switched on at the end of onCreate, after the wheels were
        // recolored.
        picker.setIs24HourView(true);
    }

    /**
     * The action bar's up arrow, enabled in onCreate, just closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
        }


        return super.onOptionsItemSelected(item);
    }
}
