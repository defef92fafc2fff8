/*
 * Wraps one Audience Network interstitial: the constructor starts the SDK, registers test devices,
 * starts the first load and attaches a listener. Callers show the ad with displayInterstitial or
 * displayExitInterstitial, and the flag each sets tells the dismissal callback whether to notify
 * the exit listener. A loaded ad is shown only if it has not been invalidated, and a new load
 * happens only when requestNewInterstitial is called.
 */
package com.cyrotro.baghbakri;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdProvider {

    private InterstitialAd interstitial;
    Context _context;
    private OnExitAdDisplayListner mExitAdListner = null;
    private boolean bExitInterstialAd = false;

    public FacebookAdProvider(Context context, OnExitAdDisplayListner onExitAdListner) {

        _context = context;
        mExitAdListner = onExitAdListner;

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(_context);

        interstitial = new InterstitialAd(_context, "YOUR_FACEBOOK_PLACEMENT_ID");

        List<String> testDevices = new ArrayList<>();
        testDevices.add("94bc9cab-c484-4d91-8333-426ff2e2d236");
        testDevices.add("481736c2-4b4b-43db-b129-4d4ab341ca5a");
        testDevices.add("3068bc79-0249-4c48-b66d-9f71fb9ba27b");
        testDevices.add("af087c50-e50c-43f5-bc17-540e49a5ea49");
        // Ads requested on the listed devices are served as test ads.
        AdSettings.addTestDevices(testDevices);

        // The load starts before the listener is attached by the next statement.
        requestNewInterstitial();

        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if(bExitInterstialAd) {
                    if(mExitAdListner != null) {
                        mExitAdListner.OnExitAdDisplayed();
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged callback
            }
        });


    }

    public void requestNewInterstitial() {

        if (interstitial == null) {
            return;
        }

        interstitial.loadAd();
    }

    /**
     * Returns false without showing anything when the ad is missing, still loading or invalidated,
     * and the exit flag is cleared in every case.
     */
    public boolean displayInterstitial() {

        bExitInterstialAd = false;
        if (interstitial != null && interstitial.isAdLoaded()) {
            // Check if ad is already expired or invalidated, and do not show ad if that is the case.
            if (interstitial.isAdInvalidated()) {
                return false;
            } else {
                interstitial.show();
                return true;
            }
        }
        else {
            return false;
        }
    }

    public boolean displayExitInterstitial() {

        // Set before the checks, so it stays true when false is returned and no dismissal callback
        // follows.
        bExitInterstialAd = true;
        if (interstitial != null && interstitial.isAdLoaded()) {
            // Check if ad is already expired or invalidated, and do not show ad if that is the case.
            if (interstitial.isAdInvalidated()) {
                return false;
            } else {
                interstitial.show();
                return true;
            }
        }
        else {
            return false;
        }
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }

    /**
     * Destroys this provider's interstitial.
     */
    public void exitAdProvider() {
        // The field still refers to the destroyed ad afterwards, so the provider should not be
        // used again once this runs.
        interstitial.destroy();
        System.gc();
    }

}
