/*
 * Follows a habit from its calendar to the list of its checked days and on to the memo screen.
 * RecordActivity is started from the very intent CalendarActivity fired, its rows are read through
 * the adapter, a memo is saved in MemoActivity, and both the checkdate table and the resumed list
 * are checked. Two habits share a date and one row has a preset memo, so the assertions show that
 * rows belong to one habit and that a memo lands on one row only.
 */
package com.branera.habitpd.ui.manage;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branera.habitpd.R;
import com.branera.habitpd.ui.home.CalendarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Reads the text of one view in the row at an adapter position; the row must be bound, or the
     * holder is null.
     */
    private static String row(RecordActivity records, int position, int id) {
        RecyclerView list = records.findViewById(R.id.recordlistview);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCheckedDaysAndSavesTheMemoOfOne() {
        startMain();
        int id = addHabit("Run", 0, 101);
        // Read's check on 20261201 shares a date with Run's, to show that only the chosen habit's
        // days are listed.
        int other = addHabit("Read", 1, 102);
        check(id, "20261201");
        check(id, "20261203");
        check(other, "20261201");
        // Run's 20261203 check gets a memo directly in the table, so that row should show the
        // non-empty marker while 20261201 shows the empty one.
        db().execSQL("UPDATE checkdate SET memo = 'rest day' WHERE name_id = ? AND date = '20261203'", new Object[]{id});

        // CalendarActivity reads the habit id and name from these extras, like those a home row
        // click sends.
        Intent intent = new Intent(app(), CalendarActivity.class).putExtra("id", id).putExtra("habit", "Run");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        calendar.findViewById(R.id.records).performClick();
        // Building RecordActivity from the intent the calendar actually started passes on whatever
        // extras the calendar chose to send.
        ActivityController<RecordActivity> controller =
                Robolectric.buildActivity(RecordActivity.class, shadowOf(calendar).getNextStartedActivity()).setup();
        RecordActivity records = controller.get();
        idle();

        // Run has two checks, so there are two rows; Read's check is not listed.
        assertEquals(2, ((RecyclerView) records.findViewById(R.id.recordlistview)).getAdapter().getItemCount());
        // Stored yyyyMMdd dates are shown with dots, for example 20261201 as 2026.12.01, in
        // ascending order here.
        assertEquals("2026.12.01", row(records, 0, R.id.practice_date));
        assertEquals(app().getString(R.string.empty), row(records, 0, R.id.exist_memo));
        assertEquals("2026.12.03", row(records, 1, R.id.practice_date));
        assertEquals(app().getString(R.string.noempty), row(records, 1, R.id.exist_memo));

        ((RecyclerView) records.findViewById(R.id.recordlistview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click started MemoActivity, whose action bar title is that row's date and whose
        // text box starts empty because 20261201 has no memo.
        MemoActivity memo = openNext(records);
        assertEquals("2026.12.01", memo.getSupportActionBar().getTitle());
        EditText text = memo.findViewById(R.id.memo);
        assertEquals("", text.getText().toString());
        text.setText("ran 5 km");
        memo.findViewById(R.id.memo_save).performClick();
        // Saving finishes the memo screen.
        assertTrue(memo.isFinishing());

        // The memo is written on Run's 20261201 row; the count below shows that Read's row for the
        // same date did not get it.
        assertEquals("ran 5 km", stringValue("SELECT memo FROM checkdate WHERE name_id = ? AND date = '20261201'", String.valueOf(id)));
        assertEquals(1, count("SELECT * FROM checkdate WHERE memo = 'ran 5 km'"));
        // Pausing and resuming RecordActivity reloads the rows, so row 0 now shows the non-empty
        // marker.
        controller.pause().resume();
        idle();
        assertEquals(app().getString(R.string.noempty), row(records, 0, R.id.exist_memo));
    }
}
