package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Lists the online game rooms from the Firebase realtime database. A tap either opens role
 * selection or returns to PlayActivity for the room the player joined.
 */
public class GameRoomSelectActivity extends AppCompatActivity {

    private GridView gameRoomGridView;
    private GameRoomAdapter gameRoomAdapter;
    private int numGameRooms = 1;

    private FirebaseDatabase firebaseDb = null;
    private DatabaseReference firebaseDBRef = null;
    private String gameRoomBaseName = "GameRoom";
    private final int PLAY_ACTIVITY = 5;                        // requestCode to communicate with PlayActivity
    private final int ONLINE_ROLE_SELECT_CREATE = 6;
    private String playerName;                                  // Passed to PlayActivity when starting it for the 1st time
    private String playerRole;                                  // The role of the player in the current game room
    private String gameRoom = null;                             // The current game room
    private String tigerNames[] = {"Unassigned", "Unassigned", "Unassigned", "Unassigned",
            "Unassigned", "Unassigned", "Unassigned", "Unassigned",
            "Unassigned", "Unassigned"};
    private String goatNames[] = {"Unassigned", "Unassigned", "Unassigned", "Unassigned",
            "Unassigned", "Unassigned", "Unassigned", "Unassigned",
            "Unassigned", "Unassigned"};
    private int gameRoomId = -1;                                             // The current game room ID
    private ValueEventListener gameRoomsListener = null;                     // Removed again at destroy

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameroom_select);

        // A list recreated for a configuration change keeps the player's seat
        if (savedInstanceState != null) {

            playerName = savedInstanceState.getString("PlayerName");
            playerRole = savedInstanceState.getString("PlayerRole");
            gameRoom = savedInstanceState.getString("GameRoom");
            gameRoomId = savedInstanceState.getInt("GameRoomId");
        }

        Bundle extras = getIntent().getExtras();
        // Without extras the screen stays empty, with no adapter and no listeners.
        if (extras == null) {

            return;
        }

        // How many game rooms to show ?
        numGameRooms = extras.getInt("NumGameRooms");
        // A missing "NumGameRooms" reads as 0 and also leaves the screen empty.
        if (numGameRooms < 1) {

            return;
        }

        gameRoomGridView = (GridView) findViewById(R.id.gameroom_grid_view);
        gameRoomAdapter = new GameRoomAdapter(this, numGameRooms);
        if (gameRoomGridView != null && gameRoomAdapter != null) {

            gameRoomGridView.setAdapter(gameRoomAdapter);

            // Initialize Firebase realtime database
            firebaseDb = FirebaseDatabase.getInstance();
            firebaseDBRef = firebaseDb.getReference();

            // Attach the listener for receiving the game room data on every data change
            if (firebaseDBRef != null) {

                // Listens on the database root, so any change anywhere triggers a full re-read of
                // every room.
                gameRoomsListener = firebaseDBRef.addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String gameRoomName;                       // Node name at root of the firebase database realtime tree

                        for (int i = 0; i < numGameRooms; i++) {

                            // Node names are 1-based: i = 0 reads "GameRoom1".
                            gameRoomName = gameRoomBaseName + (i + 1);

                            // A name is copied only when its child exists, so a deleted child
                            // leaves the last known name in place. Both the local array read by
                            // the click handler and the adapter's copy are updated.
                            if (dataSnapshot.child(gameRoomName).child("Tiger").exists()) {

                                tigerNames[i] = dataSnapshot.child(gameRoomName).child("Tiger").getValue().toString();
                                gameRoomAdapter.setTigerName(i, tigerNames[i]);
                            }

                            if (dataSnapshot.child(gameRoomName).child("Goat").exists()) {

                                goatNames[i] = dataSnapshot.child(gameRoomName).child("Goat").getValue().toString();
                                gameRoomAdapter.setGoatName(i, goatNames[i]);
                            }
                        }

                        // Redraws the grid once, after every room has been copied.
                        gameRoomAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }


            gameRoomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Any free role in the room opens role selection, and the "RoleAvailable"
                    // extra tells it which roles remain.
                    if (tigerNames[position].equals("Unassigned") || goatNames[position].equals("Unassigned")) {

                        // Show ONLINE_ROLE_SELECT_CREATE activity
                        // Input to this activity would identify which role is not available in the current game room
                        Intent showRoleSelectCreateActivityIntent = new Intent(GameRoomSelectActivity.this, OnlineRoleSelectActivity.class);

                        if (tigerNames[position].equals("Unassigned") && goatNames[position].equals("Unassigned")) {

                            // Both roles available, or no user created game room currently
                            // Allow user to:
                            // - Be tiger and create/play a game room
                            // - Be goat and create/play a game room
                            showRoleSelectCreateActivityIntent.putExtra("RoleAvailable", "Both");
                        }
                        else if (!tigerNames[position].equals("Unassigned") && goatNames[position].equals("Unassigned")) {

                            // Tiger online player is in a game room that needs a goat
                            showRoleSelectCreateActivityIntent.putExtra("RoleAvailable", "Goat");
                        }
                        else if (tigerNames[position].equals("Unassigned") && !goatNames[position].equals("Unassigned")) {

                            // goat online player is in a game room that needs a tiger
                            showRoleSelectCreateActivityIntent.putExtra("RoleAvailable", "Tiger");
                        }

                        // Keep a reference to the game room ID user would select
                        gameRoomId = position;
                        // Same 1-based name the database listener reads, e.g. position 2 gives
                        // "GameRoom3".
                        showRoleSelectCreateActivityIntent.putExtra("GameRoom", gameRoomBaseName + (position+1));
                        startActivityForResult(showRoleSelectCreateActivityIntent, ONLINE_ROLE_SELECT_CREATE);
                        gameRoomAdapter.setGameRoomId(position);
                    }

                    else {

                        // Once both the roles are in place in a game room, any further click is used
                        // to restart playing activity
                        // False click on a grid is ignored
                        if (position == gameRoomId) {

                            // playerRole, playerName and gameRoom stay null until role selection
                            // returns RESULT_OK.
                            Intent playActivityIntent = new Intent(GameRoomSelectActivity.this, PlayActivity.class);
                            playActivityIntent.putExtra("Computer", "None");
                            playActivityIntent.putExtra("Level", "1");
                            playActivityIntent.putExtra("Mode", "Online");
                            playActivityIntent.putExtra("OnlineRole", playerRole);
                            playActivityIntent.putExtra("PlayerName", playerName);
                            playActivityIntent.putExtra("GameRoom", gameRoom);
                            startActivityForResult(playActivityIntent, PLAY_ACTIVITY);
                        }
                    }
                }
            });
        }
    }

        @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnSettingsIntent) {

        switch (requestCode) {

            // Results from PlayActivity are ignored, and the grid keeps updating through the
            // database listener.
            case PLAY_ACTIVITY:

                break;

            case ONLINE_ROLE_SELECT_CREATE:

                // RESULT_OK carries the chosen name, role and room, and play starts at once.
                if (resultCode == Activity.RESULT_OK) {

                    // Get the player details: Name, Role, GameRoom
                    Bundle result = returnSettingsIntent.getExtras();
                    if(result == null) {

                        return;
                    }

                    playerName = result.getString("PlayerName");
                    playerRole = result.getString("PlayerRole");
                    gameRoom = result.getString("GameRoom");

                    // Show PlayActivity that starts Online game
                    Intent playActivityIntent = new Intent(this, PlayActivity.class);
                    playActivityIntent.putExtra("Computer", "None");
                    playActivityIntent.putExtra("Level", "1");
                    playActivityIntent.putExtra("Mode", "Online");
                    playActivityIntent.putExtra("OnlineRole", playerRole);
                    playActivityIntent.putExtra("PlayerName", playerName);
                    playActivityIntent.putExtra("GameRoom", gameRoom);
                    startActivityForResult(playActivityIntent, PLAY_ACTIVITY);
                    gameRoomAdapter.setPlayerRole(playerRole);
                }

                // Cancelling role selection also closes this screen.
                if (resultCode == Activity.RESULT_CANCELED) {

                    finish();
                }

                break;
        }
    }

    // Release reference to the game room
        void releaseGameRoom() {

            // Notify firebase that the player no longer occupies the current game room
            if (firebaseDBRef != null && gameRoom != null) {

            // Resetting names to "Unassigned" and positions to -1 lets the grid here and other
            // players see the slot as free again.
            firebaseDBRef.child(gameRoom).child("CurrentTurn").setValue("Unassigned");
            // Only the fields of this player's own role are reset; the other player's stay
            // untouched.
            if (playerRole.equals("Tiger")) {

                firebaseDBRef.child(gameRoom).child("TigerPositionCurrent").setValue(-1);
                firebaseDBRef.child(gameRoom).child("TigerPositionNext").setValue(-1);
                firebaseDBRef.child(gameRoom).child("Tiger").setValue("Unassigned");
            }

            else if(playerRole.equals("Goat")) {

                firebaseDBRef.child(gameRoom).child("GoatPositionCurrent").setValue(-1);
                firebaseDBRef.child(gameRoom).child("GoatPositionNext").setValue(-1);
                firebaseDBRef.child(gameRoom).child("Goat").setValue("Unassigned");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("PlayerName", playerName);
        outState.putString("PlayerRole", playerRole);
        outState.putString("GameRoom", gameRoom);
        outState.putInt("GameRoomId", gameRoomId);
    }

    /**
     * Frees the slot before the activity is torn down, so leaving this screen gives the room back.
     * A configuration change keeps it, as the recreated screen takes the seat over.
     */
    @Override
    public void onDestroy() {

        if (gameRoomsListener != null) {

            firebaseDBRef.removeEventListener(gameRoomsListener);
        }

        // Free the player's slot in the current game room
        if (!isChangingConfigurations()) {

            releaseGameRoom();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
    }


    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
}
