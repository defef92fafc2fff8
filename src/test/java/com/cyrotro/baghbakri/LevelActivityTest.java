/*
 * Tests the level list that each main-screen mode opens: how many levels it lists, that only
 * reached levels are drawn at full opacity, and the extras PlayActivity receives for a tapped
 * cell.
 */
package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /**
     * Opens the level list from the given main-screen button and returns the number of cells in
     * its grid adapter.
     */
    private static int levelCount(int mainButton) {
        GridView grid = Screens.levels(mainButton).findViewById(R.id.level_grid_view);
        return grid.getAdapter().getCount();
    }

    @Test
    public void eachModeListsItsLevelsDimsThoseNotReachedAndStartsTheTappedOne() {
        assertEquals(11, levelCount(R.id.btnPlayGoat));
        assertEquals(1, levelCount(R.id.btnTwoPlayerOffline));

        LevelActivity levels = Screens.levels(R.id.btnPlayTiger);
        assertEquals(10, ((GridView) levels.findViewById(R.id.level_grid_view)).getAdapter().getCount());
        // On a fresh start only the first level is reached, so cell 0 is fully opaque and cell 1
        // is dimmed to half.
        assertEquals(1.0f, Screens.cellAlpha(levels, 0), 0f);
        assertEquals(0.5f, Screens.cellAlpha(levels, 1), 0f);

        PlayActivity play = Screens.play(levels, 0);
        Intent started = play.getIntent();
        assertEquals("1", started.getStringExtra("Level"));
        // Playing as Tiger makes the computer the goat. The level extra is one-based, so cell 0
        // sends "1".
        assertEquals("Goat", started.getStringExtra("Computer"));
        assertEquals("Offline", started.getStringExtra("Mode"));

        shadowOf(levels).clickMenuItem(R.id.exit_menu);
        assertTrue(levels.isFinishing());
    }
}
