/*
 * Runs one game on GameBoardView, set up by the Level, Computer, Mode, GameRoom, OnlineRole and
 * PlayerName extras. When a game ends, it picks the next level and the button caption and opens
 * EndGameDialogActivity for a result. It then shows an interstitial ad, and either restarts at the
 * chosen level or finishes. Wins against the computer are saved to shared preferences as the
 * highest level reached per side. On destroy, it clears this player's side of the online game room
 * in the database. Interstitials alternate between the two ad providers, and the last choice is
 * saved across launches.
 */
package com.cyrotro.baghbakri;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class PlayActivity extends AppCompatActivity {
    GameBoardView boardView;
    String onlineRole;
    String playerName;
    String gameRoom;
    String twoPlayerMode;
    int level = 1;
    /**
     * Request code that onActivityResult uses to recognise the result of the end-game dialog.
     */
    final private int ENDGAME_ACTIVITY_CREATE = 3;
    /**
     * 0 means Admob goes first on the next alternating interstitial, and 1 means InMobi goes
     * first.
     */
    private int interstitialAdProvider = 0;
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;
    private int adProviderSelectMode = 0;

    private AdmobAdProvider admobAds;
    private InMobiAdProvider inmobiAds;
    private AdmobAdProvider.OnExitAdDisplayListner mAdmobExitAdDisplayListner ;
    private InMobiAdProvider.OnExitAdDisplayListner mInMobiExitAdDisplayListner ;
    private RemoteConfigChecker remoteCfgChecker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        boardView = (GameBoardView) findViewById(R.id.game_board_view);
        // Without extras, the activity stays on an unconfigured board. No listener, ads or
        // preferences are set up, and pref stays null.
        final Bundle received_params = getIntent().getExtras();
        if(received_params == null)
            return;
        // Read user prefs.
        pref = getSharedPreferences("Bagh_Bakri_Shared_Pref", MODE_PRIVATE);
        editor = pref.edit();
        String levelString = received_params.getString("Level");
        if(levelString != null) {
            // Level arrives as a decimal string. If it is absent, the game starts at level 1.
            level = Integer.valueOf(levelString).intValue();
        }
        else {
            level = 1;
        }
        final String computerMode = received_params.getString("Computer");
        twoPlayerMode = received_params.getString("Mode");
        gameRoom = received_params.getString("GameRoom");
        onlineRole = received_params.getString("OnlineRole");
        playerName = received_params.getString("PlayerName");
        // The Mode and Computer extras are dereferenced here, so the caller must always send them.
        // Online setup runs before init.
        if(twoPlayerMode.equals("Online")) {
            boardView.initOnlineTwoPlayersMode(gameRoom, playerName, onlineRole);
        }
        // Computer names the side the computer plays, or anything else for two human players.
        boardView.init(level, computerMode);
        // Check if the user opted for computer mode.
        if(computerMode.equals("Tiger")) {
            boardView.setGameMode(false, true);
        }
        else if(computerMode.equals("Goat")) {
            boardView.setGameMode(true, false);
        }
        else {
            boardView.setGameMode(false, false);
        }
        // Set the event listener to detect the end of the game.
        boardView.setEventListener(new GameBoardView.IGameViewEventListener() {
            @Override
            public void onGameOver(String msg, boolean bTigerWon) {
                String buttonTxt = null;
                // A tiger win counts as progress only when the computer played the goat. For
                // example, winning at level NUM_LEVELS_COMPUTER_GOAT-1 saves that level, raises
                // level to the limit, and then shows Restart Level at the limit.
                if(bTigerWon) {
                    if(computerMode.equals("Goat")) {
                        saveTigerLevelInSharedPreferences(level);
                        level++;
                        if(level < LevelActivity.NUM_LEVELS_COMPUTER_GOAT) {
                           buttonTxt = "Play Next Level";
                        }
                        else {
                            buttonTxt = "Restart Level";
                            level = LevelActivity.NUM_LEVELS_COMPUTER_GOAT;// save last level as the last level.
                        }
                    }
                    else if(!computerMode.equals("Tiger")) {
                        buttonTxt = "Play Next Level";
                    }
                    else {
                        // The computer-controlled tiger won, so the level is not changed.
                        buttonTxt = "Restart Level";
                    }
                }
                else {
                    // Mirror of the tiger branch. A goat win advances only against the computer
                    // tiger, and the limit is NUM_LEVELS_COMPUTER_TIGER.
                    if(computerMode.equals("Tiger")) {
                        saveGoatLevelInSharedPreferences(level);
                        level++;
                        if(level < LevelActivity.NUM_LEVELS_COMPUTER_TIGER) {
                            buttonTxt = "Play Next Level";
                        }
                        else {
                            buttonTxt = "Restart Level";
                            level = LevelActivity.NUM_LEVELS_COMPUTER_TIGER;// save last level as the last level.
                        }
                    }
                    else if(!computerMode.equals("Goat")) {
                        buttonTxt = "Play Next Level";
                    }
                    else {
                        buttonTxt = "Restart Level";
                    }
                }
                // In None mode, every game advances the level whoever wins. It is capped at
                // NUM_LEVELS_COMPUTER_NONE, where the caption changes to Restart Level.
                if(computerMode.equals("None")) {
                    level++;
                    if(level >= LevelActivity.NUM_LEVELS_COMPUTER_NONE) {
                        level = LevelActivity.NUM_LEVELS_COMPUTER_NONE; // save the last level.
                        buttonTxt = "Restart Level";
                    }
                }
                // Start the dialog activity.
                Intent endGameDialogIntent = new Intent(PlayActivity.this, EndGameDialogActivity.class);
                endGameDialogIntent.putExtra("Caption", msg);
                endGameDialogIntent.putExtra("ButtonText", buttonTxt);
                // The result comes back in onActivityResult with ENDGAME_ACTIVITY_CREATE. The
                // level chosen above is used there.
                startActivityForResult(endGameDialogIntent, ENDGAME_ACTIVITY_CREATE);
            }
        });
        // Initialize ad provider objects
        admobAds = new AdmobAdProvider(this, this, R.id.ad_view, null);
        inmobiAds = new InMobiAdProvider(this, this, null);
        // Restores which provider the alternating interstitial mode should try first.
        interstitialAdProvider = pref.getInt("IntermediateAdProvider", 0);
        // Get an instance of remote config checker
        remoteCfgChecker = new RemoteConfigChecker(this, null);
        // Fetch the remote config from server.
        remoteCfgChecker.checkForUpdates(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.help_menu:
                Intent myIntent = new Intent(this,
                        HelpActivity.class);
                startActivity(myIntent);
                return true;
            case R.id.exit_menu:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case ENDGAME_ACTIVITY_CREATE:
                // An interstitial is shown whichever button closed the dialog. Then RESULT_OK
                // replays at the level chosen in onGameOver, and RESULT_CANCELED closes the game.
                displayInsterstial(remoteCfgChecker.getIntermediateAdProviderMode());
                if(resultCode == RESULT_OK) {
                    boardView.restartGame(level);
                }
                else if(resultCode == RESULT_CANCELED) {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the root reference plus the room name with literal keys, the same keys as
     * OnlineGameRoom. It does nothing when no GameRoom extra was given, as in offline games.
     */
    void releaseGameRoom() {
        DatabaseReference myFirebaseRef = FirebaseDatabase.getInstance().getReference();
        if (myFirebaseRef == null)
            return;
        if (gameRoom == null)
            return;

        // Only the turn and this player's own positions and name are reset. The partner's side is
        // left in place. ReadAck is not raised, so listeners cache but do not forward the change.
        myFirebaseRef.child(gameRoom).child("CurrentTurn").setValue("Unassigned");
        if (onlineRole.equals("Tiger")) {
            myFirebaseRef.child(gameRoom).child("TigerPositionCurrent").setValue(-1);
            myFirebaseRef.child(gameRoom).child("TigerPositionNext").setValue(-1);
            myFirebaseRef.child(gameRoom).child("Tiger").setValue("Unassigned");
        } else if (onlineRole.equals("Goat")) {
            myFirebaseRef.child(gameRoom).child("GoatPositionCurrent").setValue(-1);
            myFirebaseRef.child(gameRoom).child("GoatPositionNext").setValue(-1);
            myFirebaseRef.child(gameRoom).child("Goat").setValue("Unassigned");
        }
    }

    @Override
    public void onDestroy() {
        // The room is released here, before the board view's own reset and the platform teardown.
        releaseGameRoom();
        boardView.resetGameRoom();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Display interstitial ad.
        displayInsterstial(remoteCfgChecker.getIntermediateAdProviderMode());
        // The ad is requested before super.onBackPressed finishes the activity.
        System.gc();
        super.onBackPressed();
    }

    /**
     * Saves the level just won only if it is higher than the stored one. The default is 0 when
     * nothing is stored. commit() runs even when nothing was put.
     */
    void saveTigerLevelInSharedPreferences(int currentLevel) {
        if(pref.getInt("Tiger", 0) < currentLevel) {
            // Save the new current level.
            editor.putInt("Tiger", currentLevel);
        }
        editor.commit();
    }

    int readTigerLevelFromSharedPreferences() {
        return pref.getInt("Tiger", 0);
    }

    /**
     * Same as the tiger version, but for goat progress under the Goat key.
     */
    void saveGoatLevelInSharedPreferences(int currentLevel) {
        if(pref.getInt("Goat", 0) < currentLevel) {
            // Save the new current level.
            editor.putInt("Goat", currentLevel);
        }
        editor.commit();
    }

    int readGoatLevelFromSharedPreferences() {
        return pref.getInt("Goat", 0);
    }

    /**
     * Returns whether either provider showed an ad. It always tries the second provider when the
     * first returns false.
     */
    public boolean displayInsterstial(int activeAdProvider) {
        boolean displayStatus = false;
        switch(activeAdProvider) {
            case MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB:
                // Try Admob first.
                displayStatus = admobAds.displayInterstitial();
                // If Admob fails for some reason.
                if(!displayStatus) {
                    displayStatus = inmobiAds.displayInterstitial();
                }
                // In a fixed provider mode, the field is pinned to that provider. If the mode
                // later becomes alternating, it starts with the other provider.
                interstitialAdProvider = 0;
                break;
            case MainActivity.AD_SELECT_MODE_AD_PROVIDER_INMOBI:
                displayStatus = inmobiAds.displayInterstitial();
                // If InMobi fails for some reason.
                if(!displayStatus) {
                    // Try Admob.
                    displayStatus = admobAds.displayInterstitial();
                }
                interstitialAdProvider = 1;
                break;
            default:
                // Alternating mode. For example, a stored 0 means Admob goes first and 1 is
                // stored, so the next call tries InMobi first and stores 0 again.
                if(interstitialAdProvider == 0) {
                    // Display an interstitial.
                    displayStatus = admobAds.displayInterstitial();
                    // If Admob fails for some reason.
                    if(!displayStatus) {
                        displayStatus = inmobiAds.displayInterstitial();
                    }
                    interstitialAdProvider = 1;
                }
                else {
                    // Display an interstitial.
                    displayStatus = inmobiAds.displayInterstitial();
                    // If InMobi fails for some reason.
                    if(!displayStatus) {
                        // use Admob.
                        displayStatus = admobAds.displayInterstitial();
                    }
                    interstitialAdProvider = 0;
                }
                break;
        }
        // The choice is saved after every call so that onCreate can continue the alternation in a
        // later session.
        editor.putInt("IntermediateAdProvider", interstitialAdProvider);
        editor.commit();
        return displayStatus;
    }
}
