/*
 * Robolectric tests of how the player leaves the app. Back and the exit menu on MainActivity lead,
 * through an exit interstitial, to RateActivity, or to ThankYouActivity once the player has chosen
 * not to be asked again. A cancelled result from either screen finishes MainActivity. Values put
 * on the remote config console in one test are cleared after it by unpublish, so one test's ad
 * mode does not reach the next. The last test calls MainActivity's ad display methods directly and
 * reads the shared rotation pointer from SharedPreferences after each call, to follow how it
 * advances and falls back.
 */
package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    /**
     * Runs after every test, so a provider mode published by one test is gone before the next test
     * builds its MainActivity.
     */
    @After
    public void unpublish() {
        FirebaseRemoteConfig.getInstance().console.clear();
    }

    @Test
    public void backShowsTheRemoteModesExitAdThenTheRateScreenWhoseReturnClosesTheApp() {
        // Published before the main screen is built, so the exit ad on back comes from Audience
        // Network alone.
        FirebaseRemoteConfig.getInstance().console.put(RemoteConfigChecker.KEY_AD_PROVIDER_MODE,
                String.valueOf(MainActivity.AD_SELECT_MODE_AD_PROVIDER_FACEBOOK));
        MainActivity main = Screens.main();

        main.onBackPressed();
        // Back shows the exit ad first, so nothing has been started yet. The rate screen only
        // follows once the ad's close has run on the main looper.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Closing the Audience Network exit ad leads to the rate screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so the cancelled result can later be delivered against this same request.
        Intent rate = Screens.nextStarted(main);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());

        // The exit ad is not loaded again: the rate screen opens at once.
        shadowOf(main).clickMenuItem(R.id.exit_menu);
        assertEquals(RateActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());

        // A cancelled result from the rate screen finishes the main activity, which closes the
        // app.
        shadowOf(main).receiveResult(rate, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateOpensTheMarketShareAChooserAndNoThanksJustCloses() {
        // Each button gets its own freshly opened RateActivity, so the started intent and the
        // result code checked belong to a single click.
        RateActivity rate = Screens.open(RateActivity.class, new Intent());
        rate.findViewById(R.id.btn_rate).performClick();
        Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate opens the store's details page for this app's id and reports RESULT_OK to its
        // caller.
        assertEquals("market://details?id=com.cyrotro.baghbakri", market.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        RateActivity share = Screens.open(RateActivity.class, new Intent());
        share.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        RateActivity noThanks = Screens.open(RateActivity.class, new Intent());
        noThanks.findViewById(R.id.btn_no_thanks).performClick();
        assertNull(shadowOf(noThanks).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noThanks).getResultCode());
        assertTrue(noThanks.isFinishing());

        // Without a store app, rating just closes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateActivity noStore = Screens.open(RateActivity.class, new Intent());
        noStore.findViewById(R.id.btn_rate).performClick();
        assertTrue(noStore.isFinishing());
    }

    @Test
    public void afterDontShowAgainTheNextLeaveThanksThePlayerAndCloses() {
        // Built with a controller so the screen can be taken through pause, stop and destroy. The
        // ticked checkbox with No thanks records the choice before a new MainActivity is built.
        ActivityController<RateActivity> rate = Robolectric.buildActivity(RateActivity.class).setup();
        ((CheckBox) rate.get().findViewById(R.id.checkbox)).setChecked(true);
        rate.get().findViewById(R.id.btn_no_thanks).performClick();
        rate.pause().stop().destroy();

        MainActivity main = Screens.main();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // This time back leads to the thank-you screen instead of the rate screen.
        Intent thanks = Screens.nextStarted(main);
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());

        ThankYouActivity thankYou = Screens.open(ThankYouActivity.class, thanks);
        assertFalse(thankYou.isFinishing());
        // The thank-you screen stays open until the main looper's clock moves on by a second, then
        // finishes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(thankYou.isFinishing());

        // As with the rate screen, a cancelled result from the thank-you screen closes the main
        // activity.
        shadowOf(main).receiveResult(thanks, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitAndPlainInterstitialsShareOneRotationWithFallback() {
        MainActivity main = Screens.main();
        // The rotation pointer sits under PERSIST_STR_KEY_AD_PROVIDER in the app's private
        // preferences. The default of -1 shows up a pointer that was never written.
        SharedPreferences prefs = main.getSharedPreferences(MainActivity.PERSIST_STR_BAGH_BAKRI, Context.MODE_PRIVATE);

        // AdMob alone: its exit ad is shown and not loaded again.
        assertTrue(main.displayExitInsterstial(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB));
        assertEquals(0, prefs.getInt(MainActivity.PERSIST_STR_KEY_AD_PROVIDER, -1));
        // Pointer 0 tries AdMob first, which has none left: Audience Network's ad shows.
        assertTrue(main.displayInsterstial(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK));
        assertEquals(1, prefs.getInt(MainActivity.PERSIST_STR_KEY_AD_PROVIDER, -1));
        // Pointer 1 tries Audience Network, then InMobi, whose ad shows.
        assertTrue(main.displayExitInsterstial(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ALL));
        assertEquals(2, prefs.getInt(MainActivity.PERSIST_STR_KEY_AD_PROVIDER, -1));
        // No provider has an ad left.
        assertFalse(main.displayInsterstial(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ALL));
        // When every provider fails, the pointer is left at 0, where the next attempt starts again
        // from AdMob.
        assertEquals(0, prefs.getInt(MainActivity.PERSIST_STR_KEY_AD_PROVIDER, -1));
    }
}
