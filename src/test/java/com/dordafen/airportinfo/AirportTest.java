package com.dordafen.airportinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordafen.airportcrete.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class AirportTest extends AppTestBase {

    private ActivityController<Airport> shown;

    /** The launcher's airport button at index, and the Airport screen it asks for; the one before is left first. */
    Airport airport(int index) throws Exception {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        MainActivity main = MainActivityTest.startLoaded();
        ((LinearLayout) main.findViewById(R.id.airports)).getChildAt(index).performClick();
        shown = Robolectric.buildActivity(Airport.class, nextStarted(main)).setup();
        return shown.get();
    }

    static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static List<String> labels(Activity activity, int id) {
        return buttons(activity.findViewById(id), new ArrayList<>()).stream()
                .map(b -> b.getText().toString()).collect(Collectors.toList());
    }

    static Intent click(Activity activity, int id, String label) {
        buttons(activity.findViewById(id), new ArrayList<>()).stream()
                .filter(b -> b.getText().toString().equals(label)).findFirst().get().performClick();
        return nextStarted(activity);
    }

    static AirportInfo open(Activity from, String label) {
        return start(AirportInfo.class, click(from, R.id.rows, label));
    }

    static String web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void airportScreenShowsTheSampleData() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            SimpleDateFormat athens = new SimpleDateFormat("HH:mm");
            athens.setTimeZone(TimeZone.getTimeZone("Europe/Athens"));
            String before = athens.format(new Date());
            Airport her = airport(0);
            String after = athens.format(new Date());

            assertEquals("Heraklion", her.getTitle().toString());
            assertEquals("HER/LGIR", text(her, R.id.code));
            assertEquals(Arrays.asList("1939", "8,700,000", "2", "1 (2,714 m)"), Arrays.asList(text(her, R.id.year),
                    text(her, R.id.passengers), text(her, R.id.terminals), text(her, R.id.runways)));
            assertEquals("17°C", text(her, R.id.weather_temp));
            ImageView icon = her.findViewById(R.id.weather_icon);
            assertEquals(R.drawable.w02d, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // gallery pages in "pos" order
            assertEquals(3, ((ViewPager) her.findViewById(R.id.galleryPager)).getAdapter().getCount());
            assertEquals("her_2.png", Airport.images.getJSONObject(0).getString("img"));
            assertEquals("her_1.png", Airport.images.getJSONObject(1).getString("img"));
            assertEquals("her_3.png", Airport.images.getJSONObject(2).getString("img"));
            // the clock runs in the airport's zone, not the device's
            String time = text(her, R.id.time);
            assertTrue(time, time.equals(before) || time.equals(after));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void accessAndServiceRowsOpenTheirPages() throws Exception {
        Airport her = airport(0);
        AirportInfo access = open(her, "Getting there");
        // no metro or train in the data
        assertEquals(Arrays.asList("Bus", "Shuttle bus", "Taxi"), labels(access, R.id.rows));
        Intent taxi = click(access, R.id.rows, "Taxi");
        assertEquals("taxi", taxi.getStringExtra("type"));
        assertTrue(web(start(AirportInfo.class, taxi), R.id.web)
                .contains("<span style='font-weight:bold;'>Taxi rank</span> outside arrivals.</p><p>About 15 EUR"));

        AirportInfo services = open(her, "Services");
        assertEquals(Arrays.asList("Wi-Fi", "Lost and found", "Pharmacy"), labels(services, R.id.rows));
        Intent pharmacy = click(services, R.id.rows, "Pharmacy");
        assertEquals("service", pharmacy.getStringExtra("type"));
        assertEquals("Pharmacy", pharmacy.getStringExtra("title"));
        assertTrue(web(start(AirportInfo.class, pharmacy), R.id.web)
                .contains("<span style='font-weight:bold;'>Departures hall</span>, open 06:00-23:00."));
    }

    @Test
    public void pageSectionsShowTheirOwnText() throws Exception {
        Airport her = airport(0);
        String[][] cases = {{"Car parking", "<span style='font-weight:bold;'>P2</span> long-term"},
                {"Car rentals", "Rental desks in the <span style='color:#049cdb;'>arrivals hall</span>"},
                {"VAT refund", "<span style='font-weight:bold;'>Tax Free</span> refunds"}};
        for (String[] c : cases) {
            AirportInfo page = open(her, c[0]);
            assertEquals(c[0], page.getTitle().toString());
            assertEquals(View.GONE, page.findViewById(R.id.rows).getVisibility());
            assertTrue(c[0], web(page, R.id.web).contains(c[1]));
        }
    }

    @Test
    public void contactsCallOnlyWithPermission() throws Exception {
        AirportInfo contacts = open(airport(0), "Contacts");
        assertEquals(Arrays.asList("Call", "Email", "Website", "Facebook", "Twitter", "Instagram"),
                labels(contacts, R.id.rows));
        Intent mail = click(contacts, R.id.rows, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@heraklion-airport.example", Uri.decode(mail.getDataString()));
        assertEquals("https://heraklion-airport.example", click(contacts, R.id.rows, "Website").getDataString());

        // without the permission: asked for, nothing dialled; refused stays so
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(contacts, R.id.rows, "Call").getAction());
        assertNull(nextStarted(contacts));
        PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertEquals(78, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        contacts.onRequestPermissionsResult(78, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted(contacts));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.onRequestPermissionsResult(78, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(contacts);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+302810000000", call.getDataString());
        // with the permission held: dialled at once
        assertEquals("tel:+302810000000", click(contacts, R.id.rows, "Call").getDataString());

        // Sitia has no contact keys
        assertEquals(0, ((LinearLayout) open(airport(2), "Contacts").findViewById(R.id.rows)).getChildCount());
    }

    static List<String> selected(Activity activity, int id) {
        return buttons(activity.findViewById(id), new ArrayList<>()).stream()
                .filter(b -> shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.selected_map_button)
                .map(b -> b.getText().toString()).collect(Collectors.toList());
    }

    static void assertMap(AirportMap map, String terminal, String floor, String image, String... floors) throws Exception {
        assertEquals(Arrays.asList("A", "B"), labels(map, R.id.terminals));
        assertEquals(Arrays.asList(terminal), selected(map, R.id.terminals));
        assertEquals(Arrays.asList(floors), labels(map, R.id.floors));
        assertEquals(Arrays.asList(floor), selected(map, R.id.floors));
        ImageView view = map.findViewById(R.id.image);
        Bitmap expected = BitmapFactory.decodeStream(map.getAssets().open("app_images/" + image));
        // Picasso's dispatcher batches on a delay: let the (fake) clock move while waiting
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
        });
    }

    @Test
    public void terminalMapSwitchesTerminalAndFloor() throws Exception {
        Intent intent = click(airport(0), R.id.rows, "Map");
        assertEquals(AirportMap.class.getName(), intent.getComponent().getClassName());
        AirportMap map = start(AirportMap.class, intent);
        assertMap(map, "A", "0", "her_map_a0.png", "0", "1");

        click(map, R.id.floors, "1");
        assertMap(map, "A", "1", "her_map_a1.png", "0", "1");
        click(map, R.id.terminals, "B");
        assertMap(map, "B", "0", "her_map_b0.png", "0");
    }

    @Test
    public void locationMapMarksTheAirport() throws Exception {
        Intent intent = click(airport(2), R.id.rows, "Map");
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = start(MapsActivity.class, intent);
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(m -> ready[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ready[0].getMarkers().size());
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("Sitia", marker.getTitle());
        assertEquals(35.2161, marker.getPosition().latitude, 1e-9);
        assertEquals(26.1013, marker.getPosition().longitude, 1e-9);
        CameraPosition camera = ready[0].getCameraPosition();
        assertEquals(14f, camera.zoom, 0f);
        assertEquals(35.2161, camera.target.latitude, 1e-9);
        assertEquals(26.1013, camera.target.longitude, 1e-9);
    }
}
