/*
 * Covers the banner that back on MainActivity opens. A tap on its layout closes it, and back
 * closes it and ends the app process.
 */
package com.branera.habitpd.ui;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.branera.habitpd.MainActivity;
import com.branera.habitpd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BannerAdActivityTest {
    @Test
    public void backOnMainShowsTheBannerWhichATapClosesAndBackLeaves() {
        BannerAdActivity banner = openBanner();
        assertEquals("Ad", ((TextView) banner.findViewById(R.id.adView)).getText().toString());
        banner.findViewById(R.id.constraintlayout).performClick();
        assertTrue(banner.isFinishing());

        banner = openBanner();
        banner.onBackPressed();
        assertTrue(banner.isFinishing());
        // ShadowProcess records the kill of the current process id, so back leaves the app
        // entirely.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Each call starts a new MainActivity and follows the intent that its back press starts.
     */
    private static BannerAdActivity openBanner() {
        MainActivity main = startMain();
        main.onBackPressed();
        return openNext(main);
    }
}
