/*
 * Drives the launcher against the test server's sample data. It covers the airport buttons, the
 * flight board with a banner row first, search and the arrivals switch, row clicks, and the
 * message shown when data cannot be loaded. It also calls the compressed JSON request's parser
 * directly on deflated bodies. The helpers here give the other test classes a loaded board and a
 * way to find a flight's row on it.
 */
package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dordafen.airportcrete.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    static ActivityController<MainActivity> launchLoaded() throws Exception {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        LinearLayout airports = launcher.get().findViewById(R.id.airports);
        // Airport buttons are added only after the server's answer is parsed, so a non-empty
        // layout marks the data as loaded.
        idleUntil(() -> airports.getChildCount() > 0);
        return launcher;
    }

    static MainActivity startLoaded() throws Exception {
        return launchLoaded().get();
    }

    static RecyclerView board(MainActivity main) {
        RecyclerView flights = main.findViewById(R.id.flights);
        // RecyclerView creates child views only during layout; a 4000-pixel-tall box leaves room
        // for the few sample rows, so getChildCount can be compared with the item count.
        flights.measure(0, 0);
        flights.layout(0, 0, 1080, 4000);
        return flights;
    }

    /** The laid-out board's rows that show a flight (not the banner), top to bottom. */
    static List<TextView> shownFlights(MainActivity main) {
        RecyclerView board = board(main);
        List<TextView> shown = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView flight = board.getChildAt(i).findViewById(R.id.flight);
            // The banner row has no flight number view, so a null lookup skips it.
            if (flight != null) {
                shown.add(flight);
            }
        }
        return shown;
    }

    static List<String> shownNumbers(MainActivity main) {
        List<String> shown = new ArrayList<>();
        for (TextView flight : shownFlights(main)) {
            shown.add(flight.getText().toString());
        }
        return shown;
    }

    /** The board row showing that flight number. */
    static View row(MainActivity main, String number) {
        for (TextView flight : shownFlights(main)) {
            if (flight.getText().toString().equals(number)) {
                // The number view sits two levels below the row's root, whose background the
                // tracking test reads.
                return (View) flight.getParent().getParent();
            }
        }
        throw new AssertionError(number);
    }

    @Test
    public void startShowsAirportsAndDepartures() throws Exception {
        MainActivity main = startLoaded();
        LinearLayout airports = main.findViewById(R.id.airports);
        // Three airports in the sample data; the first button is Heraklion, and tapping it sends
        // the code "HER".
        assertEquals(3, airports.getChildCount());
        assertEquals("Heraklion", ((Button) airports.getChildAt(0)).getText().toString());
        // banner row + three departures from Crete
        assertEquals(4, board(main).getAdapter().getItemCount());

        airports.getChildAt(0).performClick();
        Intent intent = nextStarted(main);
        assertEquals(Airport.class.getName(), intent.getComponent().getClassName());
        assertEquals("HER", intent.getStringExtra("airport"));
    }

    @Test
    public void boardSwitchesSearchesAndHidesTheBannerOnceClicked() throws Exception {
        ActivityController<MainActivity> launcher = launchLoaded();
        MainActivity main = launcher.get();
        RecyclerView flights = board(main);
        ((Switch) main.findViewById(R.id.arrivalsSwitch)).setChecked(true);
        // Arrivals also give four items: the banner plus three flights.
        assertEquals(4, flights.getAdapter().getItemCount());
        // Position 0 is the banner, so position 1 is the first flight.
        RecyclerView.ViewHolder first = board(main).findViewHolderForAdapterPosition(1);
        assertEquals("OA 551", ((TextView) first.itemView.findViewById(R.id.flight)).getText().toString());

        // the query is lower-cased before filtering; codeshares match too
        ((EditText) main.findViewById(R.id.search)).setText("MUC");
        // Two items means the banner plus one matching flight.
        assertEquals(2, flights.getAdapter().getItemCount());
        ((Switch) main.findViewById(R.id.arrivalsSwitch)).setChecked(false);
        ((EditText) main.findViewById(R.id.search)).setText("oa 1301");
        // "oa 1301" matches A3 7301 through its codeshare; the banner makes the count two.
        assertEquals(2, flights.getAdapter().getItemCount());

        ((EditText) main.findViewById(R.id.search)).setText("");
        // Clearing the search first puts the banner back at position 0.
        board(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("market://details?id=com.dordafen.airports", nextStarted(main).getDataString());
        // The click drops the banner at once, from four items to three, and stores the flag so it
        // stays gone.
        assertEquals(3, flights.getAdapter().getItemCount());
        assertTrue(MyApplication.prefs.getBoolean("airport_banner_clicked", false));
        // the board shown under the store page has already dropped the banner row
        assertEquals(Arrays.asList("A3 7301", "FR 1234", "A3 7100"), shownNumbers(main));
        assertEquals(3, board(main).getChildCount());

        // back from the store page: the banner is gone and every departure shows once
        launcher.pause().resume();
        // Pausing and resuming rebinds the board; three child views for three items means no row
        // shows twice.
        assertEquals(Arrays.asList("A3 7301", "FR 1234", "A3 7100"), shownNumbers(main));
        assertEquals(3, board(main).getChildCount());
    }

    @Test
    public void flightsWithoutCodeshareOrStatusStayOnTheBoard() throws Exception {
        MainActivity main = startLoaded();
        JSONObject bare = flight("f1");
        bare.remove("codeshare");
        bare.put("StatusCode", "");
        // The adapter is built directly on two records in departures mode.
        FlightListAdapter adapter = new FlightListAdapter(main, new JSONArray().put(bare).put(flight("f2")), false);
        adapter.filter("stansted");
        // banner + FR 1234, found after the Athens flight that has no codeshares
        assertEquals(2, adapter.getItemCount());

        adapter.filter("");
        // View type 0 is a flight row; it is bound at position 1 because position 0 is the banner.
        RecyclerView.ViewHolder row = adapter.createViewHolder(board(main), 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("A3 7301", ((TextView) row.itemView.findViewById(R.id.flight)).getText().toString());
        // An empty StatusCode still shows "Scheduled" on the board.
        assertEquals("Scheduled", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void boardDataIsInflatedWholeAndBadJsonIsAnError() throws Exception {
        // The listeners do nothing; only parseNetworkResponse is exercised, and no request is
        // sent.
        CompressedJsonRequest request = new CompressedJsonRequest(Request.Method.GET, server.url(), r -> { }, e -> { });
        // two-byte letters after an odd-length start, so some cross the 8192-byte read chunks
        String name = String.join("", Collections.nCopies(9000, "\u0397"));
        // The prefix {"ab":" is 7 bytes and each letter is 2, so letters start at odd offsets;
        // since 8192 is even, the chunk boundary splits one letter.
        Response<JSONObject> data = request.parseNetworkResponse(deflated("{\"ab\":\"" + name + "\"}"));
        assertTrue(name.equals(data.result.getString("ab")));

        // The body inflates fine but is not JSON, so the result is an error, not a success.
        assertFalse(request.parseNetworkResponse(deflated("<html>busy</html>")).isSuccess());
    }

    static NetworkResponse deflated(String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream finishes the deflate output before the bytes are taken.
        try (DeflaterOutputStream zipped = new DeflaterOutputStream(out)) {
            zipped.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new NetworkResponse(out.toByteArray());
    }

    @Test
    public void rowOpensTheFlightAndDataErrorsShowAMessage() throws Exception {
        MainActivity main = startLoaded();
        // The first flight row sends the raw record, with FlightNumber 7301 and arrivals "0".
        board(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStarted(main);
        assertEquals(Flight.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("arrivals"));
        assertTrue(intent.getStringExtra("flight").contains("\"FlightNumber\":\"7301\""));

        // A new launcher pointed at an address with no server cannot load data and shows the
        // data_error toast.
        MyApplication.prefsEditor.putString("data_server", "http://127.0.0.1:9").commit();
        start(MainActivity.class, new Intent());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
    }
}
