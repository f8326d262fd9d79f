package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dordafen.airportcrete.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AppTestBase {

    /** ProcessLifecycleOwner outlives each test's application: back to "stopped, no activities". */
    @After
    public void stopProcessLifecycle() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
    }

    /** The host's part: the provider that hooks ProcessLifecycleOwner to the activities. */
    private void attachProcessLifecycle() throws Exception {
        stopProcessLifecycle();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppOpenAd.loads = AppOpenAd.shows = 0;
        InterstitialAd.lastRequest = null;
    }

    /** Taps the board row showing that flight number and opens the started Flight. */
    static Flight openFlight(MainActivity main, String number) {
        MainActivityTest.row(main, number).performClick();
        Flight flight = start(Flight.class, nextStarted(main));
        SettingsTest.idle();
        return flight;
    }

    @Test
    public void airportShowsPromoOrRequestsBanner() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        Airport her = SettingsTest.openAirport(main, 0);
        View promo = her.findViewById(R.id.reklam);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Heraklion City Guide", ((TextView) her.findViewById(R.id.reklam_city)).getText().toString());
        assertEquals(View.GONE, her.findViewById(R.id.greklam).getVisibility());
        promo.performClick();
        assertEquals("market://details?id=com.example.heraklionguide", nextStarted(her).getDataString());

        Airport chania = SettingsTest.openAirport(main, 1);
        assertEquals(View.GONE, chania.findViewById(R.id.reklam).getVisibility());
        AdRequest request = ((AdView) chania.findViewById(R.id.adView)).getLastRequest();
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class)); // requested, personalised
    }

    @Test
    public void flightShowsConfigBannerAndInterstitial() throws Exception {
        InterstitialAd.shows = 0;
        Flight flight = openFlight(MainActivityTest.startLoaded(), "FR 1234");
        assertEquals(1, InterstitialAd.shows);
        assertEquals(View.VISIBLE, flight.findViewById(R.id.banner).getVisibility());
        flight.findViewById(R.id.bannerButton).performClick();
        assertEquals("market://details?id=com.example.chaniaguide", nextStarted(flight).getDataString());
    }

    @Test
    public void appOpenAdLoadsThenShowsOnNextStart() throws Exception {
        attachProcessLifecycle();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        SettingsTest.idle();
        assertEquals(1, AppOpenAd.loads);
        assertEquals(0, AppOpenAd.shows);

        launcher.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        launcher.restart().resume();
        assertEquals(1, AppOpenAd.shows);
    }

    @Test
    public void purchasedRemovalSkipsEveryAd() throws Exception {
        MyApplication.prefsEditor.putBoolean("removeadspurchased", true).commit();
        attachProcessLifecycle();
        MainActivity main = MainActivityTest.startLoaded();
        assertEquals(0, AppOpenAd.loads);
        // three departures, no banner row
        assertEquals(3, MainActivityTest.board(main).getChildCount());

        Flight flight = openFlight(main, "FR 1234");
        assertNull(InterstitialAd.lastRequest);
        assertEquals(View.GONE, flight.findViewById(R.id.banner).getVisibility());

        Airport her = SettingsTest.openAirport(main, 0);
        assertEquals(View.GONE, her.findViewById(R.id.greklam).getVisibility());
    }
}
