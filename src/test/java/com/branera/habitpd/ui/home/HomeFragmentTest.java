/*
 * Drives the home list of MainActivity under Robolectric. Habits are seeded through the shared
 * test helpers, the activity is resumed so it reloads them, and the RecyclerView rows are read
 * back to check order, strike-through and click targets. shownHabits goes by attached children in
 * on-screen order, while row goes through the adapter position; both need the list to be laid out,
 * which setup() and idle() bring about. The last test checks that the saying view follows what
 * FsayingActivity stores, by starting MainActivity again after each change.
 */
package com.branera.habitpd.ui.home;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branera.habitpd.MainActivity;
import com.branera.habitpd.PreferenceManager;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.more.FsayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Collects the habit text of each attached child, in child order, so the result is the order
     * the user sees.
     */
    private static List<String> shownHabits(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.habitlistview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.habit)).getText().toString());
        }
        return names;
    }

    private static TextView row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.habitlistview);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so a
        // position past the laid-out rows ends in a NullPointerException rather than a failed
        // assertion.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.habit);
    }

    @Test
    public void listsBySequenceStrikesTodaysChecksAndOpensScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With no habits yet the empty-list hint (textView) is visible; it is checked again as
        // GONE once habits exist.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView).getVisibility());
        // The second addHabit argument sets the list order: Read 0, Write 1, Walk 2 are expected
        // in that order below, although they are added as Walk, Read, Write.
        check(addHabit("Walk", 2, 101), "20200101");
        addHabit("Read", 0, 102);
        int write = addHabit("Write", 1, 103);
        // Write gets a check on today's date, in the same yyyyMMdd form as the stored dates, plus
        // an old one; only today's check should strike a row, and Walk's old check alone must not.
        check(write, today("yyyyMMdd"));
        check(write, "20200101");

        // The open-database count is taken before the reload, so the pause and resume can be shown
        // not to leave more databases open than before.
        int open = openDatabases();
        controller.pause().resume();
        idle();

        assertTrue(openDatabases() <= open);
        assertEquals(Arrays.asList("Read", "Write", "Walk"), shownHabits(main));
        assertEquals(View.GONE, main.findViewById(R.id.textView).getVisibility());
        // Position 0 is Read, with no checks, so its STRIKE_THRU bit is clear; position 1 is
        // Write, checked today, so the bit is set.
        assertEquals(0, row(main, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertNotEquals(0, row(main, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Walk's only check is from 2020, so its flags must equal unchecked Read's flags exactly,
        // not just lack the strike bit.
        assertEquals(row(main, 0).getPaintFlags(), row(main, 2).getPaintFlags());

        ((View) row(main, 1).getParent()).performClick();
        // Clicking Write's row (the parent of its TextView) starts CalendarActivity with the
        // habit's database id and name as extras; getIntExtra's default 0 would reveal a missing
        // id.
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(write, calendar.getIntExtra("id", 0));
        assertEquals("Write", calendar.getStringExtra("habit"));

        // The floating action button opens AddActivity.
        main.findViewById(R.id.fab).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragThroughTheHandleKeepsTheNewOrder() {
        // MainActivity is started once before the habits are added and again after, so the second
        // instance lists all three.
        startMain();
        addHabit("Read", 0, 101);
        addHabit("Walk", 1, 102);
        addHabit("Write", 2, 103);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.habitlistview);
        // The callback wraps the very adapter the list shows, so its moves change the order that
        // gets stored, not a copy.
        HabitItemTouchHelperCallback callback = new HabitItemTouchHelperCallback((HabitItemView) list.getAdapter());

        // Read dragged from the top to the bottom passes Walk, then Write.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // After the first move Read sits at position 1, so the second move must start from 1, not
        // 0.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));

        // A fresh MainActivity reads the order back from storage, showing that the drag was saved
        // and not only displayed.
        assertEquals(Arrays.asList("Walk", "Write", "Read"), shownHabits(startMain()));
    }

    @Test
    public void sayingFollowsTheSayingSettings() {
        startMain();
        // Sayings are off by default, so the saying view is GONE.
        assertEquals(View.GONE, startMain().findViewById(R.id.fsaytext).getVisibility());

        FsayingActivity settings = Robolectric.buildActivity(FsayingActivity.class).setup().get();
        // fsayonoff turns sayings on and fsay_big picks the large size; MainActivity reads both
        // when it starts.
        settings.findViewById(R.id.fsayonoff).performClick();
        settings.findViewById(R.id.fsay_big).performClick();
        TextView saying = startMain().findViewById(R.id.fsaytext);
        assertEquals(View.VISIBLE, saying.getVisibility());
        // The big setting yields a text size of 20 and the small one 17 below, compared with a
        // 0.01 tolerance because getTextSize returns a float.
        assertEquals(20f, saying.getTextSize(), 0.01f);
        List<String> sayings = new ArrayList<>();
        // The saying shown is not fixed, so the test only checks that it is one of the string
        // resources fs0 through fs107, looked up by name.
        for (int i = 0; i < 108; i++) {
            sayings.add(app().getString(app().getResources().getIdentifier("fs" + i, "string", app().getPackageName())));
        }
        assertTrue(sayings.contains(saying.getText().toString()));

        settings.findViewById(R.id.fsay_small).performClick();
        assertEquals(17f, ((TextView) startMain().findViewById(R.id.fsaytext)).getTextSize(), 0.01f);
        settings.findViewById(R.id.fsayonoff).performClick();
        // Clicking fsayonoff a second time writes false back to the fsayonoff preference.
        assertFalse(PreferenceManager.getBoolean(app(), "fsayonoff"));
    }
}
