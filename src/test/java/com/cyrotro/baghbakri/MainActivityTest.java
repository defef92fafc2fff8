package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the launcher screen; MainActivity is never destroyed, as onDestroy ends the JVM. */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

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
        assertFalse(online.isClickable());
        assertEquals(0.5f, online.getAlpha(), 0f);

        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.INTERNET));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));

        controller.start().resume().visible();
        assertTrue(online.isClickable());
        assertEquals(1.0f, online.getAlpha(), 0f);
    }
}
