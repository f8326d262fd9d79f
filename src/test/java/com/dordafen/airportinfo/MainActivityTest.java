package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.airportcrete.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    static MainActivity startLoaded() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        LinearLayout airports = main.findViewById(R.id.airports);
        idleUntil(() -> airports.getChildCount() > 0);
        return main;
    }

    static RecyclerView board(MainActivity main) {
        RecyclerView flights = main.findViewById(R.id.flights);
        flights.measure(0, 0);
        flights.layout(0, 0, 1080, 4000);
        return flights;
    }

    @Test
    public void startShowsAirportsAndDepartures() throws Exception {
        MainActivity main = startLoaded();
        LinearLayout airports = main.findViewById(R.id.airports);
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
        MainActivity main = startLoaded();
        RecyclerView flights = board(main);
        ((Switch) main.findViewById(R.id.arrivalsSwitch)).setChecked(true);
        assertEquals(4, flights.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = board(main).findViewHolderForAdapterPosition(1);
        assertEquals("OA 551", ((android.widget.TextView) first.itemView.findViewById(R.id.flight)).getText().toString());

        // the query is lower-cased before filtering; codeshares match too
        ((EditText) main.findViewById(R.id.search)).setText("MUC");
        assertEquals(2, flights.getAdapter().getItemCount());
        ((Switch) main.findViewById(R.id.arrivalsSwitch)).setChecked(false);
        ((EditText) main.findViewById(R.id.search)).setText("oa 1301");
        assertEquals(2, flights.getAdapter().getItemCount());

        board(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("market://details?id=com.dordafen.airports", nextStarted(main).getDataString());
        assertEquals(1, flights.getAdapter().getItemCount());
        assertTrue(MyApplication.prefs.getBoolean("airport_banner_clicked", false));
    }

    @Test
    public void rowOpensTheFlightAndDataErrorsShowAMessage() throws Exception {
        MainActivity main = startLoaded();
        board(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStarted(main);
        assertEquals(Flight.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("arrivals"));
        assertTrue(intent.getStringExtra("flight").contains("\"FlightNumber\":\"7301\""));

        MyApplication.prefsEditor.putString("data_server", "http://127.0.0.1:9").commit();
        start(MainActivity.class, new Intent());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
    }
}
