/*
 * Lets the player pick an online role and enter a name, then returns both to the caller. The
 * spinner offers only the roles named by the RoleAvailable extra: Tiger, Goat or Both. OK returns
 * the role, the name and the GameRoom extra with RESULT_OK. Cancel returns RESULT_CANCELED with no
 * extras.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class OnlineRoleSelectActivity extends Activity {
    public static final String ONLINE_ROLE_STRING_TIGER = "Tiger";
    public static final String ONLINE_ROLE_STRING_GOAT = "Goat";
    public static final String ONLINE_ROLE_STRING_BOTH = "Both";
    /**
     * Extra keys the caller reads from the result Intent sent by the OK button.
     */
    public static final String KEY_ONLINE_ROLE_SEL_ACTIVITY_PLAYER_ROLE = "PlayerRole";
    public static final String KEY_ONLINE_ROLE_SEL_ACTIVITY_PLAYER_NAME = "PlayerName";
    public static final String KEY_ONLINE_ROLE_SEL_ACTIVITY_GAME_ROOM = "GameRoom";
    private String roleSelected = null;
    private String playerName = null;
    private String availableRoles = ONLINE_ROLE_STRING_BOTH;
    private String gameRoomName = null;

    private String[] onLineRoles = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_role_select);

        // If no extras are present, the layout is shown but the spinner and buttons are never
        // wired up.
        Bundle received_params = getIntent().getExtras();
        if(received_params == null)
            return;

        // Obtain the available roles for selection.
        availableRoles = received_params.getString("RoleAvailable");
        gameRoomName = received_params.getString("GameRoom");

        // Hook the widget and its events
        final RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.role_select_layout);
        final EditText playerNameField = (EditText)findViewById(R.id.player_name);
        final Spinner spinner = (Spinner)findViewById(R.id.spinner_role);
        // Display proper dialogs.
        if(availableRoles.equals(ONLINE_ROLE_STRING_TIGER)) {
            // RoleAvailable must equal one of the three role strings. Any other value leaves
            // onLineRoles null for the adapter and the selection below.
            onLineRoles = new String[]{ONLINE_ROLE_STRING_TIGER};
        }
        else if(availableRoles.equals(ONLINE_ROLE_STRING_GOAT)) {
            onLineRoles = new String[]{ONLINE_ROLE_STRING_GOAT};
        }
        else if(availableRoles.equals(ONLINE_ROLE_STRING_BOTH)) {
            onLineRoles = new String[]{ONLINE_ROLE_STRING_TIGER, ONLINE_ROLE_STRING_GOAT};
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                onLineRoles
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The first offered role is preselected. With Both, this is Tiger.
        spinner.setSelection(adapter.getPosition(onLineRoles[0]));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean bFirstTime = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The adapter was built from onLineRoles, so the position indexes that array
                // directly. Spinner also reports its first selection through this callback, so
                // roleSelected holds the shown role before OK is pressed.
                roleSelected = onLineRoles[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Setup button widget
        final Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is sent exactly as typed, and may be empty.
                playerName = playerNameField.getText().toString();
                Intent intent=new Intent();
                intent.putExtra(KEY_ONLINE_ROLE_SEL_ACTIVITY_PLAYER_ROLE, roleSelected);
                intent.putExtra(KEY_ONLINE_ROLE_SEL_ACTIVITY_PLAYER_NAME, playerName);
                intent.putExtra(KEY_ONLINE_ROLE_SEL_ACTIVITY_GAME_ROOM, gameRoomName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        final Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                // Returns an empty Intent, so the caller gets no role, name or room on cancel.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Set the button width.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Each button gets half the display width, so the two fill one row side by side.
        btn_ok.setWidth(width/2);
        btn_cancel.setWidth(width/2);
    }
}
