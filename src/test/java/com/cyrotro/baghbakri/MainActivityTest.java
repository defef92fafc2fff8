/*
 * Robolectric tests of the main screen and its menu. They cover the mode buttons and the online
 * button, which stays disabled until the remote config fetch answers; the help and privacy
 * screens; the consent form and its effect on AdMob's personalization flag; and the update prompt
 * raised when the remote config publishes a newer version. Console values are cleared after each
 * test by unpublish. Dialogs are found through Robolectric's record of shown dialogs, and the main
 * looper is idled after clicks so that posted work runs before the assertions.
 */
package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsFourModesAndEnablesOnlineAfterTheRemoteConfigFetch() {
        // Until visible() the paused main looper has not run the remote config fetch's answer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();

        assertEquals("Play as Tiger", ((Button) main.findViewById(R.id.btnPlayTiger)).getText().toString());
        assertEquals("Play as Goat", ((Button) main.findViewById(R.id.btnPlayGoat)).getText().toString());
        assertEquals("Two players on this device", ((Button) main.findViewById(R.id.btnTwoPlayerOffline)).getText().toString());
        Button online = main.findViewById(R.id.btnTwoPlayerOnline);
        assertEquals("Two players online", online.getText().toString());
        // Until the fetch answers, the online button is both unclickable and drawn at half alpha.
        assertFalse(online.isClickable());
        assertEquals(0.5f, online.getAlpha(), 0f);

        // Reads the last permission request Robolectric recorded. Only membership is checked, not
        // the order or the number of permissions.
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.INTERNET));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));

        controller.start().resume().visible();
        // After the fetch's answer the button is clickable and fully opaque again.
        assertTrue(online.isClickable());
        assertEquals(1.0f, online.getAlpha(), 0f);
    }

    @After
    public void unpublish() {
        FirebaseRemoteConfig.getInstance().console.clear();
    }

    /**
     * Takes the first TextView inside the first child of the content frame. A layout nested any
     * other way makes one of these casts fail.
     */
    private static String shownText(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void helpOpensFromTheMainAndPlayMenusWithItsText() {
        MainActivity main = Screens.main();
        shadowOf(main).clickMenuItem(R.id.help_menu);
        HelpActivity help = Screens.open(HelpActivity.class, shadowOf(main).getNextStartedActivity());
        // Only one phrase of the text is checked, so rewording the rest of strings.xml does not
        // break the test.
        assertTrue(shownText(help).contains("five goats"));

        // The help menu is also reachable from a game, here a two-player offline one at the first
        // level.
        PlayActivity play = Screens.play(Screens.levels(R.id.btnTwoPlayerOffline), 0);
        shadowOf(play).clickMenuItem(R.id.help_menu);
        assertEquals(HelpActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensFromTheMainMenuWithItsText() {
        MainActivity main = Screens.main();
        shadowOf(main).clickMenuItem(R.id.privacy_policy_menu);
        PrivacyPolicyActivity privacy = Screens.open(PrivacyPolicyActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shownText(privacy).contains("InMobi"));
    }

    /** Update consent from the menu, answered by the form's button: positive personalized, negative not. */
    private static void answerConsentForm(MainActivity main, int button) {
        shadowOf(main).clickMenuItem(R.id.update_consent_menu);
        // The consent form appears only after the main looper runs, and the chosen answer takes
        // effect only after a second idle.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateConsentIsOfferedInTheEeaAndItsAnswerDecidesNonPersonalizedAds() {
        MainActivity main = Screens.main();
        // The menu is built into a RoboMenu and prepared by hand, because the consent item's
        // visibility is recomputed in onPrepareOptionsMenu, as the later geography change shows.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.update_consent_menu).isVisible());

        answerConsentForm(main, DialogInterface.BUTTON_NEGATIVE);
        // Declining makes AdMob ads non-personalized, and accepting clears that static flag again.
        assertTrue(AdmobAdProvider.isNonPersonalizedAd);
        answerConsentForm(main, DialogInterface.BUTTON_POSITIVE);
        assertFalse(AdmobAdProvider.isNonPersonalizedAd);

        // Outside the EEA the consent item is hidden. The geography is then put back to EEA, the
        // setting the menu assertions above start from.
        ConsentInformation.getInstance(main).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.update_consent_menu).isVisible());
        ConsentInformation.getInstance(main).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
    }

    /**
     * Collects every AlertDialog shown so far and ignores other dialog types. The update prompt is
     * expected to be the only one.
     */
    private static List<AlertDialog> updatePrompts() {
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                prompts.add((AlertDialog) dialog);
            }
        }
        return prompts;
    }

    @Test
    public void aNewerRemoteVersionPromptsAnUpdateWhoseOkOpensTheStorePage() {
        // Publishing 3.0 raises no prompt while 3.1 does, so 3.0 is treated as no newer than the
        // installed version.
        FirebaseRemoteConfig.getInstance().console.put(RemoteConfigChecker.KEY_CURRENT_VERSION, "3.0");
        Screens.main();
        assertTrue(updatePrompts().isEmpty());

        FirebaseRemoteConfig.getInstance().console.put(RemoteConfigChecker.KEY_CURRENT_VERSION, "3.1");
        MainActivity main = Screens.main();
        assertEquals(1, updatePrompts().size());
        // The prompt's positive button starts a VIEW intent for the app's Play Store web page.
        updatePrompts().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrotro.baghbakri", store.getDataString());
    }
}
