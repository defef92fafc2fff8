/*
 * Supplies the cells of the level grid. The cell count depends on the mode string, and each cell
 * shows its 1-based number, dimmed when it lies beyond the stored progress level. Progress comes
 * from the private shared preferences file named by the caller, read at construction and replaced
 * later through updateLevel.
 */
package com.cyrotro.baghbakri;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class LevelAdapter extends BaseAdapter {
    private final Context mContext;
    private int numLevels = 1;
    /**
     * Highest 0-based position that stays active; a stored value of 0 leaves only the first cell
     * active.
     */
    private int level = 1;

    public LevelAdapter(Context c, String mode) {
        mContext = c;

        if(mode.equals("Tiger")) {
            numLevels = LevelActivity.NUM_LEVELS_COMPUTER_TIGER;
        } else if(mode.equals("Goat")) {
            numLevels = LevelActivity.NUM_LEVELS_COMPUTER_GOAT;
        } else {
            numLevels = LevelActivity.NUM_LEVELS_COMPUTER_NONE;
        }

        // Tiger mode reads the "Goat" key and Goat mode reads the "Tiger" key.
        if(mode.equals("Tiger")) {
            level = readGoatLevelFromSharedPreferences("Bagh_Bakri_Shared_Pref");
        } else if(mode.equals("Goat")) {
            level = readTigerLevelFromSharedPreferences("Bagh_Bakri_Shared_Pref");
        } else {
            numLevels = LevelActivity.NUM_LEVELS_COMPUTER_NONE;
        }
    }

    @Override
    public int getCount() {
        return numLevels;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View levelBox;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        levelBox = inflater.inflate(R.layout.level_image_layout, null);

        TextView tv=(TextView) levelBox.findViewById(R.id.grid_cell);
        tv.setText(String.valueOf(position+1));

        // levels beyond the reached one are dimmed and consume the click
        if(position > level) {
            tv.setClickable(true);
            tv.setAlpha(0.5f);
        } else {
            tv.setClickable(false);
            tv.setAlpha(1.0f);
        }


        return levelBox;
    }

    void updateLevel(int level) {
        this.level = level;
    }

    int readTigerLevelFromSharedPreferences(String n) {
        SharedPreferences prefs = mContext.getSharedPreferences(n, Context.MODE_PRIVATE);

        // Returns 0 when the key has never been written, as does the Goat read below.
        return prefs.getInt("Tiger", 0);
    }

    int readGoatLevelFromSharedPreferences(String n) {
        SharedPreferences prefs = mContext.getSharedPreferences(n, Context.MODE_PRIVATE);

        return prefs.getInt("Goat", 0);
    }
}
