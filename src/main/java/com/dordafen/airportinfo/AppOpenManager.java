/*
 * Loads and shows an app open ad each time the whole app comes to the foreground, unless the
 * "removeadspurchased" preference is true. The constructor registers for per-activity callbacks,
 * which keep currentActivity pointing at the latest started or resumed activity. It also registers
 * for process lifecycle events, whose ON_START calls showAd. showAd either shows the cached ad on
 * currentActivity or, when none is fresh or one is already on screen, starts loadAd so a later
 * foreground can use it. Dismissing a shown ad clears it and preloads the next.
 */
package com.dordafen.airportinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dordafen.airportcrete.R;
import com.google.ads.mediation.admob.AdMobAdapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so this flag is shared by every instance; it is set when the ad appears and cleared
     * on dismissal.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    private String adUnitId;
    /**
     * Milliseconds timestamp of the last successful load; zero until one succeeds.
     */
    private long loadTime = 0;
    private Activity currentActivity;
    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Exceptions from showing are printed instead of escaping the lifecycle callback.
        try {
            showAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final MyApplication application;

    private AdRequest createAdRequest(){
        AdRequest.Builder builder;
        // A missing value defaults to 1 and yields a plain request; only a stored 999 adds an
        // AdMob network extras bundle with npa set to "1".
        if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
            builder = new AdRequest.Builder();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder =  new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private boolean isLoadTimeValid(long numHours) {
        // Example: with numHours 4 the limit is 14,400,000 ms, so an ad loaded five hours ago
        // (18,000,000 ms) is stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {
        if (MyApplication.prefs.getBoolean("removeadspurchased", false) == true) return;
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }
        Log.d("AppOpenManager", "fetchAd");
        // A failed load only logs and leaves appOpenAd unchanged; the next showAd or loadAd call
        // tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AppOpenManager", "onAppOpenAdFailedToLoad: " + loadAdError.toString());
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        Log.d("AppOpenManager", "onAppOpenAdLoaded");
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenManager.this.adUnitId = application.getResources().getString(R.string.STARTUP_AD_UNIT_ID);
        AppOpenAd.load(
                this.application, adUnitId, request, 1, loadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts only while it exists and was loaded under four hours ago, so a stale ad
        // lets loadAd fetch a new one.
        return appOpenAd != null && isLoadTimeValid(4);
    }

    public void showAd() {
        if (MyApplication.prefs.getBoolean("removeadspurchased", false))
            return;
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }
        Log.d("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AppOpenManager.this.appOpenAd = null;
                        isShowingAd = false;
                        // Preloads the next ad right after dismissal.
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shown on whichever activity was most recently started or resumed.
        appOpenAd.show(currentActivity);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, whether or not it was the current one.
        currentActivity = null;
    }
}
