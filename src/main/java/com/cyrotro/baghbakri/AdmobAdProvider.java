/*
 * Wraps Google Mobile Ads for one activity: the constructor starts the SDK, asks the consent
 * service for the user's status, loads an optional banner and loads a single interstitial. Consent
 * results land in two static flags, and every later ad request reads them to set the "npa" extra,
 * so a status that arrives after a request only affects the next one. Callers show ads through
 * displayInterstitial or displayExitInterstitial, and the flag each sets tells the close callback
 * whether to preload the next interstitial or to notify the exit listener. An UNKNOWN status in
 * the EEA opens the consent form, whose result rewrites the same flags.
 */
package com.cyrotro.baghbakri;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

public class AdmobAdProvider {

    private InterstitialAd interstitial;
    private Context _context;
    private Activity _activity;
    private ConsentForm consentForm;
    private OnExitAdDisplayListner mExitAdListner = null;
    /**
     * Set by the two display methods and read in onAdClosed; true means the ad now showing was
     * asked for as the exit ad.
     */
    private boolean bExitInterstialAd = false;

    /**
     * Static, so it is shared by every instance for the life of the process; it is set true only
     * when the consent service reports an EEA or unknown location, and nothing here resets it.
     */
    public static boolean isEuRegion = false;
    /**
     * Static flag behind the "npa" extra, where true asks for non-personalized ads; it starts
     * false, so requests built before any consent result ask for personalized ads.
     */
    public static boolean isNonPersonalizedAd = false;

    public AdmobAdProvider(Context context, Activity activity, int resourceId_AdViewId,
                           OnExitAdDisplayListner onExitAdListner) {
        _context = context;
        _activity = activity;
        mExitAdListner = onExitAdListner;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(_activity.getApplicationContext(), "YOUR_ADMOB_APP_ID");

        // checking consent
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"YOUR_ADMOB_PUBLISHER_ID"};
        consentInformation.addTestDevice("5AC251DEAA1E1DF1C640BA65F0AAD717");
        // Forces the consent service to treat the device as inside the EEA, so the EEA branches
        // below run on test devices.
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        // The listener is called once the consent request completes; the ad requests built below
        // do not wait for it and use the flags as they stand.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(ConsentInformation.getInstance(_context).isRequestLocationInEeaOrUnknown()) {
                    isEuRegion = true;
                    // Inside the EEA, PERSONALIZED and NON_PERSONALIZED set the flag directly,
                    // while UNKNOWN leaves it unchanged and asks the user through
                    // presentConsentForm.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            isNonPersonalizedAd = false;
                            break;
                        case NON_PERSONALIZED:
                            isNonPersonalizedAd = true;
                            break;
                        case UNKNOWN:
                            presentConsentForm();
                            break;
                    }
                } else {
                    // Outside the EEA personalized ads are requested, and isEuRegion keeps
                    // whatever value it already had.
                    isNonPersonalizedAd = false;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                if(ConsentInformation.getInstance(_context).isRequestLocationInEeaOrUnknown()) {
                    // With no consent status available, an EEA or unknown location falls back to
                    // non-personalized ads.
                    isNonPersonalizedAd = true;
                } else {
                    isNonPersonalizedAd = false;
                }
            }
        });

        // Construct banner AdView and Interstitial ad
        if (resourceId_AdViewId != 0) {
            // The cast has no null check, so the id must name an AdView in the activity's current
            // layout.
            AdView mAdView = (AdView) _activity.findViewById(resourceId_AdViewId);

            Bundle extras = new Bundle();
            // npa "1" asks AdMob for non-personalized ads and "0" for personalized ones; for
            // example, after a NON_PERSONALIZED reply the bundle holds npa=1.
            if (isNonPersonalizedAd) {
                extras.putString("npa", "1");
            } else {
                extras.putString("npa", "0");
            }

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5AC251DEAA1E1DF1C640BA65F0AAD717")
                    .build();
            mAdView.loadAd(adRequest);
        }

        interstitial = new InterstitialAd(_context);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        requestNewInterstitial();


        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

                // A regular ad is reloaded at once because a shown interstitial cannot be shown
                // again; after the exit ad only the listener is told, so the caller can close
                // without a fresh request.
                if(bExitInterstialAd == false) {
                    // issue new add request when interstitial ad get closed by user
                    requestNewInterstitial();
                }
                else {
                    if(mExitAdListner != null) {
                        mExitAdListner.OnExitAdDisplayed();
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the current static flag, so each reload picks up any consent change
     * made since the previous load.
     */
    public void requestNewInterstitial() {

        Bundle extras = new Bundle();
        if(isNonPersonalizedAd) {
            extras.putString("npa", "1");
        }
        else {
            extras.putString("npa", "0");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Clears the exit flag even when nothing is shown, and returns false if no ad has finished
     * loading so the caller can go on without waiting.
     */
    public boolean displayInterstitial() {

        bExitInterstialAd = false;
        if (interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Marks the next close as the exit case before showing; when this returns false no close event
     * follows, so the caller has to handle the exit itself.
     */
    public boolean displayExitInterstitial() {

        bExitInterstialAd = true;
        if (interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        else {
            return false;
        }
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }

    /**
     * Builds the consent form with a privacy link and both ad options; a malformed URL leaves the
     * link null when it is passed to the builder.
     */
    public void presentConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.gamestudio.example/odia_notepad_privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The field is assigned before load() is called, so onConsentFormLoaded can reach it to
        // show the form.
        consentForm = new ConsentForm.Builder(_context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if(ConsentInformation.getInstance(_context).isRequestLocationInEeaOrUnknown()) {
                            // Unlike the status reply above, UNKNOWN here falls back to
                            // non-personalized ads.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    isNonPersonalizedAd = false;
                                    break;
                                case NON_PERSONALIZED:
                                    isNonPersonalizedAd = true;
                                    break;
                                case UNKNOWN:
                                    isNonPersonalizedAd = true;
                                    break;
                            }
                        } else {
                            isNonPersonalizedAd = false;
                        }
                    }

                    // Any form error, inside or outside the EEA, switches to non-personalized ads.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        isNonPersonalizedAd = true;
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
    /**
     * Only asks the runtime for a garbage collection, which it may ignore; the ad objects stay
     * referenced by this instance.
     */
    public void exitAdProvider() {

        System.gc();
    }
}
