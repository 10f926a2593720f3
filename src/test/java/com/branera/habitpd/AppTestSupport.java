package com.branera.habitpd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;

import com.branera.habitpd.ui.home.AddActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the tests share: the app's database and the screens that the app's own intents open. */
public class AppTestSupport {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SQLiteDatabase db() {
        return app().openOrCreateDatabase("makehabit", Context.MODE_PRIVATE, null);
    }

    /** Starts MainActivity, which creates the tables, and lets Home load. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens AddActivity through Home's FAB. */
    public static AddActivity openAdd() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        return openNext(main);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A habit row as AddActivity writes it (alarm at 07:30, no weekday), for tests about other screens. */
    public static int addHabit(String name, int sequence, int time) {
        db().execSQL("INSERT INTO habit (name, alarm, alarmtime, time, startdate, sequence, goal) VALUES (?, 1, '7.30', ?, '2026.12.01', ?, 66)",
                new Object[]{name, time, sequence});
        db().execSQL("INSERT INTO weekday (time, sun, mon, tue, wed, thu, fri, sat) VALUES (?, 0, 0, 0, 0, 0, 0, 0)", new Object[]{time});
        return intValue("SELECT id FROM habit WHERE time = ?", String.valueOf(time));
    }

    public static void check(int habitId, String date) {
        db().execSQL("INSERT INTO checkdate (name_id, date) VALUES (?, ?)", new Object[]{habitId, date});
    }

    public static int count(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    public static int intValue(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public static String stringValue(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Database connections open now; a screen that never closes its handles raises the number. */
    public static int openDatabases() {
        return SQLiteDebug.getDatabaseInfo().dbStats.size();
    }

    public static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
