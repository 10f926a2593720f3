/*
 * Re-arms habit alarms after the device restarts, using the nextNotifyTime value AlarmReceiver
 * stores.
 */
package com.branera.habitpd.ui.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * On boot, re-arms a daily repeating alarm for each habit whose alarmtime matches the hour and
 * minute saved as nextNotifyTime.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    String hourtime;
    int datetimetime;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed action does any work; any other action is ignored.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            SharedPreferences sharedPreferences = context.getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
            // Both reads fall back to the current time when AlarmReceiver has never stored a
            // value, so calendar then holds the present moment.
            long millis = sharedPreferences.getLong("nextNotifyTime", Calendar.getInstance().getTimeInMillis());

            Calendar nextNotifyTime = Calendar.getInstance();
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(sharedPreferences.getLong("nextNotifyTime", millis));
            // Hour and minute are joined without padding, so 9:05 becomes "9.5". A habit matches
            // only if its alarmtime is stored in that same form.
            hourtime = calendar.get(Calendar.HOUR_OF_DAY) + "." + calendar.get(Calendar.MINUTE);

            SQLiteDatabase habitDB = context.openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
            Cursor results = habitDB.rawQuery("SELECT * FROM habit WHERE alarmtime = '" + hourtime + "' ", null);
            int count = results.getCount();

            // When the saved moment has already passed, the first firing moves one day later, and
            // the daily interval repeats it from there.
            if(nextNotifyTime.after(calendar)) {
                calendar.add(Calendar.DATE, 1);
            }

            // Every habit at that time gets its own alarm again, under its own request code.
            for(int i = 0; i < count; i++) {
                results.moveToNext();
                datetimetime = results.getInt(results.getColumnIndex("time"));

                Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                notificationIntent.putExtra("datetimetime", datetimetime);
                // The request code and extra are the habit's time value, as in CalendarActivity.
                // This gives the same PendingIntent as that habit's earlier alarm, so the new
                // schedule replaces it.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, datetimetime, notificationIntent, 0);
               // 기기가 부팅이 되었을 때 설정된 알람 시간을 가져와서 알람을 다시 설정한다. 매일 반복.

                if (manager != null) {
                    manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
                }
            }
            results.close();
            habitDB.close();
        }
    }
}
