/*
 * Opens the flight detail screen on records from the sample data and checks what it shows. It
 * covers the fixed details taken from the intent, the aircraft type and weather fetched from the
 * test server, status texts and icons, tracking a flight, and the screen's behaviour when the
 * server cannot be reached. Flights are opened the way the board opens them: the whole flight JSON
 * goes in a string extra, and "arrivals" is "1" or "0". Shown times follow the system 12/24-hour
 * setting, so tests that compare times set it first with clock().
 */
package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.airportcrete.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FlightTest extends AppTestBase {

    /** The intent FlightListAdapter's row click sends. */
    static Flight open(String id, boolean arrivals) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Flight.class);
        // The whole record travels as a string, so the details asserted below come from the extra,
        // not from the server.
        intent.putExtra("flight", flight(id).toString());
        intent.putExtra("arrivals", arrivals ? "1" : "0");
        return start(Flight.class, intent);
    }

    static String text(Flight f, int id) {
        return ((TextView) f.findViewById(id)).getText().toString();
    }

    void clock(String hours) {
        // Writes the system TIME_12_24 setting; "24" gives times like "10:05", while "12" gives
        // times like "11:30 AM".
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, hours);
    }

    @Test
    public void detailsThenAircraftAndWeatherFromServer() throws Exception {
        clock("24");
        Flight f = open("f1", false);
        assertEquals("A3 7301", f.getTitle().toString());
        assertEquals("Scheduled", text(f, R.id.statusText));
        // A scheduled flight shows no status icon.
        assertNull(((ImageView) f.findViewById(R.id.statusImg)).getDrawable());
        assertEquals("Heraklion (HER)", text(f, R.id.airportFrom));
        assertEquals("Athens (ATH)", text(f, R.id.airportTo));
        assertEquals("10:05", text(f, R.id.schedTimeFrom));
        assertEquals("10:55", text(f, R.id.schedTimeTo));
        assertEquals("A", text(f, R.id.terminalFrom));
        assertEquals("12", text(f, R.id.gateFrom));
        assertEquals("309 km", text(f, R.id.km));
        LinearLayout codeshares = f.findViewById(R.id.codeshareLayout);
        // f1 has one codeshare, drawn as a single child row.
        assertEquals(1, codeshares.getChildCount());
        assertEquals("OA 1301", ((TextView) codeshares.getChildAt(0).findViewById(R.id.codeshare_flight)).getText().toString());
        assertEquals(View.VISIBLE, f.findViewById(R.id.diagram).getVisibility());

        TextView aircraft = f.findViewById(R.id.aircraftType);
        // The aircraft type comes back asynchronously from the server, and its view turns visible
        // only once the answer is bound.
        idleUntil(() -> aircraft.getVisibility() == View.VISIBLE);
        assertEquals("Airbus A320", aircraft.getText().toString());
        assertEquals(View.GONE, f.findViewById(R.id.progressBar2).getVisibility());
        // current weather + three forecast days for each end
        LinearLayout from = f.findViewById(R.id.weatherFrom);
        assertEquals(4, ((LinearLayout) f.findViewById(R.id.weatherTo)).getChildCount());
        assertEquals(4, from.getChildCount());
        assertEquals("17°C", ((TextView) from.getChildAt(0).findViewById(R.id.weather_big_temp)).getText().toString());
        assertEquals(View.VISIBLE, f.findViewById(R.id.weatherDate).getVisibility());
        // Runs pending main-looper work once more before the toolbar menu is checked for the
        // aircraft action.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) f.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_aircraft));

        // Tapping the type opens the aircraft screen with both airport codes and the aircraft
        // JSON; the sent object has no "w" key for this flight.
        aircraft.performClick();
        Intent next = nextStarted(f);
        assertEquals(Aircraft.class.getName(), next.getComponent().getClassName());
        assertEquals("HER", next.getStringExtra("from"));
        assertEquals("ATH", next.getStringExtra("to"));
        JSONObject sent = new JSONObject(next.getStringExtra("aircraft"));
        assertEquals("A320", sent.getJSONObject("i").getString("model"));
        assertEquals("a320_seats.png", sent.getJSONObject("s").getString("img"));
        assertFalse(sent.has("w"));
    }

    @Test
    public void clocksRunAgainAfterReturning() throws Exception {
        Intent intent = new Intent(app, Flight.class).putExtra("flight", flight("f1").toString()).putExtra("arrivals", "0");
        // The controller is kept so the same screen instance can be stopped and brought back.
        ActivityController<Flight> screen = Robolectric.buildActivity(Flight.class, intent).setup();
        TextView clock = screen.get().findViewById(R.id.timeFrom);
        screen.pause().stop();
        screen.restart().resume();
        // The text is read right after the resume; if the ticking had not restarted, it would
        // still be the same one second later.
        String shown = clock.getText().toString();
        // the colon blinks every half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(shown, clock.getText().toString());
    }

    @Test
    public void flightWithoutCodeshareOrStatusStillShowsItsDetails() throws Exception {
        clock("24");
        JSONObject bare = flight("f1");
        // With no codeshare key and an empty StatusCode, the screen still falls back to
        // "Scheduled" and hides the codeshare row cds1.
        bare.remove("codeshare");
        bare.put("StatusCode", "");
        Flight f = start(Flight.class, new Intent(app, Flight.class).putExtra("flight", bare.toString()).putExtra("arrivals", "0"));
        assertEquals("Scheduled", text(f, R.id.statusText));
        assertEquals("10:05", text(f, R.id.schedTimeFrom));
        assertEquals(View.GONE, f.findViewById(R.id.cds1).getVisibility());
        assertEquals("309 km", text(f, R.id.km));
    }

    @Test
    public void trackThenUntrack() throws Exception {
        String token = MyApplication.prefs.getString("token", "");
        // The key under which the app records the tracked LH 1746 arrival, locally and on the
        // server; it is compared as written.
        String key = "LH~1746~1~HER~2026~12~13";
        ActivityController<MainActivity> launcher = MainActivityTest.launchLoaded();
        MainActivity main = launcher.get();
        ((Switch) main.findViewById(R.id.arrivalsSwitch)).setChecked(true);
        Flight f = AdsTest.openFlight(main, "LH 1746");
        // The launcher is paused while the flight screen is in front, so the later resume makes it
        // refresh its rows.
        launcher.pause();
        Switch track = f.findViewById(R.id.switch1);
        assertFalse(track.isChecked());

        // The in-memory set and the stored "favs" change at once, while the server hears about it
        // asynchronously, hence the wait.
        track.setChecked(true);
        assertTrue(MyApplication.favorites.contains(key));
        assertTrue(MyApplication.prefs.getStringSet("favs", null).contains(key));
        idleUntil(() -> server.tracked(token).contains(key));
        // A fresh screen for f4, opened as an arrival, shows the switch already on, so it finds
        // the same stored key.
        assertTrue(((Switch) open("f4", true).findViewById(R.id.switch1)).isChecked());
        // back on the board the row is tinted, and no longer once untracked
        launcher.resume();
        assertEquals(TRACKED, rowColor(main));

        launcher.pause();
        track.setChecked(false);
        assertFalse(MyApplication.favorites.contains(key));
        assertFalse(MyApplication.prefs.getStringSet("favs", null).contains(key));
        idleUntil(() -> !server.tracked(token).contains(key));
        launcher.resume();
        assertNotEquals(TRACKED, rowColor(main));
    }

    /**
     * Background of a tracked row on the board; the color is compared as an int.
     */
    static final int TRACKED = Color.parseColor("#8cccccff");

    static int rowColor(MainActivity main) {
        // The row's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) MainActivityTest.row(main, "LH 1746").getBackground()).getColor();
    }

    @Test
    public void serverDownHidesProgressAndKeepsAircraftGone() throws Exception {
        // An address where no server answers, so every request from the screen fails.
        MyApplication.prefsEditor.putString("data_server", "http://127.0.0.1:9").commit();
        Flight f = open("f1", false);
        View progress = f.findViewById(R.id.progressBar2);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, f.findViewById(R.id.aircraftType).getVisibility());
        // After the failure the weather list stays empty, and the aircraft action is never added
        // to the menu.
        assertEquals(0, ((LinearLayout) f.findViewById(R.id.weatherFrom)).getChildCount());
        assertNull(((Toolbar) f.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_aircraft));
        // the flight's own details do not depend on the server
        assertEquals("Scheduled", text(f, R.id.statusText));
    }

    @Test
    public void cancelledAndDelayedStatus() throws Exception {
        // 12-hour clock, so the times below carry AM/PM.
        clock("12");
        Flight cancelled = open("f3", true);
        assertEquals("Cancelled", text(cancelled, R.id.statusText));
        // getCreatedFromResId tells which drawable resource the icon was built from; cancelled and
        // delayed flights share it.
        assertEquals(R.drawable.statusnotok_2x, shadowOf(((ImageView) cancelled.findViewById(R.id.statusImg)).getDrawable()).getCreatedFromResId());
        // A cancelled flight hides the route diagram.
        assertEquals(View.GONE, cancelled.findViewById(R.id.diagram).getVisibility());

        Flight delayed = open("f2", false);
        // The status carries the new time, while the schedule field keeps the original 11:30.
        assertEquals("Delayed 11:55 AM", text(delayed, R.id.statusText));
        assertEquals(R.drawable.statusnotok_2x, shadowOf(((ImageView) delayed.findViewById(R.id.statusImg)).getDrawable()).getCreatedFromResId());
        assertEquals("11:30 AM", text(delayed, R.id.schedTimeFrom));
    }
}
