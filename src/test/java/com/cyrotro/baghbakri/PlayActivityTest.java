/*
 * Robolectric tests of the game rules and the play screen. They cover games against the computer
 * as either side, two-player turns, kills and the goat-safe line, blocking, the end dialog and
 * level progress, and the interstitial rotation shown when a game is left. Many tests skip touch
 * input and call GameBoardView's moveTiger and addGoat directly with false as the last argument,
 * then read getFreePositions to see what changed. killOne and winAsTiger make five kills by
 * putting a goat on a jump's middle vertex and jumping it, which ends the game as a tiger win.
 */
package com.cyrotro.baghbakri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /** Tiger at the given vertex index of tigers jumps a goat put in its way; returns true if it did. */
    private static boolean killOne(GameBoardView board, int[] tigers) {
        Set<Integer> free = board.getFreePositions();
        for (int i = 0; i < tigers.length; i++) {
            // Each jump entry holds at index 0 the vertex jumped over and at index 1 the landing
            // vertex. Both must be free before the goat is placed and the jump is made.
            for (Integer[] jump : board.tigerJumpVertexes[tigers[i]]) {
                if (free.contains(jump[0]) && free.contains(jump[1])) {
                    board.addGoat(jump[0], false);
                    assertTrue(board.moveTiger(tigers[i], jump[1], false));
                    // The vertex jumped over is free again, so the goat was taken.
                    assertTrue(board.getFreePositions().contains(jump[0]));
                    // The tiger's entry is updated in place, so later kills start from where it
                    // landed.
                    tigers[i] = jump[1];
                    return true;
                }
            }
        }
        // No tiger has a jump with both of its vertexes free.
        return false;
    }

    /** Five kills by the tigers standing on the given vertexes. */
    static void winAsTiger(GameBoardView board, int[] tigers) {
        // NUM_GOAT_TO_WIN kills in a row, each of which must succeed. The tigers array is changed
        // in place.
        for (int kill = 0; kill < GameBoardView.NUM_GOAT_TO_WIN; kill++) {
            assertTrue(killOne(board, tigers));
        }
    }

    /**
     * The tigers' starting corners on the 25-vertex board. Callers clone this array because
     * killOne moves its entries.
     */
    private static final int[] CORNERS = {0, 4, 20, 24};

    @Test
    public void tigerPlaysAgainstTheComputersGoatsUntilTheFifthKillWins() {
        PlayActivity play = Screens.play(Screens.levels(R.id.btnPlayTiger), 0);
        GameBoardView board = play.boardView;
        // Four tigers and the computer's four opening goats.
        assertEquals(17, board.getFreePositions().size());
        assertTrue(board.bTigerTurn);

        int[] tigers = CORNERS.clone();
        int mover = 0;
        int step = -1;
        // The search stops at the first tiger that has any free neighbour, and keeps the last free
        // neighbour found for that tiger.
        for (int i = 0; i < tigers.length && step < 0; i++) {
            for (int neighbour : board.boardVertexConnections[tigers[i]]) {
                if (board.getFreePositions().contains(neighbour)) {
                    mover = i;
                    step = neighbour;
                }
            }
        }
        Screens.drag(board, tigers[mover], step);
        tigers[mover] = step;
        // The tiger moved, which passed the turn, and the computer answered with a goat from the
        // shed (it may stand where the tiger was).
        Set<Integer> free = board.getFreePositions();
        assertFalse(free.contains(step));
        // There were 17 free vertexes before. The tiger's step keeps that count, and the
        // computer's goat takes one more, leaving 16.
        assertEquals(16, free.size());
        assertTrue(board.bTigerTurn);

        winAsTiger(board, tigers);
        Intent end = Screens.nextStarted(play);
        assertEquals(EndGameDialogActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("Tiger Won!", end.getStringExtra("Caption"));
    }

    @Test
    public void goatPlaysAgainstTheComputersTigerAndWinsWhenNoTigerCanMove() {
        PlayActivity play = Screens.play(Screens.levels(R.id.btnPlayGoat), 0);
        GameBoardView board = play.boardView;
        int[] opening = {12, 2, 10, 14};
        for (int goat : opening) {
            assertTrue(board.bGoatTurn);
            Screens.placeGoat(board, goat);
        }
        // The free set if the computer's tiger had not moved: 25 vertexes minus the four corner
        // tigers and the four goats, 17 in all. The assertion below that the set differs shows the
        // computer's tiger moved.
        Set<Integer> withoutAnswer = new HashSet<>(Set.of(1, 3, 5, 6, 7, 8, 9, 11, 13, 15, 16, 17, 18, 19, 21, 22, 23));
        // The four goats stand, the computer's tiger moved, and the turn is the goats' again.
        assertEquals(17, board.getFreePositions().size());
        assertFalse(board.getFreePositions().contains(12));
        assertNotEquals(withoutAnswer, board.getFreePositions());
        assertTrue(board.bGoatTurn);

        PlayActivity next = Screens.play(Screens.levels(R.id.btnPlayGoat), 0);
        // Seventeen goats placed so that no tiger can step or jump. The goat win is expected once
        // the last one lands.
        int[] blockade = {1, 2, 5, 6, 10, 12, 3, 8, 9, 14, 15, 16, 21, 22, 18, 19, 23};
        for (int goat : blockade) {
            next.boardView.addGoat(goat, false);
        }
        assertEquals("Goat Won!", Screens.nextStarted(next).getStringExtra("Caption"));
    }

    @Test
    public void twoPlayersTakeTurnsAndTheSideNotOnTurnMovesNothing() {
        PlayActivity play = Screens.play(Screens.levels(R.id.btnTwoPlayerOffline), 0);
        GameBoardView board = play.boardView;
        // A snapshot of the start. A tiger drag before any goat is placed must leave it unchanged.
        Set<Integer> start = board.getFreePositions();
        Screens.drag(board, 0, 5);
        assertEquals(start, board.getFreePositions());

        for (int goat : new int[] {12, 2, 22, 7}) {
            Screens.placeGoat(board, goat);
        }
        assertTrue(board.bTigerTurn);
        // After four goat placements it is the tigers' turn, so a fifth placement is refused.
        Screens.placeGoat(board, 10);
        assertTrue(board.getFreePositions().contains(10));

        Screens.drag(board, 0, 5);
        assertTrue(board.getFreePositions().contains(0));
        assertFalse(board.getFreePositions().contains(5));
        assertTrue(board.bGoatTurn);

        // A goat on the board may not move while goats are left in the shed.
        Screens.drag(board, 12, 11);
        assertTrue(board.getFreePositions().contains(11));
        assertTrue(board.bGoatTurn);
    }

    @Test
    public void endDialogPlaysTheNextLevelOrExitsAndTheLevelListOpensTheNextLevel() {
        LevelActivity levels = Screens.levels(R.id.btnPlayTiger);
        // Level 2 is dimmed until a win on level 1 comes back to the list.
        assertEquals(0.5f, Screens.cellAlpha(levels, 1), 0f);
        PlayActivity play = Screens.play(levels, 0);
        Intent toPlay = play.getIntent();
        winAsTiger(play.boardView, CORNERS.clone());
        Intent toEnd = Screens.nextStarted(play);

        EndGameDialogActivity end = Screens.open(EndGameDialogActivity.class, toEnd);
        assertEquals("Tiger Won!", ((TextView) end.findViewById(R.id.tv_caption)).getText().toString());
        Button next = end.findViewById(R.id.btn_restart);
        assertEquals("Play Next Level", next.getText().toString());
        next.performClick();
        assertTrue(end.isFinishing());
        // The end dialog's result is passed back to the play screen. Play Next Level moves it to
        // level 2 and resets the board to 17 free vertexes.
        shadowOf(play).receiveResult(toEnd, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        assertEquals(2, play.level);
        assertEquals(17, play.boardView.getFreePositions().size());

        EndGameDialogActivity again = Screens.open(EndGameDialogActivity.class, toEnd);
        again.findViewById(R.id.btn_exit).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // Exit returns RESULT_CANCELED, which finishes the play screen.
        shadowOf(play).receiveResult(toEnd, Activity.RESULT_CANCELED, shadowOf(again).getResultIntent());
        assertTrue(play.isFinishing());

        // Once the play screen's cancelled result reaches the level list, level 2 is lit and level
        // 3 is still dimmed.
        shadowOf(levels).receiveResult(toPlay, Activity.RESULT_CANCELED, null);
        assertEquals(1.0f, Screens.cellAlpha(levels, 1), 0f);
        assertEquals(0.5f, Screens.cellAlpha(levels, 2), 0f);
    }

    @Test
    public void theLastLevelOffersARestartOfItself() {
        LevelActivity levels = Screens.levels(R.id.btnPlayTiger);
        // NUM_LEVELS_COMPUTER_GOAT - 1 is the last cell's zero-based index. Winning it keeps the
        // level at its maximum and offers a restart instead of a next level.
        PlayActivity play = Screens.play(levels, LevelActivity.NUM_LEVELS_COMPUTER_GOAT - 1);
        winAsTiger(play.boardView, CORNERS.clone());
        assertEquals("Restart Level", Screens.nextStarted(play).getStringExtra("ButtonText"));
        assertEquals(LevelActivity.NUM_LEVELS_COMPUTER_GOAT, play.level);
    }

    /**
     * A board at the given level where the tiger from corner 0 has moved through 1 to 2, with
     * goats on 7 and 6, so the tiger on 2 has a jump over each goat.
     */
    private static GameBoardView board(String computerMode, int level) {
        GameBoardView board = new GameBoardView(RuntimeEnvironment.getApplication(), null);
        board.init(level, computerMode);
        board.moveTiger(0, 1, false);
        board.moveTiger(1, 2, false);
        board.addGoat(7, false);
        board.addGoat(6, false);
        return board;
    }

    @Test
    public void aJumpOverAGoatKillsItExceptAlongTheGoatSafeLine() {
        // At level 2 the jump from 2 to 12 over 7 takes the goat.
        GameBoardView open = board("Goat", 2);
        assertTrue(open.moveTiger(2, 12, false));
        assertTrue(open.getFreePositions().contains(7));

        GameBoardView guarded = board("Goat", 3);
        // At level 3 the jump from 2 to 12 runs along the goat-safe line and is refused, while 2
        // to 10 over 6 still takes its goat.
        assertFalse(guarded.moveTiger(2, 12, false));
        assertFalse(guarded.getFreePositions().contains(7));
        assertTrue(guarded.moveTiger(2, 10, false));
        assertTrue(guarded.getFreePositions().contains(6));
    }

    @Test
    public void restartingALevelDrawsItsGoatSafeLineOnce() {
        GameBoardView board = board("Goat", 3);
        board.restartGame(3);
        // restartGame must not add the line's coordinates again on top of those from init. Level
        // 3's line keeps two.
        assertEquals(2, board.goatSafeLineCordinates.size());
    }

    @Test
    public void theComputersTigerTakesAGoatWithTheTigerOnItsStartingCorner() {
        // The scan for a capture starts from either end of the board at random.
        for (int game = 0; game < 20; game++) {
            GameBoardView board = new GameBoardView(RuntimeEnvironment.getApplication(), null);
            // Level 1 against a computer tiger, with a goat on 23 beside the tiger on corner 24
            // and 22 free behind it. The turn is handed to the tiger directly.
            board.init(1, "Goat");
            board.setGameMode(false, true);
            board.addGoat(23, false);
            board.bGoatTurn = false;
            board.bTigerTurn = true;
            board.completeComputerTurn();
            assertTrue(board.getFreePositions().contains(23));
        }
    }

    /** A level 1 board whose tigers took the given steps, with a goat on every vertex but one. */
    private static GameBoardView fullBoard(int free, int... tigerSteps) {
        GameBoardView board = new GameBoardView(RuntimeEnvironment.getApplication(), null);
        board.init(1, "Tiger");
        // tigerSteps holds from-and-to pairs, applied in order.
        for (int i = 0; i < tigerSteps.length; i += 2) {
            assertTrue(board.moveTiger(tigerSteps[i], tigerSteps[i + 1], false));
        }
        for (int vertex : board.getFreePositions()) {
            // Every free vertex except free gets a goat, so only free stays open.
            if (vertex != free) {
                board.addGoat(vertex, false);
            }
        }
        return board;
    }

    @Test
    public void aTigerIsNotBlockedByAGoatThatWouldOpenAJump() {
        // Tigers on 1, 6, 15 and 4; only 0 is free. The goat on 5 could fill it, but then the
        // tiger on 15 jumps the goat on 10.
        GameBoardView board = fullBoard(0, 0, 1, 24, 18, 18, 12, 12, 6, 20, 15);
        // canTigerBeBlocked(1) is expected to return {-1, -1} here, so no blocking goat move is
        // offered.
        assertArrayEquals(new int[] {-1, -1}, board.canTigerBeBlocked(1));
    }

    @Test
    public void theComputersGoatsLeaveTheBoardAsItIsWhenNoGoatCanMove() {
        // Tigers on 1, 5, 6 and 4 surround the only free vertex, 0.
        GameBoardView board = fullBoard(0, 0, 1, 20, 15, 15, 10, 10, 5, 24, 18, 18, 12, 12, 6);
        // The computer plays the goats here, the reverse of the setGameMode(false, true) call used
        // above for a computer tiger.
        board.setGameMode(true, false);
        board.bGoatTurn = true;
        board.bTigerTurn = false;
        board.completeComputerTurn();
        // With no legal goat move, the computer's turn leaves the board unchanged and only 0 is
        // still free.
        assertEquals(Set.of(0), board.getFreePositions());
    }

    @Test
    public void backAndTheEndDialogsReturnShowAnInterstitialRotatingAcrossGames() {
        // The intermediate ad mode is published before either play screen is built.
        FirebaseRemoteConfig.getInstance().console.put(RemoteConfigChecker.KEY_INTERMEDIATE_AD_PROVIDER_MODE, "2");
        try {
            PlayActivity first = Screens.play(Screens.levels(R.id.btnTwoPlayerOffline), 0);
            first.onBackPressed();
            // Back in the first game showed AdMob's interstitial, which is then no longer loaded,
            // and moved the pointer to 1.
            AdmobAdProvider admob = ReflectionHelpers.getField(first, "admobAds");
            assertFalse(((InterstitialAd) ReflectionHelpers.getField(admob, "interstitial")).isLoaded());
            SharedPreferences prefs = first.getSharedPreferences(MainActivity.PERSIST_STR_BAGH_BAKRI, Context.MODE_PRIVATE);
            assertEquals(1, prefs.getInt(MainActivity.PERSIST_STR_KEY_INTERMEDIATE_AD_PROVIDER, -1));

            // The next game reads the pointer back and starts with InMobi.
            PlayActivity second = Screens.play(Screens.levels(R.id.btnTwoPlayerOffline), 0);
            // The end dialog's Exit, handed back under PlayActivity's request code.
            second.onActivityResult(3, Activity.RESULT_CANCELED, null);
            // The second game's Exit showed InMobi's interstitial, which is then not ready, and
            // wrapped the pointer back to 0.
            InMobiAdProvider inMobi = ReflectionHelpers.getField(second, "inmobiAds");
            assertFalse(inMobi.interstitialAd.isReady());
            assertEquals(0, prefs.getInt(MainActivity.PERSIST_STR_KEY_INTERMEDIATE_AD_PROVIDER, -1));
        } finally {
            // Cleared here because this class has no method that runs after each test to do it.
            FirebaseRemoteConfig.getInstance().console.clear();
        }
    }
}
