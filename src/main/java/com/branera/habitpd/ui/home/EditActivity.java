/*
 * Lets the user edit or delete one habit, picked by the "id" extra, in an app-private SQLite
 * database, and keeps that habit's daily reminder in step. onCreate reads the habit row and,
 * through its time value, the matching weekday row. It fills the title, goal, start date, reminder
 * switch, day boxes and time picker, and colors them for the dark-mode preference. Saving writes
 * the habit and weekday rows first and then calls alarm(), which computes the next trigger, stores
 * it in the "daily alarm" preferences and passes it to diaryNotification() to schedule or cancel a
 * repeating broadcast. Deleting removes the row, renumbers the remaining sequence values and
 * cancels the alarm; both paths return to MainActivity.
 */
package com.branera.habitpd.ui.home;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branera.habitpd.MainActivity;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Most fields carry state from onCreate to the click handlers, which run later and read values
 * loaded or picked earlier.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * Database name opened when the screen is built and opened again inside the delete dialog.
     */
    private static String dbName="makehabit";

    /**
     * Tells diaryNotification whether to schedule (true) or cancel (false); it is set just before
     * each alarm() call.
     */
    Boolean dailyNotify;
    /**
     * Habit id taken from the launching intent, 0 when the extra is missing, and used in every
     * habit query, update and delete here.
     */
    int id;

    int goal;
    String startdate;
    int newgoal;
    int hour, minute;


    /**
     * Habit's alarm column: 0 shows the "no alarm" checkbox checked and hides the time and day
     * controls; any other value shows them.
     */
    int alramconfirm;
    CheckBox checkall;
    /**
     * Checked means the reminder is off, so on save it selects the branch that writes alarm = '0'.
     */
    CheckBox checkBox;
    CheckBox checksun;
    CheckBox checkmon;
    CheckBox checktue;
    CheckBox checkwen;
    CheckBox checkthu;
    CheckBox checkfri;
    CheckBox checksat;

    SQLiteDatabase habitDB;
    Cursor cc;

    /**
     * Day flags loaded from the weekday row, where 1 pre-checks that day's box; they stay 0 when
     * no row exists.
     */
    int sun, mon, tue, wed, thu, fri, sat;
    /**
     * Day flags rebuilt from the boxes at save time, 1 for checked and 0 otherwise.
     */
    int sun2, mon2, tue2, wed2, thu2, fri2, sat2;
    /**
     * Number of weekday rows found for this habit's time value; 0 makes save INSERT a row instead
     * of UPDATE one.
     */
    int count2;
    /**
     * datetimetime is the habit's time column: it keys the weekday row and is the PendingIntent
     * request code, so scheduling and cancelling for the same habit refer to one alarm.
     */
    int datetime,datetimetime;
    /**
     * Reminder time stored as "hour.minute" text; null when the column is null or no habit row was
     * found.
     */
    String alarmtime;
    /**
     * Hour read from the picker on save, 0 to 23 because the picker is put in 24-hour view;
     * alarm() uses it with minute.
     */
    int hour_24;

    EditText changetitle;
    String changename;
    TimePicker picker;

    /**
     * These initializers run once when the activity object is constructed, so formatDatetime holds
     * that moment, not the moment the save button is pressed.
     */
    long now = System.currentTimeMillis();
    // 현재 시간을 Date 타입으로 변환
    Date date = new Date(now);

    // 요일을 출력하기 위한 포맷
    SimpleDateFormat weekdayformat = new SimpleDateFormat("EE");
    // 시간을 출력하기 위한 포맷
    SimpleDateFormat Daytime = new SimpleDateFormat("MMddHHmmss");
    // 요일형태를 가져온다
    String weekday = weekdayformat.format(date);
    // 현재 시간을 가져온다
    String formatDatetime = Daytime.format(date);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Read once here; it sets both the action bar background and the large color block at the
        // end of onCreate.
        boolean darkMode= PreferenceManager.getBoolean(getApplicationContext(),"darkmode");

        // 액션바 타이틀 변경
        getSupportActionBar().setTitle(R.string.edit);
        // 뒤로가기 버튼 생성(화살표)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(darkMode) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#404040")));
        }
        else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }

        // 액션바 그림자 제거
        getSupportActionBar().setElevation(0);

        CoordinatorLayout layout = findViewById(R.id.edit_layout);
        TextView title1 = findViewById(R.id.title1);
        TextView title2 = findViewById(R.id.title2);
        TextView title3 = findViewById(R.id.title3);
        TextView title4 = findViewById(R.id.title4);
        TextView title5 = findViewById(R.id.title5);
        TextView title6 = findViewById(R.id.title6);
        TextView title7 = findViewById(R.id.title7);
        TextView title8 = findViewById(R.id.title8);
        TextView title9 = findViewById(R.id.title9);
        TextView title10 = findViewById(R.id.title10);
        TextView title11 = findViewById(R.id.title11);
        TextView title12 = findViewById(R.id.title12);

        LinearLayout select_weekday = findViewById(R.id.select_weekday);

        checkall= findViewById(R.id.check_all);
        checksun= findViewById(R.id.check_sun);
        checkmon= findViewById(R.id.check_mon);
        checktue= findViewById(R.id.check_tue);
        checkwen= findViewById(R.id.check_wen);
        checkthu= findViewById(R.id.check_thu);
        checkfri= findViewById(R.id.check_fri);
        checksat= findViewById(R.id.check_sat);

        // Checking or unchecking "all" sets all seven day boxes to match; toggling a single day
        // does not change the "all" box.
        checkall.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(checkall.isChecked()) {
                    checksun.setChecked(true);
                    checkmon.setChecked(true);
                    checktue.setChecked(true);
                    checkwen.setChecked(true);
                    checkthu.setChecked(true);
                    checkfri.setChecked(true);
                    checksat.setChecked(true);
                }
                else{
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

        final Intent intent = getIntent();

        id = intent.getIntExtra("id",0);

        // The title field is filled from this extra, not from the database row.
        final String habit = intent.getStringExtra("habit");



        // 데이터베이스 생성 및 접근
        habitDB=getApplication().openOrCreateDatabase(dbName,MODE_PRIVATE,null);

        // If several rows matched, the last one's values win; with none, the fields keep their
        // defaults of 0 and null, so the screen opens with "no alarm" checked and a goal of 0.
        Cursor items = habitDB.rawQuery("SELECT * FROM habit WHERE id = '"+id+"' ",null);
        int count =items.getCount();
        for(int j =0;j<count;j++) {
            items.moveToNext();
            datetimetime = items.getInt(items.getColumnIndex("time"));
            alramconfirm = items.getInt(items.getColumnIndex("alarm"));
            startdate =items.getString(items.getColumnIndex("startdate"));
            goal =items.getInt(items.getColumnIndex("goal"));
            alarmtime =items.getString(items.getColumnIndex("alarmtime"));

        }
        items.close();

        // The weekday row is looked up by the habit's time value, not its id, so this query must
        // run after the habit query has set datetimetime.
        cc = habitDB.rawQuery("SELECT * FROM weekday WHERE time = '" + datetimetime + "' ", null);
        count2 = cc.getCount();

        if (cc != null) {
            for (int j = 0; j < count2; j++) {
                cc.moveToNext();
                sun = cc.getInt(cc.getColumnIndex("sun"));
                mon = cc.getInt(cc.getColumnIndex("mon"));
                tue = cc.getInt(cc.getColumnIndex("tue"));
                wed = cc.getInt(cc.getColumnIndex("wed"));
                thu = cc.getInt(cc.getColumnIndex("thu"));
                fri = cc.getInt(cc.getColumnIndex("fri"));
                sat = cc.getInt(cc.getColumnIndex("sat"));
            }
        }
        cc.close();


        FloatingActionButton unlink = this.findViewById(R.id.fab3);
        unlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUnlink();
            }
        });

        TextView startdateText = findViewById(R.id.startdaytext);
        startdateText.setText(startdate);

        final EditText changegoal = findViewById(R.id.changegoal);
        // Concatenating with an empty string turns the int goal into text for the field.
        changegoal.setText(""+goal);


        changetitle = findViewById(R.id.changetitle);
        changetitle.setText(habit);

        picker=findViewById(R.id.timePicker2);
        picker.setIs24HourView(true);

        checkBox = findViewById(R.id.checkbox);

        if(alramconfirm==0) {
            checkBox.setChecked(true);
            picker.setVisibility(View.GONE);
            select_weekday.setVisibility(View.GONE);
        }
        else {
            checkBox.setChecked(false);
            picker.setVisibility(View.VISIBLE);
            select_weekday.setVisibility(View.VISIBLE);
        }

        // Boxes are only ever set checked here, so a day stored as 0 keeps the layout's initial
        // state.
        if(sun==1) checksun.setChecked(true);
        if(mon==1) checkmon.setChecked(true);
        if(tue==1) checktue.setChecked(true);
        if(wed==1) checkwen.setChecked(true);
        if(thu==1) checkthu.setChecked(true);
        if(fri==1) checkfri.setChecked(true);
        if(sat==1) checksat.setChecked(true);

        // Checking "no alarm" hides the controls and clears all day boxes; unchecking only shows
        // them again, with the boxes left cleared.
        checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(checkBox.isChecked()) {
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
                }
                else{
                    picker.setVisibility(View.VISIBLE);
                    select_weekday.setVisibility(View.VISIBLE);
                }
            }
        });

        Button edit = findViewById(R.id.editbutton);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MMddHHmmss text always fits in an int: the largest value, 1231235959 for 31
                // December 23:59:59, is below 2147483647.
                datetime = Integer.parseInt(formatDatetime);
                changename = changetitle.getText().toString();

                String gol = changegoal.getText().toString();
                // An empty goal falls back to 66; non-numeric text makes parseInt throw
                // NumberFormatException.
                if (gol.length() <= 0) {
                    newgoal = 66;
                } else {
                    newgoal = Integer.parseInt(gol);
                }

                // getHour and getMinute exist from API 23; older releases use the deprecated
                // getCurrentHour and getCurrentMinute, whose Integer results are unboxed here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    hour_24 = picker.getHour();
                    minute = picker.getMinute();
                }
                else{
                    hour_24 = picker.getCurrentHour();
                    minute = picker.getCurrentMinute();

                }

                // With an empty title only a toast is shown: nothing is written and the screen
                // stays open.
                if(changename.length()==0){
                    Toast.makeText(getApplicationContext(), R.string.Toast2, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Reminder off: the alarm column becomes 0, alarmtime keeps its old value, and
                    // the weekday row is zeroed or created with zeros.
                    if (checkBox.isChecked()) {
                        // 데이터베이스에 정보 업데이트
                        habitDB.execSQL("UPDATE habit"
                                + " SET name = ?, alarm = '0', goal = '" + newgoal + "'"
                                + " WHERE id = '" + id + "'", new Object[]{changename});

                        // count2 was set in onCreate and decides whether the weekday row is
                        // updated or inserted.
                        if (count2 != 0) {
                            habitDB.execSQL("UPDATE weekday"
                                    + " SET sun = '0', mon = '0', tue = '0', wed = '0', thu = '0', fri = '0', sat = '0'"
                                    + " WHERE time = '" + datetimetime + "'");
                        } else {
                            habitDB.execSQL("INSERT INTO weekday (time, sun, mon, tue, wed, thu, fri, sat)  Values ('" + datetimetime + "', '0', '0', '0', '0', '0', '0', '0');");
                        }

                        // The database writes come before alarm() because the cancel path counts
                        // habits with alarm = '1', and this habit must already read as 0 there.
                        dailyNotify = false;
                        alarm();

                    } else {
                        // alarmtime is stored without zero padding, so 7:05 becomes "7.5" and
                        // 19:30 becomes "19.30"; onCreate splits it on the dot back into 7 and 5.
                        habitDB.execSQL("UPDATE habit"
                                + " SET name = ?, alarm = '1', alarmtime = '" + hour_24 + "." + minute + "', goal = '" + newgoal + "'"
                                + " WHERE id = '" + id + "'", new Object[]{changename});

                        if (checksun.isChecked()) sun2 = 1;
                        else sun2 = 0;
                        if (checkmon.isChecked()) mon2 = 1;
                        else mon2 = 0;
                        if (checktue.isChecked()) tue2 = 1;
                        else tue2 = 0;
                        if (checkwen.isChecked()) wed2 = 1;
                        else wed2 = 0;
                        if (checkthu.isChecked()) thu2 = 1;
                        else thu2 = 0;
                        if (checkfri.isChecked()) fri2 = 1;
                        else fri2 = 0;
                        if (checksat.isChecked()) sat2 = 1;
                        else sat2 = 0;

                        // Same update-or-insert choice as above, now writing the checked days.
                        if (count2 != 0) {
                            habitDB.execSQL("UPDATE weekday"
                                    + " SET sun = '" + sun2 + "', mon = '" + mon2 + "', tue = '" + tue2 + "', wed = '" + wed2 + "', thu = '" + thu2 + "', fri = '" + fri2 + "', sat = '" + sat2 + "'"
                                    + " WHERE time = '" + datetimetime + "'");
                        } else {
                            habitDB.execSQL("INSERT INTO weekday (time, sun, mon, tue, wed, thu, fri, sat)  Values ('" + datetimetime + "', '" + sun2 + "', '" + mon2 + "', '" + tue2 + "', '" + wed2 + "', '" + thu2 + "', '" + fri2 + "', '" + sat2 + "');");
                        }

                        // One repeating daily alarm is scheduled whatever days are checked; the
                        // day flags live in the weekday row, and the broadcast carries
                        // datetimetime, that row's key.
                        dailyNotify = true;
                        alarm();
                    }
                    // CLEAR_TOP brings back an existing MainActivity and finishes the activities
                    // above it, this one included, instead of stacking a new main screen.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // 다시 앱 실행할 때 기존에 설정해뒀던 시간 세팅되어있도록
        SharedPreferences reSharedPreferences = getSharedPreferences("daily alarm", MODE_PRIVATE);
        // The "daily alarm" preferences hold a single nextNotifyTime, which every habit's save
        // overwrites, so the picker is preset from this habit's own alarmtime ("hour.minute") when
        // it has one. Otherwise it uses nextNotifyTime, or the current time without a stored value.
        long millis = reSharedPreferences.getLong("nextNotifyTime", Calendar.getInstance().getTimeInMillis());

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        if (alarmtime != null) {
            // The dot is escaped because split takes a regular expression; "8.30" gives "8" and
            // "30", so the calendar is set to 8:30 on the date taken from millis.
            String[] hourMinute = alarmtime.split("\\.");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        }

        Date resetTime = calendar.getTime();
        // "HH" formats hours as 0 to 23, as the picker takes them ("kk" would give 24 for midnight).
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat sdfMinute = new SimpleDateFormat("mm", Locale.getDefault());
        int resetHour = Integer.parseInt(sdfHour.format(resetTime));
        int resetMin = Integer.parseInt(sdfMinute.format(resetTime));

        // Same API split as on save: setHour and setMinute from API 23, the deprecated setters
        // before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(resetHour);
            picker.setMinute(resetMin);
        } else {
            picker.setCurrentHour(resetHour);
            picker.setCurrentMinute(resetMin);
        }

        // The TimePicker's inner hour and minute NumberPickers are found by looking up the
        // framework ids "hour" and "minute" by name, since they are not in the public R class.
        int h = Resources.getSystem().getIdentifier("hour", "id", "android");
        int m = Resources.getSystem().getIdentifier("minute", "id", "android");

        NumberPicker hourPicker = picker.findViewById(h);
        NumberPicker minutePicker = picker.findViewById(m);

        if(darkMode) {
            layout.setBackgroundColor(Color.parseColor("#202020"));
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
            startdateText.setTextColor(Color.WHITE);
            changegoal.setTextColor(Color.WHITE);
            changegoal.setHintTextColor(Color.WHITE);
            changegoal.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            changetitle.setTextColor(Color.WHITE);
            changetitle.setHintTextColor(Color.WHITE);
            changetitle.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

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

            // Both the picker's wheel Paint and its edit field are recolored by
            // setNumberPickerTextColor, as the wheel is drawn with its own Paint.
            setNumberPickerTextColor(hourPicker, Color.WHITE);
            setNumberPickerTextColor(minutePicker, Color.WHITE);

        }
        else{
            // In light mode only the background, titles and picker numbers are set; the other
            // views keep their layout colors.
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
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

            setNumberPickerTextColor(hourPicker, Color.BLACK);
            setNumberPickerTextColor(minutePicker, Color.BLACK);
        }
    }

    // 습관 삭제 시 등록된 알람을 해제하는 함수
    private void alarmcancel() {
        // Builds the same PendingIntent shape as diaryNotification, with AlarmReceiver and the
        // request code datetimetime. PendingIntent matching ignores extras, so leaving out the
        // datetimetime extra still matches the scheduled alarm.
        PackageManager pm = this.getPackageManager();
        ComponentName receiver = new ComponentName(this, DeviceBootReceiver.class);

        Intent alarmIntent = new Intent(this,AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0) != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        // Called after the habit row is deleted, so the count no longer includes this habit.
        disableBootReceiverWhenNoReminderLeft(pm, receiver);
    }

    /**
     * The boot receiver is a single app-wide component, so it is disabled only when no habit left
     * has a reminder.
     */
    private void disableBootReceiverWhenNoReminderLeft(PackageManager pm, ComponentName receiver) {
        // queryNumEntries counts habit rows with alarm = '1'; zero means no reminder remains, and
        // the receiver is disabled without killing the app.
        if (DatabaseUtils.queryNumEntries(habitDB, "habit", "alarm = ?", new String[]{"1"}) == 0) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Builds the next trigger from the hour_24 and minute read on save: today at that time with
     * seconds set to 0, moved one day later if that moment has passed. For example, saving at
     * 21:00 with 08:30 gives 08:30 tomorrow, while saving at 07:00 gives 08:30 today.
     */
    private void alarm(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour_24);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // 현재보다 시간이 앞서면 다음 날로 설정
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // 마지막으로 설정한 시간을 내부 저장소에 저장
        SharedPreferences sp = getSharedPreferences("daily alarm", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // This overwrites the value left by any earlier save of any habit; onCreate falls back to
        // it to preset the picker.
        editor.putLong("nextNotifyTime", calendar.getTimeInMillis());
        editor.apply();

        diaryNotification(calendar);
    }

    /**
     * Schedules or cancels this habit's broadcast, keyed by datetimetime as request code, and
     * enables or conditionally disables the boot receiver.
     */
    private void diaryNotification(Calendar calendar) {
        PackageManager pm = this.getPackageManager();
        ComponentName receiver = new ComponentName(this, DeviceBootReceiver.class);


        Intent alarmIntent = new Intent(this,AlarmReceiver.class);
        // The extra lets AlarmReceiver know which habit's time value fired.
        alarmIntent.putExtra("datetimetime",datetimetime);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // dailyNotify 값에 따라 매일 알람을 설정하거나 해제
        if (dailyNotify) {

            // setInexactRepeating lets the system batch deliveries, so the reminder may arrive
            // somewhat after the set time; it repeats every INTERVAL_DAY from the first trigger.
            if (alarmManager != null) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }

            // 부팅 후 실행되는 리시버 사용 설정
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        } else {

            // Cancelling needs the same request code and an equal intent as when the alarm was
            // set.
            if (PendingIntent.getBroadcast(this, datetimetime, alarmIntent, 0) != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }

            // Other habits' reminders still need the boot receiver.
            disableBootReceiverWhenNoReminderLeft(pm, receiver);
        }
    }

    /**
     * Shows a confirmation dialog; only the positive button changes data, while the negative one
     * just dismisses it.
     */
    private void onClickUnlink() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.deletehabit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The row is deleted first, so the renumbering query and the later alarm
                        // count both exclude it.
                        habitDB.execSQL(" DELETE FROM habit"
                                + " WHERE id = '" + id + "'");

                        // A second handle under the same name shadows the field for the read below
                        // and is closed afterwards; the updates go through the field handle
                        // EditActivity.this.habitDB, which stays open.
                        SQLiteDatabase habitDB=getApplication().openOrCreateDatabase(dbName,MODE_PRIVATE,null);


                        // Rows come back in ascending sequence order, which the renumbering loop
                        // relies on.
                        Cursor items = habitDB.rawQuery("SELECT * FROM habit ORDER BY sequence ASC ",null);
                        int count =items.getCount();
                        int it =0;

                        if(items != null){
                            // Renumbers sequence to 0..n-1 in current order, matching each row by
                            // its old value; for example 0, 1, 3 after deleting 2 becomes 0, 1, 2.
                            // Ascending order means each new value is never above the old one.
                            while(it<count) {
                                items.moveToNext();
                                int sequence = items.getInt(items.getColumnIndex("sequence"));

                                EditActivity.this.habitDB.execSQL("UPDATE habit SET sequence = '"+it+"' WHERE sequence = '"+sequence+"'");
                                it++;
                            }
                        }
                        items.close();
                        habitDB.close();

                        // Runs after the delete so the boot receiver check sees the remaining
                        // habits only.
                        alarmcancel();

                        dialog.dismiss();

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Recolors a NumberPicker by reaching its private mSelectorWheelPaint through reflection and
     * coloring its edit field. It returns true right after the first EditText child is colored,
     * and false when there is no such child or reflection failed for each one; reflection
     * exceptions are swallowed and the loop moves on. Being static, it needs no activity state.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // 숫자를 나타내는 부분
        int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // 해당 부분의 글씨를 수정하기 위해서
                    // 해당하는 field의 필드 값을 변경해주면 됨
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    // Required because the field is private; without it get() throws
                    // IllegalAccessException.
                    selectorWheelPaintField.setAccessible(true);

                    Paint paint = ((Paint) selectorWheelPaintField.get(numberPicker));

                    // 리플렉션을 이용해서 color 값 넣어줌.
                    paint.setColor(color);
                    ((EditText) child).setTextColor(color);

                    // 적용사키기 위해서 무효화
                    numberPicker.invalidate();
                    // Stops at the first EditText child, which the picker shows as its input.
                    return true;

                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                }
            }
        }
        // Reached when no child was an EditText or every attempt threw.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate finishes this screen, returning to the one below;
        // other items go to the superclass.
        switch (item.getItemId()){
            // 이전 액티비티로 돌아가는 기능
            case android.R.id.home:{
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
