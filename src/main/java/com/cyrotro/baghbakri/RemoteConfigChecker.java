/*
 * Wraps Firebase Remote Config for update prompts, ad settings and room counts. The constructor
 * initializes Firebase and registers defaults for all eight keys. checkForUpdates fetches,
 * activates, and copies five values into String fields; it can also compare the installed version
 * with the remote one and offer a store update, and then it notifies the listener. The int getters
 * parse those fields, so they return the field initializers (0, 0, 1, 3, 45) until a fetch
 * succeeds. Callers should read the getters after OnUpdateRemoteConfigParams fires.
 */
package com.cyrotro.baghbakri;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

// Firebase remote config checker
public class RemoteConfigChecker {

    // remote field names..
    public static final String KEY_UPDATE_REQUIRED = "baghbakri_update_required";
    public static final String KEY_CURRENT_VERSION = "baghbakri_latest_version";
    public static final String KEY_UPDATE_URL = "baghbakri_url";
    public static final String KEY_AD_PROVIDER_MODE = "baghbakri_ad_provider_mode";
    public static final String KEY_INTERMEDIATE_AD_PROVIDER_MODE = "baghbakri_intermediate_ad_provider_mode";
    public static final String KEY_NATIVE_AD_REFRESH_INTERVAL = "native_ad_refresh_interval";
    public static final String KEY_NUM_GAME_ROOMS = "baghbakri_num_game_rooms";
    public static final String KEY_NUM_NATIVE_ADS = "num_native_ads";

    private String PLAYSTORE_APP_URL = "https://play.google.com/store/apps/details?id=com.cyrotro.baghbakri";
    private String PLAYSTORE_APP_VERSION = "3.0";
    /**
     * Kept as the string "0" so that the Integer.valueOf getters can parse it, just like the
     * values that come from the remote side.
     */
    private String AD_PROVIDER_MODE = String.valueOf(0); // default ad provider mode..
    private String adProviderMode = AD_PROVIDER_MODE;
    private String numNativeAds = "3";
    private String nativeAdRefreshInterval = "45";
    private String intermediateAdProviderMode = AD_PROVIDER_MODE;
    private String numGameRooms = "1";
    Context _context;
    private OnUpdateRemoteConfigParamsListner mOnUpdateRemoteConfigParamsListner = null;

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    // constructor which sets up required remote config fields..
    public RemoteConfigChecker(Context context, OnUpdateRemoteConfigParamsListner listner) {
        this._context = context;
        mOnUpdateRemoteConfigParamsListner = listner;

        // set required fields by default before fetching..
        FirebaseApp.initializeApp(this._context);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaultParam = new HashMap<>();
        defaultParam.put(KEY_UPDATE_REQUIRED, false);
        // Defaulting the latest version to the installed version makes the two equal when the
        // remote side sets nothing, so no update dialog appears.
        defaultParam.put(KEY_CURRENT_VERSION, getAppVersion(this._context));
        defaultParam.put(KEY_UPDATE_URL, PLAYSTORE_APP_URL);
        defaultParam.put(KEY_AD_PROVIDER_MODE, AD_PROVIDER_MODE);
        defaultParam.put(KEY_INTERMEDIATE_AD_PROVIDER_MODE, AD_PROVIDER_MODE);
        defaultParam.put(KEY_NUM_GAME_ROOMS, "1");
        defaultParam.put(KEY_NUM_NATIVE_ADS, "3");
        defaultParam.put(KEY_NATIVE_AD_REFRESH_INTERVAL, "45");
        mFirebaseRemoteConfig.setDefaults(defaultParam);
    }

    // fetch the remote config params...
    public void checkForUpdates(boolean bCheckForAppVersion) {
        if(mFirebaseRemoteConfig == null) {
            return;
        }
        // A fetch within 60 seconds of the last successful one is served from the cache instead of
        // the network.
        long cacheExpiration = 60; // cache expiration in seconds
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>(){
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values only become visible to getString after activation; without
                    // this call the reads below would return the previous values or the defaults.
                    mFirebaseRemoteConfig.activateFetched();
                    String latestAppVersion = mFirebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
                    String appVersion = getAppVersion(_context);
                    String updateUrl = mFirebaseRemoteConfig.getString(KEY_UPDATE_URL);
                    adProviderMode = mFirebaseRemoteConfig.getString(KEY_AD_PROVIDER_MODE);
                    intermediateAdProviderMode = mFirebaseRemoteConfig.getString(KEY_INTERMEDIATE_AD_PROVIDER_MODE);
                    numGameRooms = mFirebaseRemoteConfig.getString(KEY_NUM_GAME_ROOMS);
                    numNativeAds = mFirebaseRemoteConfig.getString(KEY_NUM_NATIVE_ADS);
                    nativeAdRefreshInterval = mFirebaseRemoteConfig.getString(KEY_NATIVE_AD_REFRESH_INTERVAL);
                    // The check is plain string equality, not ordering: an installed "3.1" against
                    // a remote "3.0" still shows the dialog.
                    if(bCheckForAppVersion) {
                        // Check if the current app version is latest or not
                        if (!TextUtils.equals(appVersion, latestAppVersion)) {
                            // new app version is available..
                            showAppUpdateDialog(updateUrl);
                        }
                    }
                    // Update has been received..tell the client to update the remote config params...
                    if(mOnUpdateRemoteConfigParamsListner != null) {
                        // The listener is reached only on success; a failed fetch leaves every
                        // field unchanged and sends no notification.
                        mOnUpdateRemoteConfigParamsListner.OnUpdateRemoteConfigParams();
                    }
                }
            }
        });
    }

    private void showAppUpdateDialog(final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.RegularDialog);
        builder.setMessage(_context.getResources().getString(R.string.rcfg_dialog_message)).setTitle(_context.getResources().getString(R.string.rcfg_dialog_title));
        builder.setPositiveButton(_context.getResources().getString(R.string.rcfg_dialog_ok), new DialogInterface.OnClickListener() {
            // open the store page for the update
            @Override
            public void onClick(DialogInterface dialog, int id) {
                redirectStore(updateUrl);
            }
        });

        // The handler is empty, so the negative button just dismisses the dialog.
        builder.setNegativeButton(_context.getResources().getString(R.string.rcfg_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is not
        // an Activity, which _context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    /**
     * Strips letters and hyphens from versionName, so "3.0-beta" becomes "3.0"; returns an empty
     * string if the package cannot be found.
     */
    private String getAppVersion(Context context) {
        String result = "";
        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    // -- get methods.. --
    public int getAdProviderMode() {
        // Integer.valueOf throws NumberFormatException if the remote value is not a plain integer;
        // the same holds for every getter below.
        return Integer.valueOf(adProviderMode);
    }

    public int getIntermediateAdProviderMode() {
        return Integer.valueOf(intermediateAdProviderMode);
    }

    public int getNumGameRooms() {
        return Integer.valueOf(numGameRooms);
    }

    public int getNumNativeAds() { return Integer.valueOf(numNativeAds); }

    public int getNativeAdRefreshInterval() { return Integer.valueOf(nativeAdRefreshInterval); }

    /**
     * Without an executor, Task completion listeners run on the main thread, so this callback can
     * safely touch the UI.
     */
    public interface OnUpdateRemoteConfigParamsListner {
        public abstract void OnUpdateRemoteConfigParams();
    }
}
