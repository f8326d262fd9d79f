/*
 * Gives every Robolectric test a running flight data server loaded from the sample JSON file, and
 * points the app's "data_server" preference at its URL before each test. The server lives in a
 * static field, so it starts once and is reused by every later test in the run. After each test
 * the Picasso singleton is cleared and the app-open observer is detached. Subclasses read expected
 * values from the same file through data() and flight(), and use idleUntil to wait for answers
 * delivered on the main looper.
 */
package com.dordafen.airportinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flightserver.FlightDataServer;

/**
 * Runs each test against the flight data server replacement on its sample data, with the app's
 * data server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File DATA = new File("stubs/flightserver/sample-data.json");
    static FlightDataServer server;
    MyApplication app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = FlightDataServer.start(DATA);
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the new URL is stored before the test starts any
        // activity.
        MyApplication.prefsEditor.putString("data_server", server.url()).commit();
    }

    /** Robolectric keeps static library state between tests: a new application sets Picasso again. */
    @After
    public void releaseSingletons() throws Exception {
        // Reflection reaches the private static field; null works as the target object because the
        // field is static.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // ProcessLifecycleOwner is process-wide, so without this it would keep the previous test's
        // observer registered.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app.appOpenManager);
    }

    /** Lets Volley and Picasso deliver to the main looper until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, running queued main-looper tasks each
        // round so that background callbacks get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a condition met on the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static JSONObject data() throws Exception {
        // The file is parsed anew on every call, so a caller may edit the result without affecting
        // other calls.
        return new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"));
    }

    static JSONObject flight(String id) throws Exception {
        JSONArray flights = data().getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            if (flights.getJSONObject(i).getString("id").equals(id)) {
                return flights.getJSONObject(i);
            }
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes one intent off the queue and returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
