/*
 * Shows the end-of-game dialog, taking the caption and the restart button label from the "Caption"
 * and "ButtonText" intent extras. The two buttons finish the activity with RESULT_OK for restart
 * or RESULT_CANCELED for exit, and the starting activity reads that code in its result callback.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EndGameDialogActivity extends Activity {

    /**
     * Fixed at false, so every Log call below is skipped unless this value is changed.
     */
    boolean LOGGING = false;

    Button btnRestart;
    Button btnExit;
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_endgame_dialog);

        // Get caption from the starting intent
        Bundle extras = getIntent().getExtras();
        // Without extras the layout keeps its default text, and the buttons get no listeners and
        // no widths.
        if (extras == null) {
            if(LOGGING) Log.e("Bagh Bakri", "EndGameDialogActivity:onCreate(): Error: Extras not present in the Intent, exiting...");
            return;
        }

        // A missing key gives null, which setText shows as empty text.
        String captionText = extras.getString("Caption");
        if(LOGGING) Log.i("Bagh Bakri", "EndGameDialogActivity:onCreate(): Caption: " + captionText);

        String buttonText = extras.getString("ButtonText");
        if(LOGGING) Log.i("Bagh Bakri", "EndGameDialogActivity:onCreate(): ButtonText: " + buttonText);

        // Set the text view to caption text passed in the Bundle intent
        TextView tvCaption = (TextView) findViewById(R.id.tv_caption);
        if(LOGGING) Log.i("Bagh Bakri", "Default text view font size = " + tvCaption.getTextSize());

        tvCaption.setText(captionText);

        // Get reference to the buttons
        btnRestart = (Button) findViewById(R.id.btn_restart);
        btnRestart.setText(buttonText);
        btnRestart.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LOGGING) Log.i("Bagh Bakri", "onClick: Clicked Next Level button ");
                restartGame();
                Intent returnIntent = new Intent();
                // Set the returnIntent result to OK before finishing this activity.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LOGGING) Log.i("Bagh Bakri", "onClick: Clicked Exit button ");
                exitGame();
                Intent returnIntent = new Intent();
                // Report the dialog as cancelled
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        // Each button takes half the display width in pixels, using integer division: a 1080 px
        // display gives 540 px each, and 1081 px also gives 540.
        width = getWindowManager().getDefaultDisplay().getWidth();
        btnRestart.setWidth(width/2);
        btnExit.setWidth(width/2);
    }

    /**
     * Both hooks are empty, so the result code alone tells the caller which button was pressed.
     */
    void exitGame() {

    }

    void restartGame() {

    }
}
