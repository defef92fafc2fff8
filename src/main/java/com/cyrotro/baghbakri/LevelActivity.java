/*
 * Shows a grid of numbered levels for the game mode passed in by intent extras, and starts
 * PlayActivity for the level tapped, forwarding the same extras plus the level number. When
 * PlayActivity returns, it rereads the saved progress from shared preferences and refreshes the
 * grid so newly reached levels become usable. LevelAdapter decides how many cells there are and
 * which ones are dimmed; this activity only feeds it the mode and the stored progress.
 */
package com.cyrotro.baghbakri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

public class LevelActivity extends AppCompatActivity {

    GridView levelGridView;
    Intent intent;
    /**
     * Request code that onActivityResult matches to recognize the return from PlayActivity.
     */
    private final int PLAY_ACTIVITY = 5;
    LevelAdapter levelAdapter = null;

    String computerMode;
    String twoPlayerMode;
    String onlineRole;
    String gameRoom;
    String playerName;

    //Number of levels in computer game mode
    static int NUM_LEVELS_COMPUTER_NONE = 1;
    /**
     * The adapter uses these counts for the "Tiger" and "Goat" modes and NUM_LEVELS_COMPUTER_NONE
     * for any other mode.
     */
    static int NUM_LEVELS_COMPUTER_TIGER = 11;
    static int NUM_LEVELS_COMPUTER_GOAT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        Bundle extras = getIntent().getExtras();
        // Without extras the grid is never set up and levelAdapter stays null, which
        // onActivityResult checks for.
        if(extras == null) {
            return;
        }

        computerMode = extras.getString("Computer");
        twoPlayerMode = extras.getString("Mode");
        gameRoom = extras.getString("GameRoom");
        onlineRole = extras.getString("OnlineRole");
        playerName = extras.getString("PlayerName");


        levelGridView = (GridView) findViewById(R.id.level_grid_view);
        levelAdapter = new LevelAdapter(this, computerMode);
        levelGridView.setAdapter(levelAdapter);
        levelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v,
                                    int position, long id) {

                //start the play activity with the chosen level and the game settings
                intent = new Intent(LevelActivity.this, PlayActivity.class);
                intent.putExtra("Computer", computerMode);
                // Grid positions start at 0, so the first cell (position 0) is sent as level "1".
                intent.putExtra("Level", Integer.toString(position + 1));
                intent.putExtra("Mode", twoPlayerMode);
                intent.putExtra("GameRoom", gameRoom);
                intent.putExtra("OnlineRole", onlineRole);
                intent.putExtra("PlayerName", playerName);
                startActivityForResult(intent, PLAY_ACTIVITY);

                levelAdapter.notifyDataSetChanged();

                // Position 2 is level 3, so in Goat mode the hint appears for level 3 and above.
                if(computerMode.equals("Goat") && position > 1) {
                    Toast.makeText(LevelActivity.this, "Note: Tiger can't kill goat along the purple line", Toast.LENGTH_LONG).show();
                }

            }


        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLAY_ACTIVITY) {

            // Stays 1 only when computerMode is neither "Tiger" nor "Goat".
            int level = 1;


            if (levelAdapter != null) {
                // The key read is the opposite side of computerMode: Tiger mode reads the "Goat"
                // progress and Goat mode reads "Tiger", matching the adapter's constructor.
                if (computerMode.equals("Tiger")) {
                    level = levelAdapter.readGoatLevelFromSharedPreferences("Bagh_Bakri_Shared_Pref");
                } else if (computerMode.equals("Goat")) {
                    level = levelAdapter.readTigerLevelFromSharedPreferences("Bagh_Bakri_Shared_Pref");
                }

                // Without this update the adapter keeps the level it read when it was built, and
                // newly reached levels would stay dimmed.
                levelAdapter.updateLevel(level);
                levelAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_level, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id) {
            // The exit item closes only this activity, returning to the screen that started it.
            case R.id.exit_menu :
                finish();
                return  true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
