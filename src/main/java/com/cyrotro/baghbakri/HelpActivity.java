package com.cyrotro.baghbakri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the help text from strings.xml in a scrolling layout.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
