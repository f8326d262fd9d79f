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
}
