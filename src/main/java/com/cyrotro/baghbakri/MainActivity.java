/*
 * Launcher screen that lets the user start an offline game as tiger or goat against the computer,
 * a local two-player game, or an online game, each by starting a child activity for a result and
 * routing the answer in onActivityResult. The online button stays dimmed and unclickable until the
 * remote config checker reports fresh parameters, and that same checker later supplies the number
 * of game rooms and the ad provider mode. Leaving runs a fixed chain: back or the exit menu tries
 * an exit interstitial, then a rate or thank-you screen, and that screen's result finishes the
 * activity. Interstitials rotate among three ad providers using an index kept in shared
 * preferences, so the order carries over between launches.
 */
package com.cyrotro.baghbakri;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.ads.consent.ConsentInformation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity to display different mode of plays
 */

public class MainActivity extends AppCompatActivity {

    final static String LOGTAG = "Bagh Bakri";
    final static boolean LOGGING = false;
    /**
     * Name of the private preferences file that holds the rate-dialog flag and the ad rotation
     * index.
     */
    public final static String PERSIST_STR_BAGH_BAKRI = "Bagh_Bakri_Shared_Pref";
    /**
     * Role strings that are also sent under INTENT_KEY_COMPUTER to name the side the computer
     * plays, so choosing tiger sends the goat value.
     */
    public final static String PERSIST_KEY_USER_AS_TIGER = "Tiger";
    public final static String PERSIST_KEY_USER_AS_GOAT = "Goat";
    public final static String INTENT_KEY_PLAYER_NAME = "PlayerName";
    public final static String INTENT_KEY_GAME_ROOM = "GameRoom";
    public final static String INTENT_KEY_MODE = "Mode";
    public final static String INTENT_KEY_ROLES_AVAILABLE = "RoleAvailable";
    public final static String INTENT_KEY_COMPUTER = "Computer";
    public final static String INTENT_KEY_ONLINE_ROLE = "OnlineRole";
    public final static String INTENT_KEY_LEVEL = "Level";
    public final static String INTENT_KEY_NUM_GAME_ROOMS = "NumGameRooms";
    public static String BCAST_FINISH_ACTIVITY = "finish_activity";

    public final static String PERSIST_STR_KEY_AD_PROVIDER = "AdProvider";
    public final static String PERSIST_STR_KEY_INTERMEDIATE_AD_PROVIDER = "IntermediateAdProvider";
    /**
     * Ad provider modes as returned by the remote config checker. The single modes use one
     * provider, the pair modes alternate between two, and the all mode, which also serves any
     * unknown value, cycles through three.
     */
    public final static int AD_SELECT_MODE_AD_PROVIDER_ADMOB = 0;
    public final static int AD_SELECT_MODE_AD_PROVIDER_INMOBI = 1;
    public final static int AD_SELECT_MODE_AD_PROVIDER_FACEBOOK = 2;
    public final static int AD_SELECT_MODE_AD_PROVIDER_ADMOB_INMOBI = 3;
    public final static int AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK = 4;
    public final static int AD_SELECT_MODE_AD_PROVIDER_FACEBOOK_INMOBI = 5;
    public final static int AD_SELECT_MODE_AD_PROVIDER_ALL = 6;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells child activities
     * apart by these, so each value must stay distinct.
     */
    private final int LEVEL_SELECT_ACTIVITY = 1;
    private final int FEEDBACK_ACTIVITY_CREATE = 2;
    private final int ENDGAME_ACTIVITY_CREATE = 3;
    private final int THANKYOU_ACTIVITY_CREATE = 4;
    private final int ONLINE_ROLE_SELECT_ACTIVITY = 5;
    private final int ONLINE_GAME_ROOM_SELECT_ACTIVITY = 6;
    /**
     * Request code for the one batched runtime permission request made in requestPermissions.
     */
    private final static int MY_PERMISSIONS_REQUESTS = 2000;
    //Layout elements
    Button playTigerButton;
    Button playGoatButton;
    Button playTwoPlayersOffline;
    Button playTwoPlayersOnline;
    /**
     * Shared by all button listeners and by onActivityResult; each launch overwrites it with a
     * fresh intent.
     */
    Intent intent;
    /**
     * Rotation index for interstitials: 0 puts admobAds first, 1 fbAds, 2 inmobiAds. It is loaded
     * from preferences in onCreate and rewritten after every display attempt.
     */
    private int intermediateAdProvider = 0;
    /**
     * Set once displayRateDialog has started the rate or thank-you screen.
     */
    private boolean bRateDialogCalled = false;
    private SharedPreferences pref = null;
    /**
     * One editor, created in onCreate, is reused for every preference write.
     */
    private SharedPreferences.Editor editor = null;

