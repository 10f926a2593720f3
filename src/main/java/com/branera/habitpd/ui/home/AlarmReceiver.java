/*
 * Shows the daily habit reminder when an alarm broadcast arrives. onReceive takes the habit's time
 * value from the intent extra. It loads that habit's name from the habit table and its seven day
 * flags from the weekday table, then builds a notification that opens MainActivity. The
 * notification is posted only when the flag for today is 1. Posting also stores a moment one day
 * ahead under nextNotifyTime in the "daily alarm" preferences, and DeviceBootReceiver reads that
 * value after a reboot.
 */
package com.branera.habitpd.ui.home;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.branera.habitpd.MainActivity;
import com.branera.habitpd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * These four fields are set when the receiver object is created, so weekday is the day on
     * which this instance was made, not the moment of any later call.
     */
    long now = System.currentTimeMillis(); // 현재시간 구하기
    Date date = new Date(now);// 현재시간을 date 변수에 저장한다.
    /**
     * The "EE" pattern gives the short weekday name in the default locale. The checks below accept
     * only the Korean single-character names or the English three-letter ones, so under any other
     * locale no branch matches and nothing is posted.
     */
    SimpleDateFormat weekdayformat = new SimpleDateFormat("EE");// 요일을 나타낼 포맷을 정한다
    String weekday = weekdayformat.format(date);// weekday 변수에 오늘 요일을 저장한다.

    String name;

    /**
     * Day flags read from the weekday table, where 1 means the habit is scheduled that day. If no
     * weekday row matches, they keep their prior values, which are 0 on a new instance, and no
     * notification is sent.
     */
    int sun;
    int mon;
    int tue;
    int wed;
    int thu;
    int fri;
    int sat;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra carries the habit's time value. That value is also the alarm's request code
        // and the key of both queries below, and a missing extra gives 0.
        int id = intent.getIntExtra("datetimetime", 0);

        SQLiteDatabase db = context.openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
        Cursor results = db.rawQuery("SELECT * FROM habit WHERE time = '" + id + "' ", null);
        int count = results.getCount();

        Cursor weekdays = db.rawQuery("SELECT * FROM weekday WHERE time = '" + id + "' ", null);
        int count2 = weekdays.getCount();
        // If several rows match, each pass overwrites the flags, so the last row wins. The same
        // holds for name in the next loop, and name stays null when the habit table has no match.
        for(int i = 0; i < count2; i++) {
            weekdays.moveToNext();
            sun = weekdays.getInt(weekdays.getColumnIndex("sun"));
            mon = weekdays.getInt(weekdays.getColumnIndex("mon"));
            tue = weekdays.getInt(weekdays.getColumnIndex("tue"));
            wed = weekdays.getInt(weekdays.getColumnIndex("wed"));
            thu = weekdays.getInt(weekdays.getColumnIndex("thu"));
            fri = weekdays.getInt(weekdays.getColumnIndex("fri"));
            sat = weekdays.getInt(weekdays.getColumnIndex("sat"));
        }
        for(int i = 0; i < count; i++) {
            results.moveToNext();
            name = results.getString(results.getColumnIndex("name"));
        }
        results.close();
        weekdays.close();
        db.close();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the habit's value as the request code keeps a separate PendingIntent for each
        // habit, so tapping one habit's reminder does not reuse another's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

        // From Android 8.0 on, a notification needs a channel. The "default" id passed to the
        // builder above must match the channel id created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.ic_check_black_24dp);
            NotificationChannel channel = new NotificationChannel("default", "매일 습관 알람", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("매일 정해진 시간에 알람합니다.");
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                .setContentTitle(name)
                .setContentText(context.getResources().getString(R.string.notification))
                .setContentInfo("INFO")
                .setContentIntent(contentIntent);

        // At most one of the seven blocks below can fire in a run, because weekday equals only one
        // day's name.
        if (manager != null) {
            Log.d("AlarmReceiver",sun + "-" + mon + "-" + tue + "-" + wed + "-" + thu + "-"+ fri + "-" +sat);
            if (sun == 1) {
                if(weekday.equals("일") || weekday.equals("Sun")) {
                    // The fixed id 1234 means each new reminder replaces the one already shown,
                    // whichever habit it belongs to.
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    // DeviceBootReceiver reads this value after a reboot. It takes the hour and
                    // minute and re-arms alarms for habits whose alarmtime matches. apply writes
                    // the value in the background.
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(mon == 1) {
                if(weekday.equals("월") || weekday.equals("Mon")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(tue == 1) {
                if(weekday.equals("화") || weekday.equals("Tue")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(wed == 1) {
                if(weekday.equals("수") || weekday.equals("Wed")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(thu == 1) {
                if (weekday.equals("목") || weekday.equals("Thu")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(fri == 1) {
                if (weekday.equals("금") || weekday.equals("Fri")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
            if(sat == 1) {
                if (weekday.equals("토") || weekday.equals("Sat")) {
                    manager.notify(1234, builder.build());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DATE, 1); // 다음 알람 시간: 현재시간에서 하루 뒤
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putLong("nextNotifyTime", calendar2.getTimeInMillis()); // 설정된 알람시간을 preference에 저장한다
                    editor.apply();
                }
            }
        }
    }
}
