/*
 * Robolectric tests of online play over the Firebase Realtime Database. They cover the room list
 * sized by the remote config count, the role chooser that offers only a free seat, two
 * PlayActivity boards in one room mirroring each other's placements, moves and kills, and seats
 * set back to Unassigned when a game or a room list ends. Seats live at paths such as
 * GameRoom3/Tiger and GameRoom3/Goat. Database changes reach the screens only after the main
 * looper is idled, which is why nearly every step is followed by idle(). Any seat a test writes is
 * reset in a finally block.
 */
package com.cyrotro.baghbakri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Each test uses rooms of its own: the stand-in's database lives as long as the process. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Drains the main looper so that queued database callbacks and posted UI work run before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent GameRoomSelectActivity is opened with. Here rooms is the number of rooms the list
     * shows.
     */
    private static Intent roomList(int rooms) {
        return new Intent().putExtra(MainActivity.INTENT_KEY_NUM_GAME_ROOMS, rooms);
    }

    /**
     * Builds the view for a position straight from the adapter, so its text is current even if the
     * grid was never laid out. Positions are zero-based, so room 3 is at position 2.
     */
    private static String cell(GameRoomSelectActivity rooms, int position) {
        GridView grid = rooms.findViewById(R.id.gameroom_grid_view);
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    /** The PlayActivity intent that GameRoomSelectActivity sends once a role is chosen. */
    private static Intent onlineGame(String room, String role, String name) {
        return new Intent().putExtra("Computer", "None").putExtra("Level", "1").putExtra("Mode", "Online")
                .putExtra("GameRoom", room).putExtra("OnlineRole", role).putExtra("PlayerName", name);
    }

    @Test
    public void roomListShowsTheRemoteCountOfRoomsWithTheirPlayers() {
        // Three rooms are published before the main screen reads the count.
        FirebaseRemoteConfig.getInstance().console.put(RemoteConfigChecker.KEY_NUM_GAME_ROOMS, "3");
        try {
            MainActivity main = Screens.main();
            main.findViewById(R.id.btnTwoPlayerOnline).performClick();
            // The online button opens the room list. Its room count comes from the remote config,
            // not from an intent built here.
            GameRoomSelectActivity rooms = Screens.open(GameRoomSelectActivity.class, Screens.nextStarted(main));
            idle();
            assertEquals(3, ((GridView) rooms.findViewById(R.id.gameroom_grid_view)).getAdapter().getCount());
            assertEquals("Game Room # 3\nTiger:Unassigned\nGoat:Unassigned", cell(rooms, 2));

            // Writing a name into room 3's Tiger seat updates the third cell once the listener has
            // run.
            FirebaseDatabase.getInstance().getReference("GameRoom3/Tiger").setValue("Asha");
            idle();
            assertEquals("Game Room # 3\nTiger:Asha\nGoat:Unassigned", cell(rooms, 2));
        } finally {
            // Clears the published count and frees the seat, so later tests find room 3
            // unassigned.
            FirebaseRemoteConfig.getInstance().console.clear();
            FirebaseDatabase.getInstance().getReference("GameRoom3/Tiger").setValue("Unassigned");
        }
    }

    @Test
    public void roleSelectionOffersTheFreeRoleAndStartsTheOnlineGameOrCancelClosesTheList() {
        // Room 6's Tiger seat is taken before the list opens, which leaves only the Goat role.
        FirebaseDatabase.getInstance().getReference("GameRoom6/Tiger").setValue("Asha");
        try {
            GameRoomSelectActivity rooms = Screens.open(GameRoomSelectActivity.class, roomList(6));
            idle();
            ((GridView) rooms.findViewById(R.id.gameroom_grid_view)).performItemClick(null, 5, 5);
            Intent toRole = Screens.nextStarted(rooms);
            assertEquals("GameRoom6", toRole.getStringExtra("GameRoom"));

            OnlineRoleSelectActivity role = Screens.open(OnlineRoleSelectActivity.class, toRole);
            idle();
            Spinner roles = role.findViewById(R.id.spinner_role);
            // With Tiger already taken, the spinner holds a single entry.
            assertEquals(1, roles.getAdapter().getCount());
            assertEquals("Goat", roles.getAdapter().getItem(0));
            ((EditText) role.findViewById(R.id.player_name)).setText("Bala");
            role.findViewById(R.id.btn_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(role).getResultCode());

            // The role screen's result is handed back to the list, which then starts PlayActivity
            // with the room, role and name.
            shadowOf(rooms).receiveResult(toRole, Activity.RESULT_OK, shadowOf(role).getResultIntent());
            Intent toPlay = Screens.nextStarted(rooms);
            assertEquals(PlayActivity.class.getName(), toPlay.getComponent().getClassName());
            assertEquals("Online", toPlay.getStringExtra("Mode"));
            assertEquals("Goat", toPlay.getStringExtra("OnlineRole"));
            assertEquals("Bala", toPlay.getStringExtra("PlayerName"));
            assertEquals("GameRoom6", toPlay.getStringExtra("GameRoom"));

            // Cancel on a second role screen returns its result code to the list, which then
            // finishes.
            OnlineRoleSelectActivity cancelled = Screens.open(OnlineRoleSelectActivity.class, toRole);
            cancelled.findViewById(R.id.btn_cancel).performClick();
            shadowOf(rooms).receiveResult(toRole, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
            assertTrue(rooms.isFinishing());
        } finally {
            FirebaseDatabase.getInstance().getReference("GameRoom6/Tiger").setValue("Unassigned");
        }
    }

    @Test
    public void twoPlayersInOneRoomSeeEachOthersPlacementsMovesAndKills() {
        // At first only the goat player is in room 4, so its board ignores placements.
        GameBoardView goat = Screens.open(PlayActivity.class, onlineGame("GameRoom4", "Goat", "Bala")).boardView;
        idle();
        // Alone in the room, the goat cannot play.
        Screens.placeGoat(goat, 1);
        assertTrue(goat.getFreePositions().contains(1));

        GameBoardView tiger = Screens.open(PlayActivity.class, onlineGame("GameRoom4", "Tiger", "Asha")).boardView;
        idle();
        // The tiger's board records in a private flag, read here by reflection, that the other
        // player had already joined.
        assertTrue((boolean) ReflectionHelpers.getField(tiger, "bOtherOnlinePlayerJoined"));
        // On the goats' turn the tiger cannot move.
        Screens.drag(tiger, 0, 5);
        idle();
        assertTrue(tiger.getFreePositions().contains(5));

        // The goats' opening is four placements in a row, each idled so it reaches the tiger's
        // board before the next.
        for (int vertex : new int[] {1, 12, 22, 8}) {
            Screens.placeGoat(goat, vertex);
            idle();
        }
        // Both boards now hold the same free vertexes, so every placement crossed over.
        assertFalse(tiger.getFreePositions().contains(1));
        assertEquals(goat.getFreePositions(), tiger.getFreePositions());
        // On the tiger's turn the goat cannot play.
        Screens.placeGoat(goat, 10);
        assertTrue(goat.getFreePositions().contains(10));

        // The tiger at 0 jumps the goat at 1 and lands on 2.
        Screens.drag(tiger, 0, 2);
        idle();
        assertTrue(goat.getFreePositions().contains(1));
        assertFalse(goat.getFreePositions().contains(2));

        // The goats fill the shed's remaining places while a tiger steps between 24 and 19.
        int[] places = {0, 3, 5, 6, 7, 9, 10, 11, 13, 14, 15, 16, 17, 18, 21};
        // On even turns the tiger steps from 24 to 19 and on odd turns back, so it always has a
        // move that hands the turn back: i = 0 moves 24 to 19, i = 1 moves 19 to 24.
        for (int i = 0; i < places.length; i++) {
            Screens.placeGoat(goat, places[i]);
            idle();
            Screens.drag(tiger, i % 2 == 0 ? 24 : 19, i % 2 == 0 ? 19 : 24);
            idle();
        }
        // With the shed empty, a goat moves.
        Screens.drag(goat, 18, 23);
        idle();
        // The goat's move from 18 to 23 shows on the tiger's board.
        assertTrue(tiger.getFreePositions().contains(18));
        assertFalse(tiger.getFreePositions().contains(23));
        assertEquals(goat.getFreePositions(), tiger.getFreePositions());
    }

    @Test
    public void leavingTheGameOrTheRoomListFreesTheSeat() {
        // This first list only watches room 5's cell while the game and a second list come and go.
        GameRoomSelectActivity rooms = Screens.open(GameRoomSelectActivity.class, roomList(5));
        ActivityController<PlayActivity> game =
                Robolectric.buildActivity(PlayActivity.class, onlineGame("GameRoom5", "Goat", "Bala")).setup();
        idle();
        assertEquals("Game Room # 5\nTiger:Unassigned\nGoat:Bala", cell(rooms, 4));
        // Destroying the game frees its Goat seat once the database write reaches the watching
        // list.
        game.pause().stop().destroy();
        idle();
        assertEquals("Game Room # 5\nTiger:Unassigned\nGoat:Unassigned", cell(rooms, 4));

        // A second list takes a seat of its own, to check that leaving the list, not only the
        // game, frees it.
        ActivityController<GameRoomSelectActivity> list = Robolectric.buildActivity(GameRoomSelectActivity.class, roomList(5)).setup();
        idle();
        ((GridView) list.get().findViewById(R.id.gameroom_grid_view)).performItemClick(null, 4, 4);
        Intent toRole = Screens.nextStarted(list.get());
        // The role result is built directly, with PlayerRole as the key, instead of running
        // OnlineRoleSelectActivity.
        Intent chosen = new Intent().putExtra("PlayerRole", "Tiger").putExtra("PlayerName", "Asha").putExtra("GameRoom", "GameRoom5");
        shadowOf(list.get()).receiveResult(toRole, Activity.RESULT_OK, chosen);
        Screens.open(PlayActivity.class, Screens.nextStarted(list.get()));
        idle();
        assertEquals("Game Room # 5\nTiger:Asha\nGoat:Unassigned", cell(rooms, 4));
        // Destroying this list, not the game it started, sets the Tiger seat back to Unassigned.
        list.pause().stop().destroy();
        idle();
        assertEquals("Game Room # 5\nTiger:Unassigned\nGoat:Unassigned", cell(rooms, 4));
    }

    /** A finger on a room's cell, as the player taps it. */
    private static void tap(GameRoomSelectActivity rooms, int position) {
        GridView grid = rooms.findViewById(R.id.gameroom_grid_view);
        // getChildAt counts only the views on screen, so the position is made relative to the
        // first visible one. For position 1 with position 0 first visible, this is child 1.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        int x = cell.getLeft() + cell.getWidth() / 2;
        int y = cell.getTop() + cell.getHeight() / 2;
        // Down and up at the cell's centre at the same time make a tap. Idling for a second lets
        // the grid's delayed click handling run.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theRoomListKeepsTheSeatAcrossRecreationAndATapOnTheFullRoomPlaysAgain() {
        // rooms watches room 2 throughout, while list is the screen whose seat is followed across
        // recreation.
        GameRoomSelectActivity rooms = Screens.open(GameRoomSelectActivity.class, roomList(2));
        ActivityController<GameRoomSelectActivity> list = Robolectric.buildActivity(GameRoomSelectActivity.class, roomList(2)).setup();
        try {
            idle();
            ((GridView) list.get().findViewById(R.id.gameroom_grid_view)).performItemClick(null, 1, 1);
            Intent toRole = Screens.nextStarted(list.get());
            Intent chosen = new Intent().putExtra("PlayerRole", "Tiger").putExtra("PlayerName", "Asha").putExtra("GameRoom", "GameRoom2");
            shadowOf(list.get()).receiveResult(toRole, Activity.RESULT_OK, chosen);
            Screens.nextStarted(list.get());
            // The seat is written directly, as the started game would hold it.
            FirebaseDatabase.getInstance().getReference("GameRoom2/Tiger").setValue("Asha");

            GameRoomSelectActivity before = list.get();
            // Recreating replaces the activity. The Goat write after it has to reach the new
            // instance.
            list.recreate();
            FirebaseDatabase.getInstance().getReference("GameRoom2/Goat").setValue("Bala");
            idle();
            assertEquals("Game Room # 2\nTiger:Asha\nGoat:Bala", cell(list.get(), 1));
            // The list that was torn down no longer follows the rooms.
            assertEquals("Game Room # 2\nTiger:Asha\nGoat:Unassigned", cell(before, 1));

            // A tap on the full room where the player sits starts the game again.
            tap(list.get(), 1);
            // A tap on the full room where the player sits starts PlayActivity again with the kept
            // role, name and room, which shows the seat survived recreation.
            Intent again = Screens.nextStarted(list.get());
            assertEquals(PlayActivity.class.getName(), again.getComponent().getClassName());
            assertEquals("Tiger", again.getStringExtra("OnlineRole"));
            assertEquals("Asha", again.getStringExtra("PlayerName"));
            assertEquals("GameRoom2", again.getStringExtra("GameRoom"));

            // Destroying the recreated list frees only the Tiger seat it held; Bala's Goat seat
            // stays.
            list.pause().stop().destroy();
            idle();
            assertEquals("Game Room # 2\nTiger:Unassigned\nGoat:Bala", cell(rooms, 1));
        } finally {
            // Both seats are reset, including the Goat seat, which no screen frees in this test.
            FirebaseDatabase.getInstance().getReference("GameRoom2/Tiger").setValue("Unassigned");
            FirebaseDatabase.getInstance().getReference("GameRoom2/Goat").setValue("Unassigned");
        }
    }
}
