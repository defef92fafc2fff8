/*
 * Displays a thank-you message and then closes itself after one second. The Handler is created in
 * onCreate, which ties it to the main thread's looper, and finish() runs there after the 1000 ms
 * delay.
 */
package com.cyrotro.baghbakri;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.thank_you_layout);
        TextView ty = (TextView) findViewById(R.id.thank_you);
        ty.setText(getResources().getString(R.string.thankyou_message));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
