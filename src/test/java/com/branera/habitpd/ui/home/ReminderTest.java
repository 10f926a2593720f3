/*
 * Checks a habit reminder end to end. A habit with one reminder weekday is added through
 * AddActivity, the alarm it scheduled is fired through Robolectric's AlarmManager shadow, and the
 * posted notifications and the nextNotifyTime value in the "daily alarm" preferences are read
 * back. addStretch picks the weekday box relative to today, so the tests behave alike on any day
 * of the week. The boot test cancels the added alarm and has DeviceBootReceiver schedule alarms
 * anew from the habit table.
 */
package com.branera.habitpd.ui.home;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TimePicker;

import com.branera.habitpd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Checkbox ids in Calendar.DAY_OF_WEEK order, Sunday first, so index DAY_OF_WEEK - 1 is that
     * weekday's box.
     */
    private static final int[] DAYS = {R.id.check_sun, R.id.check_mon, R.id.check_tue, R.id.check_wen,
            R.id.check_thu, R.id.check_fri, R.id.check_sat};

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static SharedPreferences dailyAlarm() {
        return app().getSharedPreferences("daily alarm", Context.MODE_PRIVATE);
    }

    /** Adds "Stretch" at 06:45 through AddActivity, reminding on the day that is offset days from today. */
    private static ScheduledAlarm addStretch(int offset) {
        AddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.editText)).setText("Stretch");
        ((TimePicker) add.findViewById(R.id.timePicker)).setHour(6);
        ((TimePicker) add.findViewById(R.id.timePicker)).setMinute(45);
        // Example: on Saturday DAY_OF_WEEK is 7, so offset 1 gives (7 - 1 + 1) % 7 = 0, the Sunday
        // box, which is tomorrow; offset 0 gives 6, Saturday itself.
        add.findViewById(DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + offset) % 7]).performClick();
        add.findViewById(R.id.button).performClick();
        // Takes the first scheduled alarm, which is this habit's because each Robolectric test
        // starts with no alarms scheduled.
        return alarmManager().getScheduledAlarms().get(0);
    }

    @Test
    public void alarmOnTodaysWeekdayPostsTheHabitAndMovesNextTimeOn() {
        ScheduledAlarm alarm = addStretch(0);
        // Zeroing nextNotifyTime before the alarm fires lets the later check show that the
        // receiver wrote a new value, rather than the value from adding surviving.
        dailyAlarm().edit().putLong("nextNotifyTime", 0).apply();

        alarmManager().fireAlarm(alarm);
        idle();

        assertEquals(1, notifications().getAllNotifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Stretch", notification.extras.getString(Notification.EXTRA_TITLE));
        // Notifications go to the "default" channel, and that channel must also be registered with
        // the manager.
        assertEquals("default", notification.getChannelId());
        assertNotNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default"));
        long dayFromNow = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        // The new nextNotifyTime must be one day from now within 60,000 ms, one minute, so the
        // time the test itself takes does not matter.
        assertEquals(dayFromNow, dailyAlarm().getLong("nextNotifyTime", 0), 60_000);
    }

    @Test
    public void alarmOnAnotherWeekdayPostsNothing() {
        // Offset 1 selects only tomorrow's weekday, so firing the alarm today must post nothing.
        alarmManager().fireAlarm(addStretch(1));
        idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void bootSetsTheDailyAlarmOfEachHabitAtNextNotifyTimeAgain() {
        ScheduledAlarm alarm = addStretch(0);
        // Run is added straight into the table with an alarm time set, so the boot receiver has a
        // second habit to schedule.
        db().execSQL("UPDATE habit SET alarmtime = '6.45' WHERE id = ?", new Object[]{addHabit("Run", 1, 104)});
        // The nextNotifyTime saved when Stretch was added is the trigger time each alarm is
        // expected to get after boot.
        long nextNotifyTime = dailyAlarm().getLong("nextNotifyTime", 0);
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        // Stretch's alarm was cancelled just before, so every alarm counted after boot was set by
        // the receiver.
        new DeviceBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Two alarms are expected: one for Stretch and one for Run.
        assertEquals(2, alarmManager().getScheduledAlarms().size());
        int time = intValue("SELECT time FROM habit WHERE name = 'Stretch'");
        for (ScheduledAlarm again : alarmManager().getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, again.interval);
            assertEquals(nextNotifyTime, again.triggerAtTime);
            // The request code is Stretch's time column or 104, the third addHabit argument given
            // for Run; the same value must ride in the datetimetime extra.
            int code = shadowOf(again.operation).getRequestCode();
            assertTrue(code == time || code == 104);
            assertEquals(code, shadowOf(again.operation).getSavedIntent().getIntExtra("datetimetime", 0));
        }
    }
}
