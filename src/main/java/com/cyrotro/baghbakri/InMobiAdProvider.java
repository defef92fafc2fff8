/*
 * Wraps one interstitial ad from the InMobi SDK: the constructor initializes the SDK, creates the
 * ad with a listener and starts loading it at once. Callers then show it either as an ordinary
 * interstitial or as an exit interstitial. The two differ only in the bExitInterstialAd flag,
 * which the dismiss callback reads to decide whether to notify the OnExitAdDisplayListner passed
 * in. The listener callbacks and the show methods share that flag and bCanShowInterstitial.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdProvider
{
    private Activity _activity ;
    private Context _context ;
    /**
     * Set true only by onAdLoadSucceeded, and cleared when a load or display fails or an ad is
     * displayed.
     */
    boolean bCanShowInterstitial = false ;
    private OnExitAdDisplayListner mExitAdListner = null ;

    // Exit Ad stuffs
    private boolean bExitInterstialAd = false ;

    public InMobiAdProvider(Context context, Activity activity, OnExitAdDisplayListner listner)
    {
        _context = context ;
        _activity = activity ;
        JSONObject obj = new JSONObject();
        try {
            obj.put("gdpr","0");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID", null);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                // interstitialAd is ready to be shown on onAdLoadSucceeded.
                bCanShowInterstitial = true;
            }
            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            }
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                bCanShowInterstitial = false;
            }
            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                 bCanShowInterstitial = false;
            }
            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                // Only a dismissal that follows displayExitInterstitial reaches the exit listener,
                // because displayInterstitial clears the flag first.
                if(bExitInterstialAd == true && mExitAdListner != null) {
                    mExitAdListner.OnExitAdDisplayed();
                }
            }
            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                bCanShowInterstitial = false;
            }
            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            }
            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            }
        };
        interstitialAd = new InMobiInterstitial(context, 1573484489884L, interstitialAdEventListener);
        requestNewInterstitial();

        // Add Exit Listner
        mExitAdListner = listner ;

    }

    InMobiInterstitial interstitialAd;
    public void requestNewInterstitial() {

        interstitialAd.load();
    }
    /**
     * Returns false without showing anything when no ad is ready, so the caller carries on without
     * an ad.
     */
    public boolean displayInterstitial() {

        bExitInterstialAd = false ;
        if (interstitialAd.isReady()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    public boolean displayExitInterstitial() {

        // The flag is set even when no ad is ready; a false return means onAdDismissed will not
        // run for this call, so the exit listener is not notified.
        bExitInterstialAd = true ;
        if (interstitialAd.isReady()) {
            interstitialAd.show();
            return true;
        }

        return false ;
    }

    public interface OnExitAdDisplayListner
    {
        void OnExitAdDisplayed() ;
    }
}
