/*
 * Shows an airport's terminal and floor maps from a JSON array passed in the launching intent,
 * where each entry has a terminal name "t", a floor name "f" and an image file name "img".
 * onCreate parses the array into mapEntries and renders the first terminal. After that, each
 * terminal or floor button click calls showTerminalAndFloor again, which rebuilds both button rows
 * and loads the chosen image into the zoomable mapImage.
 */
package com.dordafen.airportinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.airportcrete.R;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.json.JSONArray;
import org.json.JSONException;

public class AirportMap extends BaseLocaleActivity{

    LinearLayout terminalContainer;
    LinearLayout floorContainer;
    ImageViewTouch mapImage;

    public JSONArray mapEntries;

    // Rebuilds the terminal and floor buttons and loads the map image of the selected floor
    public void showTerminalAndFloor(String terminal, String floor){
        try{
            // Both rows are cleared first because this method runs again on every click; without
            // this, buttons from earlier renders would pile up.
            floorContainer.removeAllViews();
            terminalContainer.removeAllViews();
            // Tracks the last terminal seen, so a run of adjacent entries with the same terminal
            // gets one button; a terminal that reappears after another one gets a second button.
            String previousTerminal = "";
            for (int i = 0; i <  mapEntries.length(); i++) {
                final String terminalName = mapEntries.getJSONObject(i).getString("t");
                final String floorName = mapEntries.getJSONObject(i).getString("f");
                // An empty terminal selects the first entry's terminal, as onCreate does with ("",
                // "").
                if (terminal.length() == 0){
                    terminal = terminalName;
                }
                if (!previousTerminal.equals(terminalName)) {
                    // With no floor given, the selected terminal's first entry supplies the image;
                    // the second loop may then load a floor image into the same view, and that
                    // later request replaces this one.
                    if (terminalName.equals(terminal) && floor.length() == 0){
                        Picasso.get()
                                .load("https://airport-maps.example/uploads/air/" + mapEntries.getJSONObject(i).getString("img"))
                                .into(mapImage);
                    }
                    Button terminalButton = new Button(this);
                    terminalButton.setText(terminalName);
                    if (terminalName.equals(terminal)){
                        terminalButton.setBackgroundResource(R.drawable.selected_map_button);
                    }
                    terminalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button carries the floor of that terminal's first entry, so
                            // clicking it selects that floor.
                            showTerminalAndFloor(terminalName, floorName);
                        }
                    });
                    terminalContainer.addView(terminalButton);
                    previousTerminal = terminalName;
                }

            }
            for (int i = 0; i <  mapEntries.length(); i++) {
                final String terminalName = mapEntries.getJSONObject(i).getString("t");
                final String floorName = mapEntries.getJSONObject(i).getString("f");
                // Example: entries A/"", B/"1", B/"2"; clicking B calls showTerminalAndFloor("B",
                // "1"), giving floor buttons 1 and 2 with 1 highlighted and B/1's image loaded,
                // while terminal A gets no floor buttons.
                if (terminal.equals(terminalName) && floorName.length() > 0){
                    Button floorButton = new Button(this);
                    floorButton.setText(floorName);
                    // An empty floor becomes the terminal's first floor, which this and later
                    // iterations then treat as selected.
                    if (floor.length() == 0) floor = floorName;
                    if (terminalName.equals(terminal) && floorName.equals(floor)){
                        Picasso.get()
                                .load("https://airport-maps.example/uploads/air/" + mapEntries.getJSONObject(i).getString("img"))
                                .into(mapImage);
                    }
                    floorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTerminalAndFloor(terminalName, floorName);
                        }
                    });
                    if (floorName.equals(floor)){
                        floorButton.setBackgroundResource(R.drawable.selected_map_button);
                    }
                    floorContainer.addView(floorButton);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_airport_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.map);

        terminalContainer = findViewById(R.id.terminals);
        floorContainer = findViewById(R.id.floors);
        // mapImage is looked up only after the array parses; a parse failure skips the first
        // render and leaves both rows empty.
        try {
            String mapJSON = getIntent().getStringExtra("i2");

            mapEntries = new JSONArray(mapJSON);
            mapImage = findViewById(R.id.image);
            mapImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            showTerminalAndFloor("", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up returns RESULT_OK with an empty intent before closing; the super call still runs
        // afterwards.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
