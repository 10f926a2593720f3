/*
 * Covers saving habits through AddActivity and EditActivity, and deleting them. The tests check
 * the habit row, its weekday row, the repeating alarm scheduled through AlarmManager and the
 * enabled state of DeviceBootReceiver. The habit's time column ties these together: it finds the
 * weekday row, and it is the alarm's request code and its "datetimetime" extra. Screens are
 * reached the way the app reaches them: AddActivity from Home's FAB, and EditActivity from
 * CalendarActivity's fab2.
 */
package com.branera.habitpd.ui.home;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branera.habitpd.MainActivity;
import com.branera.habitpd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HabitEditingTest {
    /**
     * Checkbox ids in Sunday-first order, the same order as the weekday columns.
     */
    private static final int[] DAYS = {R.id.check_sun, R.id.check_mon, R.id.check_tue, R.id.check_wen,
            R.id.check_thu, R.id.check_fri, R.id.check_sat};
    /**
     * Concatenates the seven 0-or-1 columns from sun to sat, so Monday and Wednesday read as
     * "0101000". The weekday row is found through the habit's time value.
     */
    private static final String WEEKDAY_ROW =
            "SELECT sun || mon || tue || wed || thu || fri || sat FROM weekday WHERE time = (SELECT time FROM habit WHERE name = ?)";

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static int bootReceiverState() {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), DeviceBootReceiver.class));
    }

    /** The next time the clock shows hour:minute, as the screens compute it (seconds zeroed). */
    private static long next(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: asked at 08:00 for 07:30, it returns 07:30
        // the next day. Milliseconds are left unchanged, so callers compare with a 999 ms
        // tolerance.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Adds "Read" with an alarm at 07:30 on Monday and Wednesday through AddActivity. */
    private static void addRead() {
        // Only a successful save finishes the screen, so isFinishing shows that the habit was
        // stored.
        AddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.editText)).setText("Read");
        setTime(add.findViewById(R.id.timePicker), 7, 30);
        add.findViewById(R.id.check_mon).performClick();
        add.findViewById(R.id.check_wen).performClick();
        add.findViewById(R.id.button).performClick();
        assertTrue(add.isFinishing());
    }

    private static EditActivity openEdit(String habit) {
        // The id is looked up by name, and EditActivity is opened through the calendar's fab2 as a
        // user would open it.
        Intent intent = new Intent(app(), CalendarActivity.class)
                .putExtra("id", intValue("SELECT id FROM habit WHERE name = ?", habit)).putExtra("habit", habit);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        calendar.findViewById(R.id.fab2).performClick();
        return openNext(calendar);
    }

    @Test
    public void addSavesTheHabitLastWithItsWeekdaysAndDailyAlarm() {
        AddActivity add = openAdd();
        // An empty name is refused with blank1; the screen stays open and no habit row is written.
        add.findViewById(R.id.button).performClick();
        assertEquals(app().getString(R.string.blank1), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, count("SELECT * FROM habit"));

        // Walk already holds sequence 0, so Read, added after it, must get sequence 1.
        addHabit("Walk", 0, 101);
        addRead();

        assertEquals(1, intValue("SELECT alarm FROM habit WHERE name = 'Read'"));
        // The alarm time is stored as hour.minute with no zero padding, so 07:30 becomes "7.30"
        // and later 21:05 becomes "21.5".
        assertEquals("7.30", stringValue("SELECT alarmtime FROM habit WHERE name = 'Read'"));
        assertEquals(66, intValue("SELECT goal FROM habit WHERE name = 'Read'"));
        assertEquals(today("yyyy.MM.dd"), stringValue("SELECT startdate FROM habit WHERE name = 'Read'"));
        assertEquals(1, intValue("SELECT sequence FROM habit WHERE name = 'Read'"));
        assertEquals("0101000", stringValue(WEEKDAY_ROW, "Read"));

        int time = intValue("SELECT time FROM habit WHERE name = 'Read'");
        // Expects one RTC_WAKEUP alarm that repeats daily and fires at the next 07:30. Its
        // PendingIntent carries the habit's time as both the request code and an extra. The same
        // trigger time is kept as nextNotifyTime, and the boot receiver is turned on.
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(next(7, 30), alarm.triggerAtTime, 999);
        assertEquals(time, shadowOf(alarm.operation).getRequestCode());
        assertEquals(time, shadowOf(alarm.operation).getSavedIntent().getIntExtra("datetimetime", 0));
        assertEquals(alarm.triggerAtTime, app().getSharedPreferences("daily alarm", Context.MODE_PRIVATE).getLong("nextNotifyTime", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void noAlarmHidesTimeAndDaysAndSavesNoAlarm() {
        AddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.editText)).setText("Walk");
        ((EditText) add.findViewById(R.id.editText2)).setText("30");
        // Turning the alarm off after check_all hides the picker and the weekday row, and clears
        // every day box that check_all had set.
        add.findViewById(R.id.check_all).performClick();
        add.findViewById(R.id.checkbox).performClick();

        assertEquals(View.GONE, add.findViewById(R.id.timePicker).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.select_weekday).getVisibility());
        for (int day : DAYS) {
            assertFalse(((CheckBox) add.findViewById(day)).isChecked());
        }
        add.findViewById(R.id.button).performClick();

        assertEquals(0, intValue("SELECT alarm FROM habit WHERE name = 'Walk'"));
        // editText2 sets the goal, here 30; addRead leaves it at 66.
        assertEquals(30, intValue("SELECT goal FROM habit WHERE name = 'Walk'"));
        assertEquals("0000000", stringValue(WEEKDAY_ROW, "Walk"));
        assertTrue(alarms().isEmpty());
        // With no alarm, nothing is scheduled and the boot receiver is not enabled.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void editShowsTheHabitAndSavesNameDaysAndAlarm() {
        addRead();
        // The stored alarm time is moved to 0.30, so the expected picker value differs from the
        // one set through AddActivity.
        db().execSQL("UPDATE habit SET alarmtime = '0.30' WHERE name = 'Read'");
        // The picker starts at the habit's own alarm, not at the last one that any habit saved.
        app().getSharedPreferences("daily alarm", Context.MODE_PRIVATE).edit().putLong("nextNotifyTime", next(7, 15)).apply();
        EditActivity edit = openEdit("Read");

        assertEquals("Read", ((EditText) edit.findViewById(R.id.changetitle)).getText().toString());
        assertEquals("66", ((EditText) edit.findViewById(R.id.changegoal)).getText().toString());
        assertEquals(today("yyyy.MM.dd"), ((TextView) edit.findViewById(R.id.startdaytext)).getText().toString());
        assertFalse(((CheckBox) edit.findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.check_mon)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.check_wen)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.check_fri)).isChecked());
        TimePicker picker = edit.findViewById(R.id.timePicker2);
        // The picker shows 0:30 from the habit row, not 7:15 from the preference.
        assertEquals(0, picker.getHour());
        assertEquals(30, picker.getMinute());

        ((EditText) edit.findViewById(R.id.changetitle)).setText("Read more");
        // Unchecking Monday and checking Friday leaves Wednesday and Friday, which reads as
        // "0001010".
        edit.findViewById(R.id.check_mon).performClick();
        edit.findViewById(R.id.check_fri).performClick();
        setTime(picker, 21, 5);
        edit.findViewById(R.id.editbutton).performClick();

        assertEquals("21.5", stringValue("SELECT alarmtime FROM habit WHERE name = 'Read more'"));
        assertEquals("0001010", stringValue(WEEKDAY_ROW, "Read more"));
        // Saving replaces the old alarm instead of adding a second one.
        assertEquals(1, alarms().size());
        assertEquals(next(21, 5), alarms().get(0).triggerAtTime, 999);
        Intent main = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The return to MainActivity carries FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void editRejectsAnEmptyNameAndNoAlarmCancelsTheAlarm() {
        addRead();
        EditActivity edit = openEdit("Read");
        ((EditText) edit.findViewById(R.id.changetitle)).setText("");
        edit.findViewById(R.id.checkbox).performClick();
        // The empty name is refused with Toast2 before anything is written, so alarm stays 1 and
        // no screen opens.
        edit.findViewById(R.id.editbutton).performClick();
        assertEquals(app().getString(R.string.Toast2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, intValue("SELECT alarm FROM habit WHERE name = 'Read'"));
        assertNull(shadowOf(edit).getNextStartedActivity());

        ((EditText) edit.findViewById(R.id.changetitle)).setText("Read");
        // With the name restored, the no-alarm choice saves: alarm becomes 0, all days are cleared
        // and the alarm is cancelled. The boot receiver is disabled because no habit reminds any
        // longer.
        edit.findViewById(R.id.editbutton).performClick();
        assertEquals(0, intValue("SELECT alarm FROM habit WHERE name = 'Read'"));
        assertEquals("0000000", stringValue(WEEKDAY_ROW, "Read"));
        assertTrue(alarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void deleteRenumbersTheRestAndCancelsTheAlarm() {
        startMain();
        // Walk and Write are written straight to the database at sequences 0 and 2, around Read at
        // 1. Rows written this way schedule no alarm.
        addHabit("Walk", 0, 101);
        addRead();
        addHabit("Write", 2, 103);
        EditActivity write = openEdit("Write");
        write.findViewById(R.id.checkbox).performClick();
        write.findViewById(R.id.editbutton).performClick();
        // Walk and Read still remind, so the boot receiver stays on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        EditActivity edit = openEdit("Read");

        // fab3 asks for confirmation. The positive button deletes, and idle lets the deletion's
        // posted work finish.
        edit.findViewById(R.id.fab3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Walk's row still has alarm 1, so deleting Read leaves the receiver on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // Read is gone, and Write moves down from 2 to 1 so that the sequences stay contiguous.
        assertEquals(0, count("SELECT * FROM habit WHERE name = 'Read'"));
        assertEquals(0, intValue("SELECT sequence FROM habit WHERE name = 'Walk'"));
        assertEquals(1, intValue("SELECT sequence FROM habit WHERE name = 'Write'"));
        // Read's alarm was the only one scheduled, so cancelling it leaves none.
        assertTrue(alarms().isEmpty());
        // After the delete, the screen returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
