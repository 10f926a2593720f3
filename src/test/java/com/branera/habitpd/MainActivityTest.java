/*
 * Runs the launch path against the app's own database under Robolectric. The first test covers the
 * splash timing and its handoff to MainActivity. The second covers table creation and navigation
 * on a first start. The third covers the upgrade of a database built before the sequence, goal and
 * memo columns existed.
 */
package com.branera.habitpd;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.branera.habitpd.ui.BannerAdActivity;
import com.branera.habitpd.ui.more.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashIgnoresBackThenOpensMainAndShowsTheInterstitial() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.branera.habitpd");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();

        // Back is pressed before the timer runs out, and the splash must ignore it.
        splash.onBackPressed();
        // At 2400 ms the splash is still open and has started nothing. 100 ms later it has
        // finished and started MainActivity, so its delay ends after 2400 ms and by 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The interstitial is checked through the text of the latest toast.
        assertEquals("Interstitial ad (stand-in)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartCreatesTablesShowsEmptyHomeAndNavigates() {
        MainActivity main = startMain();

        // Each of the four tables must appear exactly once in sqlite_master after the first start.
        for (String table : new String[]{"habit", "checkdate", "adonoff", "weekday"}) {
            assertEquals(table, 1, count("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", table));
        }
        // With no habits, Home shows textView. darkmode is unset and reads false, so the bottom
        // navigation is white.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) main.findViewById(R.id.nav_view).getBackground()).getColor());

        main.findViewById(R.id.navigation_more).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.more_layout));
        // MoreFragment.mContext is static and must refer to the fragment now attached.
        assertNotNull(MoreFragment.mContext.getView());

        // Back on MainActivity does not just close it; it starts BannerAdActivity.
        main.onBackPressed();
        assertEquals(BannerAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderDatabaseGetsSequenceGoalAndMemoColumns() {
        // The old schema is created before MainActivity runs: habit lacks sequence and goal, and
        // checkdate lacks memo.
        db().execSQL("CREATE TABLE habit( id integer PRIMARY KEY autoincrement, name VARCHAR(40), alarm integer, "
                + "alarmtime VARCHAR(5), time VARCHAR(12), startdate VARCHAR(10));");
        db().execSQL("CREATE TABLE checkdate( name_id integer, date VARCHAR(8));");
        for (String name : new String[]{"Read", "Walk", "Write"}) {
            db().execSQL("INSERT INTO habit (name, alarm, time, startdate) VALUES (?, 0, '1', '2020.01.01')", new Object[]{name});
        }

        startMain();

        assertEquals(0, intValue("SELECT sequence FROM habit WHERE name = 'Read'"));
        assertEquals(1, intValue("SELECT sequence FROM habit WHERE name = 'Walk'"));
        assertEquals(2, intValue("SELECT sequence FROM habit WHERE name = 'Write'"));
        assertEquals(1, count("SELECT name FROM pragma_table_info('habit') WHERE name = 'goal'"));
        assertEquals(1, count("SELECT name FROM pragma_table_info('checkdate') WHERE name = 'memo'"));
    }
}
