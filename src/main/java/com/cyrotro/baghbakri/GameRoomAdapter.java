/*
 * Feeds a GridView one text cell per game room, showing the room number and the tiger and goat
 * names. Names are pushed in by index through setTigerName and setGoatName, and the owner must
 * call notifyDataSetChanged for the grid to redraw. Each cell's colour depends on how many of the
 * two roles are filled.
 */
package com.cyrotro.baghbakri;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class GameRoomAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Returned by getCount; each position below it indexes the fixed ten-entry name arrays, so it
     * must not exceed 10.
     */
    private int numGameRooms = 1;
    private int gameRoomId = 1;

    /**
     * Ten slots, indexes 0 to 9; the text "Unassigned" marks a free role and is checked by exact
     * string match.
     */
    private String[] tigerNames = {"Unassigned", "Unassigned", "Unassigned", "Unassigned",
                                        "Unassigned", "Unassigned", "Unassigned", "Unassigned",
                                        "Unassigned", "Unassigned"};

    private String[] goatNames = {"Unassigned", "Unassigned", "Unassigned", "Unassigned",
                                        "Unassigned", "Unassigned", "Unassigned", "Unassigned",
                                        "Unassigned", "Unassigned"};

    private String playerRole;

    // The context is used for inflating the layouts and getting the resources
    public GameRoomAdapter(Context applicationContext, int numberOfMatchUps) {

        this.mContext = applicationContext;
        this.numGameRooms = numberOfMatchUps;
    }

    @Override
    public int getCount() {

        return this.numGameRooms;
    }

    /**
     * Always returns null, and the row id below is just the position.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Inflates a new cell on every call instead of reusing convertView, then picks one of three
     * colours from the two names.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view has to be returned which is to be inflated in the android graphic presentation
        View gridView;
        TextView textView;

        // Inflate layout view for every call to getView() i.e. for every grid cell
        gridView = LayoutInflater.from(mContext).inflate(R.layout.gameroom_image_layout, null);

        // Get the TextView from the layout view
        textView = (TextView) gridView.findViewById(R.id.gameroom_grid_cell);

        // Example: position 2 with tiger T1 and goat Unassigned falls to the last branch, a
        // half-filled cell reading "Game Room # 3", "Tiger:T1", "Goat:Unassigned".
        if (tigerNames[position].equals("Unassigned") && goatNames[position].equals("Unassigned") ) {

            // A non-clickable TextView leaves taps to the GridView's item-click handling.
            textView.setClickable(false);
            textView.setAlpha(1.0f);
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGameRoomEmpty));
            textView.setText("Game Room # " + (position + 1) + "\n" +
                    "Tiger:" + tigerNames[position] + "\n" +
                    "Goat:" + goatNames[position]);
        }
        else if (!tigerNames[position].equals("Unassigned") && !goatNames[position].equals("Unassigned") ) {

            // Left to the grid as well, so a tap on the player's own full room restarts play.
            textView.setClickable(false);
            textView.setAlpha(1.0f);
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGameRoomFilled));
            textView.setText("Game Room # " + (position + 1) + "\n" +
                    "Tiger:" + tigerNames[position] + "\n" +
                    "Goat:" + goatNames[position]);
        }
        else {

            textView.setClickable(false);
            textView.setAlpha(1.0f);
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGameRoomHalfFilled));
            textView.setText("Game Room # " + (position + 1) + "\n" +
                    "Tiger:" + tigerNames[position] + "\n" +
                    "Goat:" + goatNames[position]);
        }
        return gridView;
    }

    /**
     * roomNum is 0-based and matches the grid position; values outside 0 to 9 throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setTigerName(int roomNum, String tigerName) {
        tigerNames[roomNum] = tigerName;

    }

    public void setGoatName(int roomNum, String goatName) {
        goatNames[roomNum] = goatName;
    }

    public void setPlayerRole(String role) { playerRole  = role; }

    public void setGameRoomId(int roomNum)  {gameRoomId = roomNum; }
}
