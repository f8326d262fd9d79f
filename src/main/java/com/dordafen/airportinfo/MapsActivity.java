/*
 * Shows one place on a Google map. onCreate reads a JSON object from the launching intent into
 * locationJson and asks the map fragment for its map. onMapReady then drops a marker at the
 * object's lat and lng, titled with its name, and centres the camera there.
 */
package com.dordafen.airportinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.airportcrete.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends BaseLocaleActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;
    public JSONObject locationJson;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        try {
            // A missing or non-numeric lat or lng throws before the marker is added, so the map
            // keeps its default view.
            LatLng location = new LatLng(locationJson.getDouble("lat"),
                    locationJson.getDouble("lng"));
            googleMap.addMarker(new MarkerOptions().position(location).title(JsonUtils.getString(locationJson, "name")));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14f));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which reads locationJson, so the extra parsed
        // below must be valid for a marker to appear.
        mapFragment.getMapAsync(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.map);

        try {
            String ap = getIntent().getStringExtra("ap");
            locationJson = new JSONObject(ap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up returns RESULT_OK with an empty intent; super still runs afterwards.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