    private InMobiAdProvider inmobiAds;
    private FacebookAdProvider fbAds;
    private AdmobAdProvider admobAds;

    private RemoteConfigChecker.OnUpdateRemoteConfigParamsListner onUpdateRemoteConfigParamsListner;
    private RemoteConfigChecker remoteCfgChecker;
    /**
     * Refreshed from the remote config checker just before each exit interstitial, so the latest
     * remote value applies.
     */
    private int adProviderSelectMode = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
    /**
     * Set from the game-room selection result and read by releaseGameRoom; null until a room has
     * been chosen.
     */
    private String gameRoom = null;
    private String playerRole = null;
    private String playerName = null;
    private AdmobAdProvider.OnExitAdDisplayListner mAdmobExitAdDisplayListner;
    private InMobiAdProvider.OnExitAdDisplayListner mInMobiExitAdDisplayListner;
    private FacebookAdProvider.OnExitAdDisplayListner mFbExitAdDisplayListner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs first so the prompt appears on launch; the permission request is asynchronous, so
        // the rest of setup goes on without the user's answer.
        requestPermissions();
        pref = getSharedPreferences(MainActivity.PERSIST_STR_BAGH_BAKRI, MODE_PRIVATE);
        editor = pref.edit();

        // Static flag cached from preferences so displayRateDialog can choose between the rate and
        // thank-you screens without reading storage again.
        RateActivity.bDontShowRateDialog = pref.getBoolean(RateActivity.PERSIST_STR_KEY_DONT_SHOW_RATE_DIALOG, false);

        //Initializing ui objects
        playTigerButton = (Button) findViewById(R.id.btnPlayTiger);
        playGoatButton = (Button) findViewById(R.id.btnPlayGoat);
        playTwoPlayersOffline = (Button) findViewById(R.id.btnTwoPlayerOffline);
        playTwoPlayersOnline = (Button) findViewById(R.id.btnTwoPlayerOnline);
        // Half opacity is the visual cue that online play is not yet available.
        playTwoPlayersOnline.setAlpha(0.5f);
        //Online play is enabled once the remote config parameters are updated
        onUpdateRemoteConfigParamsListner = new RemoteConfigChecker.OnUpdateRemoteConfigParamsListner() {
            @Override
            public void OnUpdateRemoteConfigParams() {
                playTwoPlayersOnline.setClickable(true);
                playTwoPlayersOnline.setAlpha(1.0f);
            }
        };
        remoteCfgChecker = new RemoteConfigChecker(this, onUpdateRemoteConfigParamsListner);
        // Starts the fetch that ends in the listener above; later calls to getNumGameRooms and
        // getAdProviderMode on this same checker supply the room count and the ad mode.
        remoteCfgChecker.checkForUpdates(true);

