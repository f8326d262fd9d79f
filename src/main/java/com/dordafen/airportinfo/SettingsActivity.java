/*
 * Hosts a preference fragment for language, temperature and distance units, rating, feedback
 * email, consent and the premium offer. The fragment is a static nested class, so onCreate stores
 * the activity, application, root view and fragment manager in static fields before committing it,
 * and the listeners read them from there. Both the premium entry and the Up button finish with
 * RESULT_OK; only the premium path adds a "result" extra, so the caller can tell them apart.
 */
package com.dordafen.airportinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.airportcrete.R;
import com.google.android.material.appbar.AppBarLayout;

public class SettingsActivity extends BaseLocaleActivity {

    /**
     * Set in onCreate and shared with SettingsFragment; they refer to the most recently created
     * SettingsActivity.
     */
    static Context activityContext;
    private static Context activity;
    static MyApplication app;
    static View rootView;
    private static FragmentManager fragmentManager;

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each findPreference below expects its key to exist in pref_settings, since the
            // result is used directly.
            addPreferencesFromResource(R.xml.pref_settings);

            ListPreference lp = (ListPreference)findPreference("langPref");
            lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    MyApplication app = (MyApplication) getActivity().getApplicationContext();
                    app.setLanguage(newValue.toString());
                    ((SettingsActivity)getActivity()).onResume();
                    return true;
                }
            });

            SwitchPreference sp = (SwitchPreference)findPreference("temp_f");
            sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean value = (Boolean)newValue;
                    MyApplication app = (MyApplication) getActivity().getApplicationContext();
                    // The value is also written and committed through the application's editor;
                    // returning true lets the switch store its own state too.
                    app.prefsEditor.putBoolean("temp_f", value);
                    app.prefsEditor.commit();
                    return true;
                }
            });

            SwitchPreference sp2 = (SwitchPreference)findPreference("dist_mi");
            sp2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean value = (Boolean)newValue;
                    MyApplication app = (MyApplication) getActivity().getApplicationContext();
                    // Same pattern as temp_f, under the dist_mi key.
                    app.prefsEditor.putBoolean("dist_mi", value);
                    app.prefsEditor.commit();
                    return true;
                }
            });

            Preference rateApp = findPreference("rateAppPref");
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the static activity and fragment manager captured in onCreate.
                    RateAppHelper.showRateDialog(activity, fragmentManager);
                    return true;
                }
            });

            Preference contactUs = findPreference("contactUsPref");
            contactUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Device details go below blank lines and a marker line, leaving the top of
                    // the body free for the user's text.
                    String deviceInfo = getDeviceInfo(getActivity());

                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n*** DO NOT DELETE ***\n\n" + deviceInfo);
                    startActivity(Intent.createChooser(intent, "Send email..."));

                    return true;
                }
            });

            Preference gdprPref = findPreference("gdprPref");
            gdprPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Consent is requested and then the popup shown, both with the context and
                    // root view kept in the static fields.
                    app.requestConsent(activityContext, true, rootView);
                    app.showGdprPopup(activityContext, true, rootView);
                    return true;
                }
            });
            // GDPREU defaults to true, so the entry stays unless the flag was stored as false.
            if (!app.prefs.getBoolean("GDPREU", true)) {
                getPreferenceScreen().removePreference(gdprPref);
            }

            Preference premiumPref = findPreference("premiumPref");
            premiumPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent();
                    intent.putExtra("result", "premium");
                    // The result extra tells the activity that opened settings to act on the
                    // premium request.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                    return true;
                }
            });
            // A missing removeadspurchased key counts as not purchased, keeping the entry.
            if (app.prefs.getBoolean("removeadspurchased", false)) {
                getPreferenceScreen().removePreference(premiumPref);
            }
        }
    }

    /**
     * Builds a plain-text report: package name and version when the lookup succeeds, then OS level
     * and release, device, model, product, manufacturer and the default display's width and
     * height. Each entry starts on a new line, for example "\n Model: X (Y)".
     */
    public static String getDeviceInfo(Activity activity) {
        String rv = "";

        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            rv += "\n APP Package Name: "  + activity.getPackageName();
            rv += "\n APP Version Name: "  + pInfo.versionName;
            rv += "\n APP Version Code: "  + pInfo.versionCode;
            rv += "\n";
        } catch (PackageManager.NameNotFoundException e) { }

        rv = rv + "\n OS API Level: " + android.os.Build.VERSION.SDK;
        rv += " (" + android.os.Build.VERSION.RELEASE + ")";
        rv += "\n Device: " + android.os.Build.DEVICE;
        rv += "\n Model: " + android.os.Build.MODEL;
        rv += " (" + android.os.Build.PRODUCT + ")";
        rv += "\n Manufacturer: " + android.os.Build.MANUFACTURER;
        rv += "\n screenWidth: " + activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        rv += "\n screenHeigth: " + activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();

        return rv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rootView = findViewById(R.id.root_view);
        activityContext = this;
        app = (MyApplication) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Scroll flags of 0 keep the toolbar fixed instead of scrolling with the content.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String header = getResources().getString(R.string.action_settings);
        setTitle(header);

        // The static fields are set before the fragment is committed, since
        // SettingsFragment.onCreate reads app.prefs.
        activity = this;
        FragmentTransaction ft;

        fragmentManager = getFragmentManager();
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content2, new SettingsFragment());
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getDelegate().onPostCreate(savedInstanceState);
    }
}
