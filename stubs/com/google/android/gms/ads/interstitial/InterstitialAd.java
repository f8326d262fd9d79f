// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): every load succeeds, show only counts, shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /** The last request the app loaded with and how many shows it asked for; tests reset them. */
    public static AdRequest lastRequest;
    public static int shows;

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        shows++;
    }
}
