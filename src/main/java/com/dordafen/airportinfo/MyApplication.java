package com.dordafen.airportinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;

import com.dordafen.airportcrete.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import standins.Consent;
import standins.Push;

/**
 * The manifest's application: the shared preferences, the data loaded from the data server, the
 * user's unit and language settings and the ad consent.
 */
public class MyApplication extends Application {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Filled by the launcher from the data feed: the airports' data, the promos and their texts.
     */
    public static JSONObject airportsData;
    public static JSONArray adverts;
    public static JSONObject advertTexts;
    public static JSONObject config = new JSONObject();
    public static Set<String> favorites;

    public static String language = "en_GB";
    public static String appCode = "airportcrete";

    private static MyApplication instance;
    AppOpenManager appOpenManager;

    public static boolean use24HourFormat() {
        return DateFormat.is24HourFormat(instance);
    }

    public static String dataServer() {
        return prefs.getString("data_server", "https://flightdata.example");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        favorites = new HashSet<String>(prefs.getStringSet("favs", new HashSet<String>()));

        AssetRequestHandler assetRequestHandler = new AssetRequestHandler();
        assetRequestHandler.context = this;
        Picasso.setSingletonInstance(new Picasso.Builder(this).addRequestHandler(assetRequestHandler).build());

        appOpenManager = new AppOpenManager(this);

        if (prefs.getString("token", "").length() == 0) {
            prefsEditor.putString("token", Push.token(this));
            prefsEditor.commit();
        }
    }

    public String getLocalizedString(JSONObject json, String key) {
        return JSONLocale.getLocalized(json, key);
    }

    public String formatTemperature(int celsius) {
        if (prefs.getBoolean("temp_f", false)) {
            return Math.round(celsius * 9 / 5.0 + 32) + "°F";
        }
        return celsius + "°C";
    }

    public String formatDistance(String km) {
        return JSONLocale.formatRange(km);
    }

    public void setLanguage(String code) {
        prefsEditor.putString("lang", code);
        prefsEditor.commit();
    }

    /**
     * Asks the consent service whether the user is in the EU and stores the answer in "GDPREU";
     * without force an earlier answer is kept.
     */
    public void requestConsent(Context context, boolean force, View rootView) {
        if (!force && prefs.contains("GDPREU")) {
            return;
        }
        prefsEditor.putBoolean("GDPREU", Consent.isInEu(context));
        prefsEditor.commit();
    }

    public void showGdprPopup(Context context, boolean force, View rootView) {
        maybeShowGdpr(context, force, rootView);
    }

    /**
     * Offers personalised (GDPR 1) or non-personalised (GDPR 999) ads when forced, or when the
     * user is in the EU and has not answered yet. Returns whether the dialog was shown.
     */
    public boolean maybeShowGdpr(Context context, boolean force, View rootView) {
        if (!force && (!prefs.getBoolean("GDPREU", false) || prefs.contains("GDPR"))) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_text)
                .setPositiveButton(R.string.gdpr_personalised, (dialog, which) -> storeGdpr(1))
                .setNegativeButton(R.string.gdpr_non_personalised, (dialog, which) -> storeGdpr(999))
                .show();
        return true;
    }

    private void storeGdpr(int value) {
        prefsEditor.putInt("GDPR", value);
        prefsEditor.commit();
    }

    public void showInterstitial(final Activity activity) {
        if (prefs.getBoolean("removeadspurchased", false)) {
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        if (prefs.getInt("GDPR", 1) == 999) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        InterstitialAd.load(activity, getString(R.string.INTERSTITIAL_AD_UNIT_ID), builder.build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }
}
