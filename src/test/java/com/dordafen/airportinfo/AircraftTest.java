package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.airportcrete.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class AircraftTest extends AppTestBase {

    /** The intent Flight.onAircraftClick sends: the server's {i, a, s?} for the type. */
    static Aircraft open(String type, String from, String to) throws Exception {
        JSONObject plane = data().getJSONObject("aircraft").getJSONObject(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Aircraft.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("aircraft", plane.toString());
        Aircraft a = start(Aircraft.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String text(Aircraft a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Toolbar toolbar(Aircraft a) {
        return a.findViewById(R.id.toolbar);
    }

    @Test
    public void specsInBothUnits() throws Exception {
        Aircraft metric = open("A320", "HER", "ATH");
        assertEquals("Airbus A320", metric.getTitle().toString());
        assertEquals("37.57 m", text(metric, R.id.vLength));
        assertEquals("840 km/h", text(metric, R.id.vSpeed));
        assertEquals("78000 kg", text(metric, R.id.vweight));
        assertEquals("6100 km", text(metric, R.id.vRange));
        assertEquals(2, ((ViewPager) metric.findViewById(R.id.galleryPager)).getAdapter().getCount());
        String html = shadowOf((WebView) metric.findViewById(R.id.infoWeb)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<span style='font-weight:bold;'>Airbus A320</span> is a narrow-body"));

        MyApplication.prefsEditor.putBoolean("dist_mi", true).commit();
        Aircraft imperial = open("A320", "HER", "ATH");
        assertEquals("123 ft", text(imperial, R.id.vLength));
        assertEquals("522 mph", text(imperial, R.id.vSpeed));
        assertEquals("171960 lb", text(imperial, R.id.vweight));
        assertEquals("3790 mi", text(imperial, R.id.vRange));
    }

    @Test
    public void seatPlanItemOnlyWithSeatPlan() throws Exception {
        assertNull(toolbar(open("AT72", "ATH", "HER")).getMenu().findItem(R.id.action_seatplan));
        assertNotNull(toolbar(open("A320", "HER", "ATH")).getMenu().findItem(R.id.action_seatplan));
    }

    @Test
    public void seatPlanOpensAndShowsServedImage() throws Exception {
        Aircraft a = open("A320", "HER", "ATH");
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_seatplan)));
        Intent intent = nextStarted(a);
        assertEquals(Seatplan.class.getName(), intent.getComponent().getClassName());
        assertEquals("Airbus A320", intent.getCharSequenceExtra("title").toString());

        Seatplan plan = start(Seatplan.class, intent);
        assertEquals("Airbus A320", plan.getTitle().toString());
        ImageView image = plan.findViewById(R.id.image);
        // Picasso batches its results for 200 ms of the (paused) clock before delivering them
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap asset = BitmapFactory.decodeStream(plan.getAssets().open("app_images/a320_seats.png"));
        assertTrue(shown.sameAs(asset));
    }
}
