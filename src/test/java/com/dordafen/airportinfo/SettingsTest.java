/*
 * Checks the settings screen reached from the launcher's menu. It covers a language change that
 * restarts screens and loads German airport text, the unit switches, the rate and contact intents,
 * ad consent on an EU device, and how the launcher handles a premium purchase result. The
 * preference fragment is looked up in R.id.content2 after the main looper has idled. Preferences
 * are clicked through their screen so that their handlers run as on a tap.
 */
package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dordafen.airportcrete.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.Billing;

public class SettingsTest extends AppTestBase {

    /** The intent the launcher's settings menu item starts. */
    static Intent settingsIntent(MainActivity main) {
        // The launcher treats an item whose id is Menu.FIRST as its settings entry; the started
        // intent is returned for reuse.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        return nextStarted(main);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragment prefs(SettingsActivity settings) {
        // The fragment is attached by posted work, so idling first lets findFragmentById find it.
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content2);
    }

    static void click(PreferenceFragment prefs, String key) {
        prefs.findPreference(key).performClick(prefs.getPreferenceScreen());
        // Dialogs and intents that the click posts appear only after this idle.
        idle();
    }

    static Airport openAirport(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.airports)).getChildAt(index).performClick();
        // Starting Airport from the intent the launcher sent keeps its extras as the app set them.
        return start(Airport.class, nextStarted(main));
    }

    @Test
    public void languageChangeRestartsScreensAndShowsGermanData() throws Exception {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = launcher.get();
        SettingsActivity settings = start(SettingsActivity.class, settingsIntent(main));
        launcher.pause();

        PreferenceFragment prefs = prefs(settings);
        Preference lang = prefs.findPreference("langPref");
        // The listener is called directly with "de", as picking German in the list would do.
        lang.getOnPreferenceChangeListener().onPreferenceChange(lang, "de");
        assertEquals("de", MyApplication.prefs.getString("lang", ""));
        assertTrue(settings.isFinishing());
        // The settings screen finishes and starts itself again to show the new language.
        assertEquals(SettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        launcher.resume();
        // On resume the launcher sees the changed language and restarts itself.
        Intent restart = nextStarted(main);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // A freshly loaded launcher's first airport page gets German text from the server data.
        WebView info = openAirport(MainActivityTest.startLoaded(), 0).findViewById(R.id.infoWeb);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data
                .contains("Der Internationale Flughafen Heraklion"));
    }

    /** The same intent the launcher's menu sends, for screens that need no launcher. */
    private SettingsActivity openSettings() {
        return start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    @Test
    public void unitSwitchesToggleFahrenheitAndMiles() {
        PreferenceFragment prefs = prefs(openSettings());
        click(prefs, "temp_f");
        click(prefs, "dist_mi");
        // 17 °C is 17 × 9/5 + 32 = 62.6, shown as 63; 100 km is about 62.1 mi, shown as 62.
        assertEquals("63°F", app.formatTemperature(17));
        assertEquals("62 mi", app.formatDistance("100"));

        // Each click flips its preference, so the second pair brings back Celsius and kilometres.
        click(prefs, "temp_f");
        click(prefs, "dist_mi");
        assertEquals("17°C", app.formatTemperature(17));
        assertEquals("100 km", app.formatDistance("100"));
    }

    @Test
    public void rateAndContactStartStoreAndMail() {
        SettingsActivity settings = openSettings();
        PreferenceFragment prefs = prefs(settings);

        click(prefs, "rateAppPref");
        // The positive button of the rating dialog opens the app's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.dordafen.airportcrete", nextStarted(settings).getDataString());

        click(prefs, "contactUsPref");
        // The mail intent is wrapped in a chooser; the real one is its EXTRA_INTENT.
        Intent mail = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT); // in the chooser
        // Uri.decode lets any encoded characters in the mailto data compare as plain text.
        assertEquals("mailto:support@company.example", Uri.decode(mail.getDataString()));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("APP Package Name: com.dordafen.airportcrete"));
        assertTrue(text.contains("Model: " + Build.MODEL));
    }

    /** A device in Greece: the launcher stores it as in the EU, whatever language the app shows. */
    @Test
    @Config(qualifiers = "el-rGR")
    public void nonPersonalisedConsentSendsNpaWithAds() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        // The Greek locale makes the launcher store GDPREU as true.
        assertTrue(MyApplication.prefs.getBoolean("GDPREU", false));
        click(prefs(start(SettingsActivity.class, settingsIntent(main))), "gdprPref");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The default of 1 makes sure the 999 was actually written by the negative button.
        assertEquals(999, MyApplication.prefs.getInt("GDPR", 1));

        Airport chania = openAirport(main, 1);
        AdRequest request = ((AdView) chania.findViewById(R.id.adView)).getLastRequest();
        // The next ad request on an airport screen carries npa "1".
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    /** Settings' premium entry, its result delivered to the launcher as the framework does. */
    private static boolean buyPremium(MainActivity main) {
        Intent intent = settingsIntent(main);
        SettingsActivity settings = start(SettingsActivity.class, intent);
        click(prefs(settings), "premiumPref");
        assertTrue(settings.isFinishing());
        // The result goes back with the launching intent, as the framework does, so the launcher's
        // result handling runs.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        return MyApplication.prefs.getBoolean("removeadspurchased", false);
    }

    @Test
    public void premiumRemovesAdsOnlyWhenPaid() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        assertFalse(buyPremium(main));
        // Unpaid: the launcher shows a toast, and the board keeps four rows, the banner included.
        assertEquals(main.getString(R.string.premium_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(4, MainActivityTest.board(main).getChildCount());

        // Billing is told to answer paid; the finally block resets it so later tests see unpaid
        // again.
        Billing.answerPaidForTest(true);
        try {
            assertTrue(buyPremium(main));
        } finally {
            Billing.answerPaidForTest(false);
        }
        assertEquals(main.getString(R.string.premium_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(3, MainActivityTest.board(main).getChildCount()); // no banner row
        // Once paid, the premium entry is no longer in the settings list.
        assertNull(prefs(start(SettingsActivity.class, settingsIntent(main))).findPreference("premiumPref"));
    }
}
