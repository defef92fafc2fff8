/*
 * Keeps one game room in sync with a Firebase Realtime Database node named by the room, and passes
 * remote changes to a listener. The constructor attaches a value listener. It copies each child
 * that is present into cached fields. When the ReadAck child is 1, it sends the whole cached state
 * to OnRemoteDBUpdateListener and writes ReadAck back to 0. The update methods do the reverse.
 * They wait until the cached readAck is 0, write their children, and then set ReadAck to 1.
 * ReadAck therefore works as a one-slot handshake: one side raises it and a listener consumes it.
 * This instance listens on the same node it writes to, so it also sees its own writes.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OnlineGameRoom {
    /**
     * Placeholder stored in Tiger, Goat and CurrentTurn when no player or turn is set.
     * setPlayerRole treats a cached name equal to it as a free role.
     */
    public static final String KEYWORD_UNASSIGNED = "Unassigned";
    /**
     * These child keys sit under the room node. PlayActivity.releaseGameRoom writes the same keys
     * as string literals, so any rename must be made in both places.
     */
    public static final String KEY_CURRENT_TURN = "CurrentTurn";
    public static final String KEY_TIGER = "Tiger";
    public static final String KEY_GOAT = "Goat";
    public static final String KEY_TIGER_POSITION_CURRENT = "TigerPositionCurrent";
    public static final String KEY_TIGER_POSITION_NEXT = "TigerPositionNext";
    public static final String KEY_GOAT_POSITION_CURRENT = "GoatPositionCurrent";
    public static final String KEY_GOAT_POSITION_NEXT = "GoatPositionNext";
    /**
     * Handshake flag under the room node: 1 means there are changes no listener has consumed yet,
     * and 0 means they have been read.
     */
    public static final String KEY_READ_ACK = "ReadAck";
    /**
     * Only ROLE_TIGER and ROLE_GOAT are accepted by setPlayerRole. ROLE_NONE is the starting value
     * of currentPlayerRole.
     */
    public static final int ROLE_TIGER = 0;
    public static final int ROLE_GOAT = 1;
    public static final int ROLE_NONE = -1;
    private Context mContext = null;
    private Activity mActivity = null;
    private String mGameRoom = "GameRoom1";
    private String currentPlayerName = null;
    private int currentPlayerRole = -1;

    /**
     * These fields are local copies of the last snapshot values. Only onDataChange changes them.
     * The value -1 means a position that has not been set.
     */
    private String currentTurn = null;
    private int tigerCurrentPos = -1;
    private int tigerNextPos = -1;
    private int goatCurrentPos = -1;
    private int goatNextPos = -1;
    private String tigerName = KEYWORD_UNASSIGNED;
    private String goatName = KEYWORD_UNASSIGNED;
    /**
     * The listener callback writes this field and the update methods poll it while sleeping. It is
     * volatile so each poll reads the latest value.
     */
    private volatile int readAck = 0;
    private FirebaseDatabase firebaseDb = null;
    private DatabaseReference firebaseDBRef = null;
    private  OnRemoteDBUpdateListener mOnRemoteDBUpdateListener = null;



    /**
     * Receives the full cached room state, not only the changed child, each time a raised ReadAck
     * is consumed.
     */
    public interface OnRemoteDBUpdateListener {
        public void OnRemoteDBUpdated(String currentTurn, int tigerCurrentPos,
                                      int tigerNextPos, int goatCurrentPos,
                                      int goatNextPos, String tigerName,
                                      String goatName);
    }

    /**
     * The listener may be null. Remote changes are then still cached but forwarded to nobody.
     */
    public OnlineGameRoom(Context context,
                          String gameRoom,
                          OnRemoteDBUpdateListener listener) {
        mContext = context;
        mGameRoom = gameRoom;
        mOnRemoteDBUpdateListener = listener;
        // Get the singleton firebase class instance.
        firebaseDb = FirebaseDatabase.getInstance();

        // Get the firebase Database Reference.
        firebaseDBRef = firebaseDb.getReference(mGameRoom);
        // Attach database read listener that will be called whenever
        // the database entries are changed.
        // Read from the database
        if(firebaseDBRef == null) return;
        // Firebase calls onDataChange once with the current node contents and again after every
        // change under the node, including writes made by this instance.
        firebaseDBRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the intial value and
                // again whenever data at this location is updated.
                // Update all the values.
                if(dataSnapshot.child(KEY_CURRENT_TURN).exists()) {
                    // A child that is missing from the snapshot leaves its cached field as it was.
                    // A partly filled node therefore mixes fresh values with older ones.
                    currentTurn = dataSnapshot.child(KEY_CURRENT_TURN).getValue().toString();
                }
                if(dataSnapshot.child(KEY_TIGER_POSITION_CURRENT).exists()) {
                    // getValue(Integer.class) returns a boxed Integer that is unboxed into an int
                    // field. The exists() check above keeps a missing child from reaching the
                    // unboxing.
                    tigerCurrentPos = dataSnapshot.child(KEY_TIGER_POSITION_CURRENT).getValue(Integer.class);
                }
                if(dataSnapshot.child(KEY_TIGER_POSITION_NEXT).exists()) {
                    tigerNextPos = dataSnapshot.child(KEY_TIGER_POSITION_NEXT).getValue(Integer.class);
                }
                if(dataSnapshot.child(KEY_GOAT_POSITION_CURRENT).exists()) {
                    goatCurrentPos = dataSnapshot.child(KEY_GOAT_POSITION_CURRENT).getValue(Integer.class);
                }
                if(dataSnapshot.child(KEY_GOAT_POSITION_NEXT).exists()) {
                    goatNextPos = dataSnapshot.child(KEY_GOAT_POSITION_NEXT).getValue(Integer.class);
                }
                if(dataSnapshot.child(KEY_TIGER).exists()) {
                    tigerName = dataSnapshot.child(KEY_TIGER).getValue().toString();
                }
                if(dataSnapshot.child(KEY_GOAT).exists()) {
                    goatName = dataSnapshot.child(KEY_GOAT).getValue().toString();
                }
                if(dataSnapshot.child(KEY_READ_ACK).exists()) {
                    // readAck is refreshed from the snapshot before the check below. The decision
                    // to forward therefore follows the remote flag, not a stale local value.
                    readAck = dataSnapshot.child(KEY_READ_ACK).getValue(Integer.class);
                }
                // A raised flag means unread changes. The full state is forwarded, and then the
                // flag is cleared both remotely and locally. Whichever attached listener sees the
                // 1 first consumes it.
                if(readAck == 1) { // received new data.
                    // send all the values.
                    if(mOnRemoteDBUpdateListener != null) {
                        mOnRemoteDBUpdateListener.OnRemoteDBUpdated(currentTurn,
                                tigerCurrentPos,
                                tigerNextPos,
                                goatCurrentPos,
                                goatNextPos,
                                tigerName,
                                goatName);
                    }
                    // Indicate that new changes have been read.
                    firebaseDBRef.child(KEY_READ_ACK).setValue(0);
                    // Clearing the local copy right away lets a waiting update method continue
                    // without waiting for the remote write of 0 to come back as another snapshot.
                    readAck = 0;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    /**
     * Clears the turn and all four positions but keeps both player names. ReadAck is written last,
     * so listeners forward the reset state.
     */
    public void resetGameRoomForRestart() {
        if(firebaseDBRef == null) return;
        firebaseDBRef.child(KEY_CURRENT_TURN).setValue(KEYWORD_UNASSIGNED);
        firebaseDBRef.child(KEY_GOAT_POSITION_CURRENT).setValue(-1);
        firebaseDBRef.child(KEY_GOAT_POSITION_NEXT).setValue(-1);
        firebaseDBRef.child(KEY_TIGER_POSITION_CURRENT).setValue(-1);
        firebaseDBRef.child(KEY_TIGER_POSITION_NEXT).setValue(-1);
        // The flag is raised after the other writes, so a snapshot that shows 1 already holds the
        // reset values.
        firebaseDBRef.child(KEY_READ_ACK).setValue(1);
    }
    /**
     * Also frees both roles. It does not raise ReadAck, so listeners cache these values but do not
     * forward them until a later write raises the flag.
     */
    public void resetGameRoomFull() {
        if(firebaseDBRef == null) return;
        firebaseDBRef.child(KEY_CURRENT_TURN).setValue(KEYWORD_UNASSIGNED);
        firebaseDBRef.child(KEY_GOAT_POSITION_CURRENT).setValue(-1);
        firebaseDBRef.child(KEY_GOAT_POSITION_NEXT).setValue(-1);
        firebaseDBRef.child(KEY_TIGER_POSITION_CURRENT).setValue(-1);
        firebaseDBRef.child(KEY_TIGER_POSITION_NEXT).setValue(-1);
        firebaseDBRef.child(KEY_TIGER).setValue(KEYWORD_UNASSIGNED);
        firebaseDBRef.child(KEY_GOAT).setValue(KEYWORD_UNASSIGNED);
    }
    /**
     * Writes one child of any type the database can store, after the same wait-for-ack rule as the
     * other update methods. It returns false only when the wait times out or is interrupted.
     */
    public <T> boolean updateFirebaseDBEntry(String realtimeDbKeyToUpdate, T value) {
        // Wait for read ack from partner.
        try {
            // The counter rises after each one-second sleep, and the method gives up when it
            // reaches 11. A flag stuck at 1 therefore blocks the calling thread for about 11
            // seconds before it returns false. A flag already at 0 causes no sleep.
            int timeout_counter = 0;
            while(readAck == 1) {
                Thread.sleep(1000);
                timeout_counter++;
                if(timeout_counter > 10) {
                    // timeout. Game room can no longer be used. abandon it.
                    return false;
                }
            }
        } catch (java.lang.InterruptedException e) {
            // If interrupted, the method returns false and writes nothing.
            return false;
        }
        // Update the db ref.
        if(firebaseDBRef != null) {
            // The value is written before ReadAck. Writes from one client reach the database in
            // order, so a listener that sees ReadAck 1 also sees this value. If there is no
            // reference, nothing is written, but the method still returns true.
            firebaseDBRef.child(realtimeDbKeyToUpdate).setValue(value);
            // Indicate that new changes are available.
            firebaseDBRef.child(KEY_READ_ACK).setValue(1);
        }
        return true;
    }
    /**
     * Writes the turn and all four positions in one handshake cycle. Each setValue is a separate
     * write, and ReadAck comes last.
     */
    public boolean updateFirebaseDBAllEntries(String turn, int tigerCpos, int tigerNpos, int goatCpos, int goatNpos) {
        // Wait for read ack from partner.
        try {
            int timeout_counter = 0;
            while(readAck == 1) {
                Thread.sleep(1000);
                timeout_counter++;
                if(timeout_counter > 10) {
                    // timeout. Game room can no longer be used. abandon it.
                    return false;
                }
            }
        } catch (java.lang.InterruptedException e) {
            return false;
        }
        // Update the db ref.
        if(firebaseDBRef != null) {
            // Update new game parameters
            firebaseDBRef.child(KEY_CURRENT_TURN).setValue(turn);
            firebaseDBRef.child(KEY_TIGER_POSITION_CURRENT).setValue(tigerCpos);
            firebaseDBRef.child(KEY_TIGER_POSITION_NEXT).setValue(tigerNpos);
            firebaseDBRef.child(KEY_GOAT_POSITION_CURRENT).setValue(goatCpos);
            firebaseDBRef.child(KEY_GOAT_POSITION_NEXT).setValue(goatNpos);
            // Indicate that new changes are available.
            firebaseDBRef.child(KEY_READ_ACK).setValue(1);
        }
        return true;
    }
    /**
     * Like updateFirebaseDBAllEntries, but only the turn and the tiger positions are written. The
     * goat children keep their remote values.
     */
    public boolean updateFirebaseDBTigerEntries(String turn, int tigerCpos, int tigerNpos) {
        // Wait for read ack from partner.
        try {
            int timeout_counter = 0;
            while(readAck == 1) {
                Thread.sleep(1000);
                timeout_counter++;
                if(timeout_counter > 10) {
                    // timeout. Game room can no longer be used. abandon it.
                    return false;
                }
            }
        } catch (java.lang.InterruptedException e) {
            return false;
        }
        // Update the db ref.
        if(firebaseDBRef != null) {
            // Update new game parameters
            firebaseDBRef.child(KEY_CURRENT_TURN).setValue(turn);
            firebaseDBRef.child(KEY_TIGER_POSITION_CURRENT).setValue(tigerCpos);
            firebaseDBRef.child(KEY_TIGER_POSITION_NEXT).setValue(tigerNpos);
            // Indicate that new changes are available.
            firebaseDBRef.child(KEY_READ_ACK).setValue(1);
        }
        return true;
    }
    /**
     * Like updateFirebaseDBAllEntries, but only the turn and the goat positions are written. The
     * tiger children keep their remote values.
     */
    public boolean updateFirebaseDBGoatEntries(String turn, int goatCpos, int goatNpos) {
        // Wait for read ack from partner.
        try {
            int timeout_counter = 0;
            while(readAck == 1) {
                Thread.sleep(1000);
                timeout_counter++;
                if(timeout_counter > 10) {
                    // timeout. Game room can no longer be used. abandon it.
                    return false;
                }
            }
        } catch (java.lang.InterruptedException e) {
            return false;
        }
        // Update the db ref.
        if(firebaseDBRef != null) {
            // Update new game parameters
            firebaseDBRef.child(KEY_CURRENT_TURN).setValue(turn);
            firebaseDBRef.child(KEY_GOAT_POSITION_CURRENT).setValue(goatCpos);
            firebaseDBRef.child(KEY_GOAT_POSITION_NEXT).setValue(goatNpos);
            // Indicate that new changes are available.
            firebaseDBRef.child(KEY_READ_ACK).setValue(1);
        }
        return true;
    }

    /**
     * A null name is ignored and the previous name is kept. This is the name that setPlayerRole
     * writes to the database.
     */
    public void setCurrentPlayerName(String name) {
        if(name != null) {
            currentPlayerName = name;
        }
    }

    /**
     * The claim is checked against the cached name, not a fresh read. Before the first snapshot
     * arrives, both names are still Unassigned, so either claim passes. It returns false for a
     * taken role or an unknown role code.
     */
    public boolean setPlayerRole(int role) {
        switch(role) {
            case ROLE_TIGER:
                // check if already assigned
                if(!tigerName.equals(KEYWORD_UNASSIGNED)) {
                    // The role already holds a name other than the placeholder, so nothing is
                    // written and the local role stays as it was.
                    return false;
                }
                // set your name in the remote DB.
                if(firebaseDBRef != null) {
                    // The stored name is whatever setCurrentPlayerName last accepted, or null if
                    // it was never called with a non-null name.
                    firebaseDBRef.child(KEY_TIGER).setValue(currentPlayerName);
                    // Indicate that new changes are available.
                    firebaseDBRef.child(KEY_READ_ACK).setValue(1);
                }
                break;
            case ROLE_GOAT:
                // check if already assigned
                if(!goatName.equals(KEYWORD_UNASSIGNED)) {
                    return false;
                }
                // set your name in the remote DB.
                if(firebaseDBRef != null) {
                    firebaseDBRef.child(KEY_GOAT).setValue(currentPlayerName);
                    // Indicate that new changes are available.
                    firebaseDBRef.child(KEY_READ_ACK).setValue(1);
                }
                break;
            default:
                return false;
        }
        // Only ROLE_TIGER or ROLE_GOAT can get here, because the default branch has already
        // returned.
        if(role >=0 && role <= 1) {
            currentPlayerRole = role;
        }
        return true;
    }

    /**
     * Returns the cached flag as of the last snapshot or local clear, not a fresh read from the
     * database.
     */
    public int getReadAck() {
        return readAck;
    }
}
