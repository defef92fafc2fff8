package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import org.robolectric.Robolectric;

/** Test helpers: screens opened the way the app opens them, and a finger on the board. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * The launcher screen, past the permission request that it starts. It is never destroyed, as
     * its onDestroy ends the JVM.
     */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());
        return main;
    }

    /** The level list that a main screen button opens. */
    static LevelActivity levels(int mainButton) {
        MainActivity main = main();
        main.findViewById(mainButton).performClick();
        return open(LevelActivity.class, nextStarted(main));
    }

    /** The PlayActivity that a tap on a level's cell starts. */
    static PlayActivity play(LevelActivity levels, int position) {
        GridView grid = levels.findViewById(R.id.level_grid_view);
        grid.performItemClick(null, position, position);
        return open(PlayActivity.class, nextStarted(levels));
    }

    static float cellAlpha(LevelActivity levels, int position) {
        GridView grid = levels.findViewById(R.id.level_grid_view);
        return grid.getAdapter().getView(position, null, grid).getAlpha();
    }

    /** Screen position of a board vertex, as GameBoardView lays the board out. */
    static int[] point(GameBoardView board, int vertex) {
        int width = board.getWidth();
        int height = board.getHeight();
        int stepX = (width - width / 10 - width / 6) / 4;
        int stepY = (height - height / 8 - height / 10) / 4;
        return new int[] {width / 10 + vertex / 5 * stepX, height / 8 + vertex % 5 * stepY};
    }

    static void drag(GameBoardView board, int fromVertex, int toVertex) {
        int[] from = point(board, fromVertex);
        int[] to = point(board, toVertex);
        drag(board, from[0], from[1], to[0], to[1]);
    }

    /** A goat taken from the shed, at the board's lower right corner, to a vertex. */
    static void placeGoat(GameBoardView board, int vertex) {
        int[] to = point(board, vertex);
        drag(board, board.getWidth() - 1, board.getHeight() - 1, to[0], to[1]);
    }

    private static void drag(GameBoardView board, int fromX, int fromY, int toX, int toY) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
