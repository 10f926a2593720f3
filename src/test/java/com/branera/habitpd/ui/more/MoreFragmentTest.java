/*
 * Exercises the More tab of MainActivity and the screens it opens: the habit count, check total
 * and growth level, the store, setup and sayings links, the dark mode switch across screens, and
 * the notification switch in SetupActivity. After changing data or preferences each test starts a
 * new MainActivity or screen, so what is asserted is what a screen reads when it is created. The
 * helpers fetch views by id and expect a TextView or a ColorDrawable background; any other type
 * ends in a ClassCastException.
 */
package com.branera.habitpd.ui.more;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branera.habitpd.MainActivity;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.home.AddActivity;
import com.branera.habitpd.ui.home.CalendarActivity;
import com.branera.habitpd.ui.home.DeviceBootReceiver;
import com.branera.habitpd.ui.home.EditActivity;
import com.branera.habitpd.ui.manage.MemoActivity;
import com.branera.habitpd.ui.manage.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    /**
     * Switches to More through the bottom navigation item and idles the main looper so the
     * fragment is on screen before its views are looked up.
     */
    private static MainActivity openMore() {
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_more).performClick();
        idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /**
     * Gives the message of the last AlertDialog shown; it fails when no dialog has been shown at
     * all.
     */
    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsCountsAndTheLevelOfTheTotalChecks() {
        startMain();
        addHabit("Read", 0, 101);
        addHabit("Walk", 1, 102);
        MainActivity more = openMore();
        // With no checks the level is seed, both in its text and its image.
        assertEquals(app().getString(R.string.seed), text(more, R.id.textlevel));
        assertEquals(R.drawable.seed, shadowOf(((ImageView) more.findViewById(R.id.imagelevel)).getDrawable()).getCreatedFromResId());

        // Each entry holds a total number of checks, the level text and the image expected at that
        // total.
        int[][] levels = {{35, R.string.plant, R.drawable.plant}, {150, R.string.fruit, R.drawable.fruit}};
        int checks = 0;
        for (int[] level : levels) {
            // checks is not reset between entries, so the first round adds 35 checks and the
            // second adds 115 more to reach 150; each gets a distinct date string such as
            // 20200034, all on habit id 1.
            for (; checks < level[0]; checks++) {
                check(1, String.valueOf(20200000 + checks));
            }
            more = openMore();
            // The habit count stays 2 while the check total grows.
            assertEquals("2", text(more, R.id.habit_num));
            assertEquals(String.valueOf(level[0]), text(more, R.id.total_check_num));
            assertEquals(app().getString(level[1]), text(more, R.id.textlevel));
            assertEquals(level[2], shadowOf(((ImageView) more.findViewById(R.id.imagelevel)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void linksOpenTheStoreTheSettingsAndTheSayings() {
        MainActivity more = openMore();
        more.findViewById(R.id.gomarket).performClick();
        Intent store = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent for the store page of this app's own package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.branera.habitpd"), store.getData());

        more.findViewById(R.id.gosetup).performClick();
        assertEquals(SetupActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(R.id.fsaying).performClick();
        assertEquals(FsayingActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void darkModeRestartsAndEveryScreenTakesItsColours() {
        startMain();
        int id = addHabit("Read", 0, 101);
        check(id, "20261201");
        MainActivity more = openMore();
        assertEquals(app().getString(R.string.dark_mode), text(more, R.id.dark_mode));
        // The dark mode item stores darkmode as true and restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        more.findViewById(R.id.dark_mode).performClick();
        assertTrue(PreferenceManager.getBoolean(app(), "darkmode"));
        Intent restart = shadowOf(more).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Dark screens use #202020 for the page and a separate #292a2d for the bottom navigation.
        int dark = Color.parseColor("#202020");
        MainActivity main = startMain();
        assertEquals(Color.parseColor("#292a2d"), background(main, R.id.nav_view));
        assertEquals(dark, background(main, R.id.home_layout));
        more = openMore();
        assertEquals(dark, background(more, R.id.more_layout));
        // In dark mode the same item offers light mode instead.
        assertEquals(app().getString(R.string.light_mode), text(more, R.id.dark_mode));
        // One intent carries the id, habit and date extras that the calendar, record and memo
        // screens read; every screen in the loop gets a copy.
        Intent habit = new Intent().putExtra("id", id).putExtra("habit", "Read").putExtra("date", "20261201");
        Class<?>[] screens = {AddActivity.class, EditActivity.class, CalendarActivity.class, SetupActivity.class,
                FsayingActivity.class, RecordActivity.class, MemoActivity.class};
        int[] layouts = {R.id.add_layout, R.id.edit_layout, R.id.calendar_layout, R.id.setup_layout,
                R.id.fsaying_layout, R.id.recordlistview, R.id.memo_layout};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = new Intent(habit).setClass(app(), screens[i]);
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // The screen's class name is the assertion message, so a failure names the screen.
            assertEquals(screens[i].getSimpleName(), dark, background(screen, layouts[i]));
        }

        more.findViewById(R.id.dark_mode).performClick();
        assertFalse(PreferenceManager.getBoolean(app(), "darkmode"));
        // Turning dark mode off brings the More page back to white.
        assertEquals(Color.WHITE, background(openMore(), R.id.more_layout));
    }

    @Test
    public void turningNotificationsOffClearsEveryAlarm() {
        startMain();
        addHabit("Walk", 0, 101);
        // With the alarm flag cleared on every habit, the setup switch starts off and no
        // notification dialog appears.
        db().execSQL("UPDATE habit SET alarm = 0");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertFalse(((Switch) setup.findViewById(R.id.messageonoff)).isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Adding Read at hour 7 through AddActivity sets a habit alarm, seen as the single
        // scheduled alarm.
        AddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.editText)).setText("Read");
        ((TimePicker) add.findViewById(R.id.timePicker)).setHour(7);
        add.findViewById(R.id.button).performClick();
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Switch messages = setup.findViewById(R.id.messageonoff);
        // The switch is on now that a habit has an alarm, and opening setup in that state shows
        // the allownotifications dialog.
        assertTrue(messages.isChecked());
        assertEquals(app().getString(R.string.allownotifications), latestDialogMessage());

        // Switching off shows the rejectsnotification dialog, clears the alarm flag on every
        // habit, cancels the scheduled alarm and disables DeviceBootReceiver, so boot re-arms
        // nothing.
        messages.performClick();
        assertEquals(app().getString(R.string.rejectsnotification), latestDialogMessage());
        assertEquals(0, count("SELECT * FROM habit WHERE alarm = 1"));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), DeviceBootReceiver.class)));
    }
}
