/*
 * Shows a prompt to rate or share the app, and remembers whether the user asked not to see it
 * again. Each of the three buttons closes the screen: rating and sharing report RESULT_OK to the
 * launching activity, and "no thanks" reports RESULT_CANCELED. The checkbox only updates the
 * public static flag bDontShowRateDialog. onCreate loads that flag from a private
 * shared-preferences file, and onDestroy writes it back, so the stored value is whatever the flag
 * held when the screen was torn down.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class RateActivity extends Activity {
    Button      btnNoThanks;
    Button      btnShare;
    Button      btnRate;
    int         width;
    public static String PERSIST_STR_KEY_DONT_SHOW_RATE_DIALOG = "DontShowRateDialog";
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;
    public static Boolean bDontShowRateDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        TextView tvRateCaption = (TextView) findViewById(R.id.tv_rate_caption);
        btnRate = (Button) findViewById(R.id.btn_rate);
        // Tries to open the store page first, then finishes with RESULT_OK whether or not a store
        // app was found.
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateTheApp();
                Intent intent = new Intent();
                RateActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() runs as soon as the chooser is started, without waiting for the user to
                // pick a share target.
                startActivity(Intent.createChooser(prepareShareIntent(), "Share the app"));
                Intent intent = new Intent();
                RateActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnNoThanks = (Button) findViewById(R.id.btn_no_thanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                RateActivity.this.setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Each button is set to half the display width in pixels; a 1080 px wide display gives 540
        // px buttons.
        width = getWindowManager().getDefaultDisplay().getWidth();
        btnRate.setWidth(width / 2);
        btnShare.setWidth(width / 2);
        btnNoThanks.setWidth(width / 2);

        CheckBox chkbox = (CheckBox) this.findViewById(R.id.checkbox);
        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes only the static field; nothing is saved until onDestroy commits it.
                bDontShowRateDialog = isChecked;

            }
        });
        chkbox.setText(R.string.dont_show_dialog_message);
        // The flag is stored in this app-wide preferences file.
        pref = getApplicationContext().getSharedPreferences("Bagh_Bakri_Shared_Pref", MODE_PRIVATE);
        // The editor is kept in a field so that onDestroy can write the flag without reopening the
        // preferences.
        editor = pref.edit();
        // Falls back to false when the key has never been stored, so the prompt is allowed until
        // the user opts out.
        bDontShowRateDialog = pref.getBoolean(PERSIST_STR_KEY_DONT_SHOW_RATE_DIALOG, false);
    }

    void rateTheApp() {
        // The market scheme is handled by an installed store app; if none can take it, the catch
        // below swallows the ActivityNotFoundException.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.cyrotro.baghbakri"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app is installed; the screen just closes.
        }
    }

    private Intent prepareShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Marks the share target so it is cleared from the task when the task is reset, rather
        // than staying on top of this app.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share this app...");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Please try this app - https://play.google.com/store/apps/details?id=com.cyrotro.baghbakri");
        return shareIntent;
    }

    /**
     * Divides the screen width in pixels by 32 and converts the result to scaled pixels; for
     * example, 1080 px with scaledDensity 3 gives 33.75 / 3, which truncates to 11.
     */
    public int getFontSize(Activity context){
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int)((context.getResources().getDisplayMetrics().widthPixels / 32.0f) / metrics.scaledDensity);
    }

    @Override
    public void onDestroy(){
        // commit() writes synchronously, so the flag is on disk before the activity finishes being
        // destroyed.
        editor.putBoolean(PERSIST_STR_KEY_DONT_SHOW_RATE_DIALOG, bDontShowRateDialog);
        editor.commit();
        super.onDestroy();
    }
}
