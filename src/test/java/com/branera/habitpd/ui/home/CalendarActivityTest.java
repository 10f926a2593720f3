/*
 * Drives CalendarActivity with real touch events on its month grid. The tests cover the grid
 * layout and month paging, toggling today's check in the checkdate table, and the review prompt
 * that follows enough checks. Expected positions and titles are computed from the current month,
 * so every assertion is relative to the day the test runs. Helpers build the screen from an
 * intent, find a cell by its grid position, and send a down, move and up sequence.
 */
package com.branera.habitpd.ui.home;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.NoDialog;
import com.branera.habitpd.ui.OkDialog;
import com.branera.habitpd.ui.ReviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** A screen tall enough for the whole month grid, so that its cells can be touched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CalendarActivityTest {
    /**
     * Read once when the class loads; TODAY and the expected month titles come from it.
     */
    private static final Calendar NOW = Calendar.getInstance();
    private static final int TODAY = NOW.get(Calendar.DAY_OF_MONTH);

    private static CalendarActivity openCalendar(int id, String habit) {
        Intent intent = new Intent(app(), CalendarActivity.class).putExtra("id", id).putExtra("habit", habit);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle();
        return calendar;
    }

    /** The grid position of this month's day, the month starting in the column of its weekday. */
    private static int position(int day) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday is column 0. If the 1st
        // is a Wednesday (4), day 10 sits at 4 - 1 + 10 - 1 = 12.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
    }

    private static View cell(CalendarActivity calendar, int position) {
        GridView grid = calendar.findViewById(R.id.monthView);
        // getChildAt counts only the views now laid out, starting at the first visible position,
        // so that offset is subtracted.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void touch(CalendarActivity calendar, float fromX, float y, float toX) {
        GridView grid = calendar.findViewById(R.id.monthView);
        long down = SystemClock.uptimeMillis();
        // Sends DOWN, a MOVE halfway and UP at toX, all at height y. Idling for a second then lets
        // posted work such as toasts and dialogs run.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(CalendarActivity calendar, int position) {
        View cell = cell(calendar, position);
        // The start and end share x, so there is no sideways distance and the grid sees a tap on
        // the cell's centre rather than a swipe.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        touch(calendar, x, cell.getTop() + cell.getHeight() / 2f, x);
    }

    private static String monthText(CalendarActivity calendar) {
        return ((TextView) calendar.findViewById(R.id.monthText)).getText().toString();
    }

    private static String title(int year, int month) {
        // Built as the year, the year string, a space, the month and the month string, the same
        // form that monthText shows.
        return year + app().getString(R.string.year) + " " + month + app().getString(R.string.month);
    }

    private static int createdFrom(View view) {
        // Gives the resource id that the cell's background drawable was created from, which tells
        // border from check.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void monthGridMarksTodayAndChangesMonthByButtonsAndSwipes() {
        startMain();
        int id = addHabit("Read", 0, 101);
        CalendarActivity calendar = openCalendar(id, "Read");
        int year = NOW.get(Calendar.YEAR);
        int month = NOW.get(Calendar.MONTH) + 1;

        assertEquals("Read", calendar.getSupportActionBar().getTitle());
        assertEquals(title(year, month), monthText(calendar));
        // The grid always has 42 cells, six rows of seven.
        assertEquals(42, ((GridView) calendar.findViewById(R.id.monthView)).getAdapter().getCount());
        assertEquals(R.drawable.border, createdFrom(cell(calendar, position(TODAY))));
        // Position 7 opens the second row in the Sunday column, and 13 ends it in the Saturday
        // column. That row always holds real days, because day 1 falls in the first row.
        assertEquals(Color.parseColor("#cd0000"), ((TextView) cell(calendar, 7)).getCurrentTextColor());
        assertEquals(Color.parseColor("#0000cd"), ((TextView) cell(calendar, 13)).getCurrentTextColor());

        calendar.findViewById(R.id.monthNext).performClick();
        // Next from December wraps to January of the following year.
        assertEquals(month == 12 ? title(year + 1, 1) : title(year, month + 1), monthText(calendar));
        calendar.findViewById(R.id.monthPrevious).performClick();
        assertEquals(title(year, month), monthText(calendar));

        View grid = calendar.findViewById(R.id.monthView);
        // A 200 px move to the left with no vertical change pages forward. The two 200 px moves to
        // the right then page back twice, to the month before the current one.
        touch(calendar, grid.getWidth() - 10, 100, grid.getWidth() - 210);
        assertEquals(month == 12 ? title(year + 1, 1) : title(year, month + 1), monthText(calendar));
        touch(calendar, 10, 100, 210);
        touch(calendar, 10, 100, 210);
        assertEquals(month == 1 ? title(year - 1, 12) : title(year, month - 1), monthText(calendar));

        // The loop clicks 14 - month times, starting from month - 1. With month 5 that is 9 clicks
        // from April; with month 1 it is 13 clicks from December of the previous year. Both land
        // on January of next year.
        for (int i = month - 1; i <= 12; i++) {
            calendar.findViewById(R.id.monthNext).performClick();
        }
        assertEquals(title(year + 1, 1), monthText(calendar));

        calendar.findViewById(R.id.fab2).performClick();
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("id", 0));
        assertEquals("Read", edit.getStringExtra("habit"));
    }

    @Test
    public void tappingTodayTogglesItsCheckAndOtherDaysDoNot() {
        startMain();
        int id = addHabit("Read", 0, 101);
        CalendarActivity calendar = openCalendar(id, "Read");
        // Matches only today's row for this habit, in yyyyMMdd form.
        String checkedToday = "SELECT * FROM checkdate WHERE name_id = " + id + " AND date = '" + today("yyyyMMdd") + "'";

        // The tap must leave no more database connections open than there were before it.
        int open = openDatabases();
        tap(calendar, position(TODAY));
        assertTrue(openDatabases() <= open);
        assertEquals(1, count(checkedToday));
        assertEquals(R.drawable.check, createdFrom(cell(calendar, position(TODAY))));

        tap(calendar, position(TODAY));
        assertEquals(0, count(checkedToday));
        assertEquals(R.drawable.border, createdFrom(cell(calendar, position(TODAY))));

        // Another day of this month (yesterday, or the 2nd when today is the 1st) is refused with
        // Toast1.
        tap(calendar, position(TODAY == 1 ? 2 : TODAY - 1));
        assertEquals(app().getString(R.string.Toast1), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Position 41 is always blank, because the last day sits at most at 6 + 31 - 1 = 36. A
        // blank cell shows no toast.
        tap(calendar, 41);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Neither refused tap wrote a row.
        assertEquals(0, count("SELECT * FROM checkdate"));
    }

    @Test
    public void eighthCheckAsksForAReviewUntilOneIsGiven() {
        startMain();
        int id = addHabit("Read", 0, 101);
        // Seven rows for habit id 99 are written first, so today's tap adds the eighth row of the
        // whole table.
        for (int day = 1; day <= 7; day++) {
            check(99, "2020010" + day);
        }
        CalendarActivity calendar = openCalendar(id, "Read");

        tap(calendar, position(TODAY));
        // The eighth check opens ReviewDialog. Its OK leads to OkDialog, whose own OK stores
        // review as true and opens the store page with ACTION_VIEW.
        ReviewDialog review = (ReviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.findViewById(R.id.btn_ok).performClick();
        OkDialog ok = (OkDialog) ShadowDialog.getLatestDialog();
        ok.findViewById(R.id.btn_ok).performClick();
        assertTrue(PreferenceManager.getBoolean(app(), "review"));
        Intent store = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.branera.habitpd"), store.getData());

        // This tap removes today's check. The reopened screen's tap adds it back, making eight
        // rows again, but no new dialog appears because review is now set.
        tap(calendar, position(TODAY));
        CalendarActivity reviewed = openCalendar(id, "Read");
        tap(reviewed, position(TODAY));
        assertEquals(8, count("SELECT * FROM checkdate"));
        assertSame(ok, ShadowDialog.getLatestDialog());

        // Cancel on a new ReviewDialog leads to NoDialog. Its OK starts an ACTION_SEND mail intent
        // and dismisses the dialog.
        new ReviewDialog(reviewed).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        NoDialog no = (NoDialog) ShadowDialog.getLatestDialog();
        no.findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(reviewed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(no.isShowing());
    }
}
