// Stand-in for the Google Maps SDK (no map renderer): keeps the markers and the last camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraPosition getCameraPosition() {
        // Null until moveCamera is called, unlike the SDK.
        return camera == null ? null : new CameraPosition(camera.target, camera.zoom);
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