        //Button listener for Tiger (User is Tiger Computer is Goat)
        playTigerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, LevelActivity.class);
                // INTENT_KEY_COMPUTER holds the computer's side, so the tiger button sends the
                // goat value and the goat button sends the tiger value.
                intent.putExtra(INTENT_KEY_COMPUTER, PERSIST_KEY_USER_AS_GOAT);
                intent.putExtra(INTENT_KEY_MODE, "Offline");
                startActivityForResult(intent, LEVEL_SELECT_ACTIVITY);
            }
        });

        //Button listener for Goat (User is Goat Computer is Tiger)
        playGoatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, LevelActivity.class);
                intent.putExtra(INTENT_KEY_COMPUTER, PERSIST_KEY_USER_AS_TIGER);
                intent.putExtra(INTENT_KEY_MODE, "Offline");
                startActivityForResult(intent, LEVEL_SELECT_ACTIVITY);
            }
        });

        //Button listener to indicate user wants to play 2 player locally
        playTwoPlayersOffline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, LevelActivity.class);
                // "None" means there is no computer player and both sides are human on this
                // device.
                intent.putExtra(INTENT_KEY_COMPUTER, "None");
                intent.putExtra(INTENT_KEY_MODE, "Offline");
                startActivityForResult(intent, LEVEL_SELECT_ACTIVITY);
            }
        });

        //Button listener to indicate user wants to play with anyone over the internet
        playTwoPlayersOnline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, GameRoomSelectActivity.class);
                // The room count comes from remote config, which is why this button only becomes
                // clickable after the config update.
                intent.putExtra(INTENT_KEY_NUM_GAME_ROOMS, remoteCfgChecker.getNumGameRooms());
                startActivityForResult(intent, ONLINE_GAME_ROOM_SELECT_ACTIVITY);
            }
        });
        // Made unclickable after its listener is set, since setOnClickListener makes it clickable.
        playTwoPlayersOnline.setClickable(false);

        // All three exit listeners lead to the same rate or thank-you step once an exit ad reports
        // it was displayed, so the exit chain goes on after the ad.
        mAdmobExitAdDisplayListner = new AdmobAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        mInMobiExitAdDisplayListner = new InMobiAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        mFbExitAdDisplayListner = new FacebookAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };
        // The providers are built only after their listeners exist, since each constructor takes
        // its listener.
        admobAds = new AdmobAdProvider(MainActivity.this, this, AD_SELECT_MODE_AD_PROVIDER_ADMOB, mAdmobExitAdDisplayListner);

        fbAds = new FacebookAdProvider(this, mFbExitAdDisplayListner);
        inmobiAds = new InMobiAdProvider(this, this, mInMobiExitAdDisplayListner);
        // Restores the rotation index so the interstitial order continues from the last run; the
        // default 0 makes admobAds go first on a fresh install.
        intermediateAdProvider = pref.getInt(PERSIST_STR_KEY_AD_PROVIDER, 0);
    }

    //Handle data from different sub activties here
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled in two passes: this switch covers level, feedback and role results,
        // and the if chain after it covers game-room and thank-you results, so each request code
        // is matched in exactly one of them.
        switch (requestCode) {
            case LEVEL_SELECT_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String result;
                    if (extras != null) {
                        result = extras.getString("selected_text");
                    }
                }
                break;
            case FEEDBACK_ACTIVITY_CREATE:
                // Runs for any result code, so leaving the rate screen in any way releases
                // admobAds and fbAds and closes the main screen.
                admobAds.exitAdProvider();
                fbAds.exitAdProvider();
                finish();
                break;
            case ONLINE_ROLE_SELECT_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // An OK result without extras is logged and returns from the whole method,
                    // skipping the checks after the switch, which do not match this request code
                    // anyway.
                    if (extras == null) {
                        Log.e(LOGTAG, "OnlineRoleSelectActivity: Error - Extras not present in the Intent");
                        return;
                    }
                    // These locals shadow the fields of the same name, so the selected role and
                    // name are forwarded to LevelActivity but not stored for releaseGameRoom.
                    String playerName = extras.getString(INTENT_KEY_PLAYER_NAME);
                    String playerRole = extras.getString("PlayerRole");
                    // Starts the game in online mode with no computer player; its result comes
                    // back through the LEVEL_SELECT_ACTIVITY case.
                    intent = new Intent(MainActivity.this, LevelActivity.class);
                    intent.putExtra(INTENT_KEY_COMPUTER, "None");
                    intent.putExtra(INTENT_KEY_MODE, "Online");
                    intent.putExtra(INTENT_KEY_ONLINE_ROLE, playerRole);
                    intent.putExtra(INTENT_KEY_PLAYER_NAME, playerName);
                    startActivityForResult(intent, LEVEL_SELECT_ACTIVITY);
                }

                break;
            default:
                break;
        }
        if (requestCode == ONLINE_GAME_ROOM_SELECT_ACTIVITY) {
            //Take action based on what user has entered
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Log.e(LOGTAG, "MainActivity: onActivityResult : Error - Extras not present in the Intent");
                    return;
                }
                // The room, role and name are kept in fields because releaseGameRoom later needs
                // the room and role to reset this player's seat.
                gameRoom = extras.getString(INTENT_KEY_GAME_ROOM);
                playerRole = extras.getString(INTENT_KEY_ONLINE_ROLE);
                playerName = extras.getString(INTENT_KEY_PLAYER_NAME);
            }
        } else if (requestCode == THANKYOU_ACTIVITY_CREATE) {
            // The thank-you screen ends the app the same way the rate screen does, whatever its
            // result code.
            finish();
        }
    }


    /**
     * Returns this player's seat in the chosen room to an empty state in the Firebase database:
     * the turn and the player's role slot become "Unassigned" and that role's current and next
     * positions become -1. Nothing is written while no room has been chosen. Role matching is
     * exact and case-sensitive, so a role other than "Tiger" or "Goat" only resets the turn. Each
     * value goes out in its own setValue call, not as one combined update.
     */
    void releaseGameRoom() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        if (databaseReference == null || gameRoom == null) {
        } else {
            databaseReference.child(gameRoom).child("CurrentTurn").setValue("Unassigned");
            if (playerRole.equals("Tiger")) {
                databaseReference.child(gameRoom).child("TigerPositionCurrent").setValue(-1);
                databaseReference.child(gameRoom).child("TigerPositionNext").setValue(-1);
                databaseReference.child(gameRoom).child("Tiger").setValue("Unassigned");
            } else if (playerRole.equals("Goat")) {
                databaseReference.child(gameRoom).child("GoatPositionCurrent").setValue(-1);
                databaseReference.child(gameRoom).child("GoatPositionNext").setValue(-1);
                databaseReference.child(gameRoom).child("Goat").setValue("Unassigned");
            }
        }
    }

    /**
     * Releases the fbAds and admobAds providers, then System.exit(0) ends the whole process, so
     * static state such as RateActivity.bDontShowRateDialog is read again from preferences on the
     * next launch.
     */
    @Override
    public void onDestroy() {
        fbAds.exitAdProvider();
        admobAds.exitAdProvider();
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //See if Consent info update option should be visible/enabled or hidden/disabled
        MenuItem item = menu.findItem(R.id.update_consent_menu);
        // The consent SDK reports whether the request location is in the EEA or unknown; only then
        // is the consent item shown and enabled, and otherwise it is both hidden and disabled.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            item.setEnabled(true);
            item.setVisible(true);
        } else {
            item.setEnabled(false);
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help_menu:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.privacy_policy_menu:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return true;
            case R.id.exit_menu:
                // Same exit chain as onBackPressed: try an exit interstitial under the current
                // remote mode, and go straight to the rate step only when no ad was displayed.
                adProviderSelectMode = remoteCfgChecker.getAdProviderMode();
                if (!displayExitInsterstial(adProviderSelectMode)) {
                    displayRateDialog();
                }
                return true;
            case R.id.update_consent_menu:
                admobAds.presentConsentForm();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Second step of the exit chain. Either screen's result reaches onActivityResult, which
     * finishes this activity. It is called directly when no exit ad appears, and from the
     * providers' exit listeners.
     */
    public void displayRateDialog() {
        /*
         * Depending on the Dontshowratedialog flag decide whether to show rate dialog or not
         */
        if (RateActivity.bDontShowRateDialog) {
            startActivityForResult(new Intent(this, ThankYouActivity.class), THANKYOU_ACTIVITY_CREATE);
        } else {
            startActivityForResult(new Intent(this, RateActivity.class), FEEDBACK_ACTIVITY_CREATE);
        }
        bRateDialogCalled = true;
    }


    /**
     * Tries to show a regular interstitial under the given mode, falling back to the next provider
     * whenever one returns false, and returns whether any provider showed an ad. In rotating modes
     * intermediateAdProvider picks the first provider and is then advanced so the next call starts
     * elsewhere; single modes pin it to that provider's own index. Example, mode ALL with index 1:
     * fbAds fails, inmobiAds shows, the method returns true and stores 2, so the next call starts
     * with inmobiAds.
     */
    public boolean displayInsterstial(int adProviderSelectMode) {
        boolean adDisplayed = false;
        switch (adProviderSelectMode) {
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB:
                adDisplayed = admobAds.displayInterstitial();
                intermediateAdProvider = 0;
                break;
            case AD_SELECT_MODE_AD_PROVIDER_INMOBI:
                adDisplayed = inmobiAds.displayInterstitial();
                intermediateAdProvider = 2;
                break;
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                adDisplayed = fbAds.displayInterstitial();
                intermediateAdProvider = 1;
                break;
            // Any index other than 0, including a 1 left over from another mode, takes the
            // inmobiAds-first branch; the index alternates between 0 and 2.
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_INMOBI:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
                break;
            // The index alternates between 0 and 1, and any nonzero value starts with fbAds.
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayInterstitial();
                    }
                    intermediateAdProvider = 1;
                } else {
                    adDisplayed = fbAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
                break;
            // Here index 1 puts fbAds first, while 0 or 2 puts inmobiAds first; the branches swap
            // the index between 1 and 2.
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK_INMOBI:
                if (intermediateAdProvider == 1) {
                    adDisplayed = fbAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayInterstitial();
                    }
                    intermediateAdProvider = 1;
                }
                break;
            // Unknown modes fall through to the three-way rotation 0 to 1 to 2 to 0, and each
            // branch tries the remaining providers in that same cyclic order: admobAds, fbAds,
            // inmobiAds.
            case AD_SELECT_MODE_AD_PROVIDER_ALL:
            default:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = inmobiAds.displayInterstitial();
                    }
                    intermediateAdProvider = 1;
                } else if (intermediateAdProvider == 1) {
                    adDisplayed = fbAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = admobAds.displayInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = fbAds.displayInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
        }
        // commit writes synchronously, so the new index is on disk even when the process is ended
        // soon after, as onDestroy does; it is saved whether or not an ad appeared.
        editor.putInt(PERSIST_STR_KEY_AD_PROVIDER, intermediateAdProvider);
        editor.commit();
        return adDisplayed;
    }

    /**
     * Same provider choice, fallback and rotation as displayInsterstial, but calls each provider's
     * exit interstitial. Both methods share one index and preference key, so exit ads and regular
     * ads advance a single rotation. Example, mode ADMOB_INMOBI with index 0: admobAds is tried,
     * then inmobiAds if that fails, and 2 is stored so the next call starts with inmobiAds. On
     * false the caller shows the rate step itself.
     */
    public boolean displayExitInsterstial(int adProviderSelectMode) {
        boolean adDisplayed = false;
        switch (adProviderSelectMode) {
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB:
                adDisplayed = admobAds.displayExitInterstitial();
                intermediateAdProvider = 0;
                break;
            case AD_SELECT_MODE_AD_PROVIDER_INMOBI:
                adDisplayed = inmobiAds.displayExitInterstitial();
                intermediateAdProvider = 2;
                break;
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                adDisplayed = fbAds.displayExitInterstitial();
                intermediateAdProvider = 1;
                break;
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_INMOBI:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
                break;
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 1;
                } else {
                    adDisplayed = fbAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
                break;
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK_INMOBI:
                if (intermediateAdProvider == 1) {
                    adDisplayed = fbAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 1;
                }
                break;
            case AD_SELECT_MODE_AD_PROVIDER_ALL:
            default:
                if (intermediateAdProvider == 0) {
                    adDisplayed = admobAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = fbAds.displayExitInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = inmobiAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 1;
                } else if (intermediateAdProvider == 1) {
                    adDisplayed = fbAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = inmobiAds.displayExitInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = admobAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 2;
                } else {
                    adDisplayed = inmobiAds.displayExitInterstitial();
                    if (adDisplayed == false) {
                        adDisplayed = admobAds.displayExitInterstitial();
                        if (adDisplayed == false)
                            adDisplayed = fbAds.displayExitInterstitial();
                    }
                    intermediateAdProvider = 0;
                }
        }
        editor.putInt(PERSIST_STR_KEY_AD_PROVIDER, intermediateAdProvider);
        editor.commit();
        return adDisplayed;
    }

    /**
     * super is not called, so back never closes the screen directly; it starts the exit chain, and
     * the activity finishes only when the rate or thank-you result arrives.
     */
    @Override
    public void onBackPressed() {
        adProviderSelectMode = remoteCfgChecker.getAdProviderMode();
        if (!displayExitInsterstial(adProviderSelectMode)) {
            displayRateDialog();
        }
        // Only a hint to the runtime to collect garbage, which it may ignore.
        System.gc();
    }

    /**
     * On API 23 and later, where dangerous permissions are granted at runtime, gathers only the
     * permissions not yet granted and asks for them in one request under MY_PERMISSIONS_REQUESTS.
     * Nothing is requested when every permission is already held, or on older versions, which
     * grant permissions at install time.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions_list = new ArrayList();
            if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.INTERNET")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.INTERNET");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.ACCESS_NETWORK_STATE");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_WIFI_STATE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.ACCESS_WIFI_STATE");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.CHANGE_WIFI_STATE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.CHANGE_WIFI_STATE");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions_list.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (!permissions_list.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions_list.toArray(new
                        String[permissions_list.size()]), MY_PERMISSIONS_REQUESTS);
            }
        }
    }
}
