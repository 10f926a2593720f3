/*
 * Walks the ad-removal purchase from the More tab through the billing client to the loading screen
 * and the banner. buyInMore opens the no-ads dialog and confirms it, which only opens a billing
 * flow, and one test completes that flow by reaching the fragment's client. The adonoff table
 * holds the paid flag that both ad screens read: with no row the loading screen shows its
 * interstitial toast and the banner reads "Ad", with ad = 1 neither appears. A second purchase
 * attempt shows that the product is not bought twice.
 */
package com.branera.habitpd.ui.more;

import static com.branera.habitpd.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.branera.habitpd.LoadingActivity;
import com.branera.habitpd.MainActivity;
import com.branera.habitpd.R;
import com.branera.habitpd.ui.BannerAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * Toast text that marks the interstitial ad on the loading screen.
     */
    private static final String INTERSTITIAL = "Interstitial ad (stand-in)";

    /** Opens More and answers ok in the "no ads" dialog. */
    private static MainActivity buyInMore() {
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_more).performClick();
        idle();
        main.findViewById(R.id.no_ads).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return main;
    }

    /**
     * Clears earlier toasts so one from the purchase cannot match, then runs 2.5 s of
     * LoadingActivity's delayed main-looper work.
     */
    private static boolean splashShowsInterstitial() {
        ShadowToast.reset();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return INTERSTITIAL.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The ad view is read as a TextView: "Ad" while ads show, empty once they are removed.
     */
    private static String banner() {
        BannerAdActivity banner = Robolectric.buildActivity(BannerAdActivity.class).setup().get();
        return ((TextView) banner.findViewById(R.id.adView)).getText().toString();
    }

    @Test
    public void theBillingFlowLeavesTheAppUnpaid() {
        buyInMore();
        // No purchase completes on its own, so no adonoff row is written and both kinds of ad
        // still show.
        assertEquals(0, count("SELECT * FROM adonoff"));
        assertTrue(splashShowsInterstitial());
        assertEquals("Ad", banner());
    }

    @Test
    public void aCompletedPurchaseRemovesEveryAd() throws Exception {
        MainActivity main = buyInMore();
        // mBillingClient is private, so reflection reads it to complete the flow buyInMore left
        // open; completePendingPurchase throws if no flow is open.
        Field client = MoreFragment.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        ((BillingClient) client.get(MoreFragment.mContext)).completePendingPurchase();

        // The purchase listener writes ad = 1, shows a toast and restarts MainActivity.
        assertEquals(1, intValue("SELECT ad FROM adonoff"));
        assertEquals("구매해주셔서 감사합니다.", ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        assertFalse(splashShowsInterstitial());
        assertEquals("", banner());
        // A second purchase attempt must end in a different toast and still leave exactly one
        // adonoff row.
        buyInMore();
        assertEquals("이미 구매하셨습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT * FROM adonoff"));
    }
}
