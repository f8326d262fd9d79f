/*
 * Shows the details of one flight, which arrives as a JSON string extra, with live local clocks, a
 * progress diagram, weather panels, aircraft data, a tracking switch and advertising. onCreate
 * reads the record through readPath, fills the views, starts a repeating clock on the main looper
 * and fires a Volley request. That request's response fills aircraftInfo and the weather panels
 * and then rebuilds the options menu, so the aircraft menu item appears only once the response has
 * supplied a model name. The clock tick shares departureMillis, durationSeconds, diagram and
 * constraintSet with onCreate to move the plane marker, and onStop and onRestart pause and resume
 * it. setTracked updates the saved favorite set and sends a track or untrack request.
 */
package com.dordafen.airportinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordafen.airportcrete.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import com.google.android.gms.ads.AdRequest;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * Expects the intent extras "flight", a JSON object string, and "arrivals", where "1" selects the
 * arrival view; that flag decides which airport and date go into the tracking key and which
 * airport code picks the banner.
 */
public class Flight extends BaseLocaleActivity {
    /**
     * Stays visible until the aircraft request either succeeds or fails; both callbacks hide it.
     */
    private ProgressBar progressBar;
    /**
     * Parsed once in onCreate from the "flight" extra; readPath reads only from this object.
     */
    private JSONObject flightJson;
    RequestQueue requestQueue;
    /**
     * Null until the aircraft response arrives; onCreateOptionsMenu builds the menu only when this
     * is set and holds a model name.
     */
    JSONObject aircraftInfo;
    /**
     * Airport codes taken from the Departure and Arrival Airport attributes; used for the banner
     * and advert lookups and passed on to the aircraft screen.
     */
    String fromAirport;
    String toAirport;
    boolean arrivals = false;

    private String readPath(String path) {
        String retval = "";
        try {
            String fields[] = path.split("\\.");
            JSONObject curObj = flightJson;
            for (int i = 0; i < fields.length; i++) {
                if (i == fields.length - 1) {
                    if (curObj.has(fields[i])) {
                        retval = curObj.getString(fields[i]);
                    } else {
                        break;
                    }
                } else {
                    if (curObj.has(fields[i])) {
                        curObj = curObj.getJSONObject(fields[i]);
                    } else {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Built in onCreate from the airline code, flight number, direction flag, airport code and
     * scheduled date, joined by tildes. It is both the entry in the saved favorite set and part of
     * the push token.
     */
    String trackKey;
    /**
     * Returns at once when no push token is saved, so in that case neither the favorite set nor
     * the server changes. Otherwise the language (en_GB is sent as en), the tracking key and a
     * clock flag are joined onto the token with tildes. The clock flag is 0 for 24-hour display
     * and 1 for 12-hour display. The path segment is "a" followed by track or untrack, and after
     * it come the app code and the token.
     */
    public void setTracked(boolean isChecked) {
        String tCommand = isChecked ? "track" : "untrack";

        String lang = currentLanguage;
        if (lang.equals("en_GB")) {
            lang = "en";
        }
        String savedToken = MyApplication.prefs.getString("token", "");
        if (savedToken.length() == 0) {
            return;
        }
        String token = savedToken + "~"+lang+"~"+ trackKey+"~"+ (MyApplication.use24HourFormat() ? "0" : "1");
        String tUrl = String.format("%s/push/a%s/%s/%s", MyApplication.dataServer(), tCommand, MyApplication.appCode, token);
        // The favorite set is changed and committed before the request is sent, and both callbacks
        // are empty. The saved set therefore follows the switch whatever the server answers.
        if (isChecked) {
            MyApplication.favorites.add(trackKey);
        } else {
            MyApplication.favorites.remove(trackKey);
        }
        MyApplication.prefsEditor.putStringSet("favs", MyApplication.favorites);
        MyApplication.prefsEditor.commit();

        JsonRequest j = new JsonRequest(Request.Method.GET, tUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(j);
    }

    /**
     * Uses its own new request queue, separate from requestQueue, for a single GET. The path
     * carries the departure airport, arrival airport, airline code plus flight number, and the
     * record id, and the language goes in the ln query parameter, with en_GB sent as en.
     */
    private void loadAircraftInfo(String from, String to, String flight, String favID) {
        RequestQueue aircraftQueue = Volley.newRequestQueue(this);
        String lang = currentLanguage;
        if (lang.equals("en_GB")) {
            lang = "en";
        }
        String url = MyApplication.dataServer()+"/fs/w/"+from+"/"+to+"/"+flight+"/"+favID+"?&ln="+lang;
        JsonRequest j = new JsonRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Button aircraftButton = findViewById(R.id.aircraftType);
                progressBar.setVisibility(View.GONE);
                try {
                    // aircraftInfo is replaced before the reads. When "i" or "a" is missing it
                    // therefore stays an empty object and the button keeps its earlier state.
                    // onCreateOptionsMenu then fails to find "i" and shows no menu.
                    aircraftInfo = new JSONObject();
                    aircraftInfo.put("i", response.getJSONObject("i"));
                    aircraftInfo.put("a", response.getJSONArray("a"));
                    // "s" is optional and copied only when present; "i" and "a" are required for
                    // the button to appear.
                    if (response.has("s")) {
                        aircraftInfo.put("s", response.getJSONObject("s"));
                    }
                    // The button label is the manufacturer and model joined by a space.
                    aircraftButton.setText(aircraftInfo.getJSONObject("i").getString("manufacturer")+" "+ aircraftInfo.getJSONObject("i").getString("model"));
                    aircraftButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Weather has its own try, so a failed aircraft part still lets it show. Entry 0
                // fills the departure panel and entry 1 the arrival panel. If reading entry 0
                // throws, entry 1 is not tried.
                try {
                    showWeather(0, response.getJSONArray("w").getJSONObject(0));
                    showWeather(1, response.getJSONArray("w").getJSONObject(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The two separator lines are hidden when the aircraft button stayed gone.
                if (aircraftButton.getVisibility() == View.GONE) {
                    findViewById(R.id.aircraftLine).setVisibility(View.GONE);
                    findViewById(R.id.aircraftLine2).setVisibility(View.GONE);
                }
                // Rows are striped again because the response may have changed which rows are
                // visible. invalidateOptionsMenu makes onCreateOptionsMenu run again now that
                // aircraftInfo is set.
                stripeRows(2);
                invalidateOptionsMenu();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        aircraftQueue.add(j);
    }

    /**
     * Adds one large current-conditions view, then one small view per forecast item, to the
     * departure panel when to is 0 and to the arrival panel otherwise. Nothing is added when
     * weather is null, when t is below -100 or when hum is exactly "%". A missing key stops the
     * rest and leaves the views already added. Views are only appended and never cleared, so a
     * second call for the same panel adds a second set.
     */
    void showWeather(int to, JSONObject weather) {
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (weather == null) {
            return;
        }
        try {
            if (weather.getInt("t")<-100||weather.getString("hum").equals("%")) {
                return;
            }
            // Forecast dates are rendered as weekday, day and month name in the activity's locale.
            SimpleDateFormat WeatherDateFormat = new SimpleDateFormat("EEE dd MMMM", locale);
            LinearLayout weatherLayout = to == 0 ? findViewById(R.id.weatherFrom) : findViewById(R.id.weatherTo);
            View v = inflater.inflate(R.layout.weater_big, null);
            ImageView img = v.findViewById(R.id.weather_big_img);
            TextView cond = v.findViewById(R.id.weather_big_cond);
            TextView hum = v.findViewById(R.id.weather_big_hum);
            TextView temp = v.findViewById(R.id.weather_big_temp);
            TextView wind = v.findViewById(R.id.weather_big_wind);
            // An icon such as "01n.png" becomes "w01d": the night marker is swapped for the day
            // one and the extension is dropped, so night and day share one drawable. getIdentifier
            // returns 0 when no drawable has that name.
            String imgName = "w" + weather.getString("icon").replace("n.", "d.").replace(".png", "");
            int ii = getResources().getIdentifier(imgName, "drawable", getPackageName());
            img.setImageResource(ii);
            cond.setText(weather.getString("cond"));
            hum.setText(getResources().getString(R.string.humidity) + ": " + weather.getString("hum"));
            wind.setText(getResources().getString(R.string.wind) + ": " + weather.getString("wind"));
            int t = weather.getInt("t");
            if (t > -200) {
                temp.setText(application.formatTemperature(t));
            } else {
                temp.setText("");
            }
            weatherLayout.addView(v);
            JSONArray list = weather.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                View vv = inflater.inflate(R.layout.weather_small, null);
                ImageView img1 = vv.findViewById(R.id.weather_small_img);
                TextView date = vv.findViewById(R.id.weather_small_date);
                TextView temp1 = vv.findViewById(R.id.weather_small_temp);
                TextView cond1 = vv.findViewById(R.id.weather_small_condition);
                JSONObject weatherSmall = list.getJSONObject(i);
                String img1Name = "w" + weatherSmall.getString("icon").replace("n.", "d.").replace(".png", "");
                int ii2 = getResources().getIdentifier(img1Name, "drawable", getPackageName());
                img1.setImageResource(ii2);
                cond1.setText(weatherSmall.getString("cond"));
                int tmin = weatherSmall.getInt("tmin");
                int tmax = weatherSmall.getInt("tmax");
                temp1.setText(String.format("%s / %s", application.formatTemperature(tmin), application.formatTemperature(tmax)));
                // dt is a time in seconds, so it is multiplied by 1000 to get the milliseconds
                // Date expects.
                long ms = weatherSmall.getInt("dt");
                Date d2 = new Date(ms*1000);
                date.setText(WeatherDateFormat.format(d2));
                weatherLayout.addView(vv);
            }
            // The date row is shown only after the large view and every forecast item were added
            // without error.
            findViewById(R.id.weatherDate).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the aircraft screen with both airport codes and aircraftInfo serialized as a string.
     * The menu offers this only after the response has set aircraftInfo with a non-empty model.
     */
    public void onAircraftClick(View view) {
        Intent intent = new Intent(this, Aircraft.class);
        intent.putExtra("from", fromAirport);
        intent.putExtra("to", toAirport);
        intent.putExtra("aircraft", aircraftInfo.toString());
        startActivity(intent);
    }

    /**
     * Shared with the clock tick. constraintSet is a clone of the diagram's constraints; changing
     * its horizontal bias for the plane and applying it again moves the plane.
     */
    ConstraintLayout diagram;
    androidx.constraintlayout.widget.ConstraintSet constraintSet;
    SimpleDateFormat departureTimeFormat;
    SimpleDateFormat timeToFormat;
    TextView timeFromView;
    TextView timeToView;
    /**
     * Flight length in seconds and departure instant in epoch milliseconds. They come from the
     * scheduled times, or from the actual times when those are usable, and the tick derives the
     * plane's position from them.
     */
    double durationSeconds;
    long departureMillis;
    /**
     * Set only when a fallback advert is shown; onReklamClick opens the store page for this
     * package.
     */
    String adPackage = null;

    /**
     * Everything after parsing the flight record sits in one try. An error at any step skips every
     * later step, including the clock and the ads, while stripeRows at the end still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight);
        requestQueue = Volley.newRequestQueue(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // A scroll flag of 0 keeps the toolbar fixed instead of letting it scroll away.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        params.setScrollFlags(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The interstitial is shown only when the GDPR prompt was not shown on this screen.
        boolean gdprShown = application.maybeShowGdpr(this, false, findViewById(R.id.root_view));
        if (!gdprShown) {
            application.showInterstitial(this);
        }
        String flightStr = getIntent().getStringExtra("flight");
        String arr = getIntent().getStringExtra("arrivals");
        if (arr.equals("1")) {
            arrivals = true;
        }
        // formatter parses the record's yyyy-MM-dd dates, and timeFormat renders them as weekday,
        // day and month.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",locale);
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE dd MMMM",locale);

        progressBar = findViewById(R.id.progressBar2);
        timeFromView = findViewById(R.id.timeFrom);
        timeToView = findViewById(R.id.timeTo);
        try {
            flightJson = new JSONObject(flightStr);
            setTitle(readPath("AirlineCode") +" "+readPath("FlightNumber"));
            // The aircraft request is started early. Its callback runs later on the main thread,
            // after the views below have been filled.
            loadAircraftInfo(readPath("Departure_Airport"), readPath("Arrival_Airport"), readPath("AirlineCode")+readPath("FlightNumber"), readPath("id"));
                try {
                    // The flag image is read from assets by the airport's country code. Any
                    // failure is swallowed and leaves the flag empty.
                    String fName = flightJson.getString("Departure_Airport_cc")+".png";
                    InputStream stream1 = getAssets().open("flags/"+fName);
                    Bitmap bitmapAirport = BitmapFactory.decodeStream(stream1);
                    ((ImageView)findViewById(R.id.flagFrom)).setImageBitmap(bitmapAirport);
                    stream1.close();
                } catch (Exception e) {
                }

                Switch trackFlight = findViewById(R.id.switch1);
                // With airline code "XY", flight number "123" and departure airport "ABC" on the
                // departure view, the key starts "XY~123~0~ABC~". It ends with the departure
                // scheduled date, whose hyphens become tildes. The arrival view uses 1, the
                // arrival airport and the arrival date instead.
                trackKey = readPath("AirlineCode")+"~"+readPath("FlightNumber")+"~"+(arrivals ? "1" : 0)+"~"+readPath(arrivals ? "Arrival_Airport" : "Departure_Airport")+"~"+readPath((arrivals ? "Arrival" : "Departure")+".ScheduledTime.@attributes.Date").replace("-","~");
                // The saved state is restored before the listener is attached, so restoring it
                // does not call setTracked.
                if (MyApplication.favorites.contains(trackKey)) {
                    trackFlight.setChecked(true);
                }
                trackFlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // runOnUiThread runs setTracked at once, because the switch already
                        // reports changes on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTracked(isChecked);
                            }
                        });
                    }
                });

                try {
                    String fName = flightJson.getString("Arrival_Airport_cc")+".png";
                    InputStream stream2 = getAssets().open("flags/"+fName);
                    Bitmap bitmapAirport2 = BitmapFactory.decodeStream(stream2);
                    ((ImageView)findViewById(R.id.flagTo)).setImageBitmap(bitmapAirport2);
                    stream2.close();
                } catch (Exception e) {
                }

                String fromCode = readPath("Departure.Airport.@attributes.Code");
                String toCode = readPath("Arrival.Airport.@attributes.Code");
                fromAirport = readPath("Departure.Airport.@attributes.Code");
                toAirport = readPath("Arrival.Airport.@attributes.Code");
                // A non-empty code is wrapped as " (ABC)" after the airport name; an empty code
                // adds nothing.
                if (fromCode.length() > 0) fromCode = " ("+fromCode+")";
                if (toCode.length() > 0) toCode = " ("+toCode+")";
                TextView af = findViewById(R.id.airportFrom);
                af.setText(flightJson.getString("Departure_Airport_name")+fromCode);
                af.setSelected(true);
                af = findViewById(R.id.airportTo);
                af.setText(flightJson.getString("Arrival_Airport_name")+toCode);
                af.setSelected(true);
                // The label starts as scheduled, and any status code the switch does not list
                // keeps it.
                String statusText = getResources().getString(R.string.scheduled);
                String statusCode = flightJson.getString("StatusCode");
                boolean departed = false;
                boolean arrived = false;
                boolean scheduled = false;
                boolean delayed = false;
                int plain = Color.BLACK;
                // The first character of the status code picks the label and flags. Canceled and
                // non-operational reuse the delayed flag, which both turns the status red and
                // hides the diagram. An empty status code counts as an unlisted one.
                switch (statusCode.isEmpty() ? ' ' : statusCode.charAt(0)) {
                    case 'A':
                        departed = true;
                        statusText = getResources().getString(R.string.en_route);
                        break;
                    case 'C':
                        statusText = getResources().getString(R.string.canceled);
                        delayed = true;
                        break;
                    case 'D':
                        statusText = getResources().getString(R.string.diverted);
                        break;
                    case 'L':
                        arrived = true;
                        statusText = getResources().getString(R.string.landed);
                        break;
                    case 'N':
                        statusText = getResources().getString(R.string.not_operational);
                        delayed = true;
                        break;
                    case 'S':
                        scheduled = true;
                        break;
                    case 'U':
                        statusText = getResources().getString(R.string.unknown);
                        break;
                    case 'R':
                        statusText = getResources().getString(R.string.redirected);
                        break;
                    case 'a':
                        arrived = true;
                        statusText = getResources().getString(R.string.landed);
                        break;
                    case 'b':
                        statusText = getResources().getString(R.string.boarding);
                        break;
                    case 'c':
                        statusText = getResources().getString(R.string.check_in);
                        break;
                    case 'd':
                        departed = true;
                        statusText = getResources().getString(R.string.departed);
                        break;
                }
                // scheduled becomes true whenever the label is still the default, so unlisted
                // codes count as scheduled as well as 'S'.
                if (statusText.equals(getResources().getString(R.string.scheduled))) {
                    scheduled = true;
                }
                final TextView estFrom = findViewById(R.id.estimFrom);
                final TextView estTo = findViewById(R.id.estimTo);
                estTo.setText(R.string.expected_time);
                // On the arrival view, the departure label reads actual unless the flight is
                // scheduled, and the arrival label reads actual only once it has landed.
                if (arrivals) {
                    if (!scheduled) {
                        estFrom.setText(R.string.actual_time);
                    }
                    if (!arrived) {
                        estTo.setText(R.string.expected_time);

                    } else {
                        estTo.setText(R.string.actual_time);
                    }
                } else {
                    if (arrived) {
                        estTo.setText(R.string.actual_time);
                    }

                    if (departed || arrived) {
                        estFrom.setText(R.string.actual_time);

                    } else {
                        estFrom.setText(R.string.estim_time);
                    }
                }
                // The key suffix selects which record times are used: Time24 for 24-hour display,
                // Time for 12-hour display.
                String time;
                if (MyApplication.use24HourFormat()) {
                    time = "Time24";
                } else {
                    time = "Time";
                }
                // A DelayAmount above 5 turns the status red unless the delayed flag already did.
                // Only the scheduled and en-route labels are replaced by delayed. The DelayTime
                // text is then appended, so a landed flight with a delay reads as landed followed
                // by its delay time.
                float delayAmout = flightJson.getInt("DelayAmount");
                int statusColor = delayed ? Color.RED : plain;
                if (!delayed && delayAmout > 5) {
                    statusColor = Color.RED;
                    if (statusText.equals(getResources().getString(R.string.scheduled))||statusText.equals(getResources().getString(R.string.en_route))) {
                        statusText = getResources().getString(R.string.delayed);
                    }
                    String delayTime = flightJson.getJSONObject("DelayTime").getString(time);
                    statusText = statusText+" "+delayTime;
                }
                final TextView statusTextView = findViewById(R.id.statusText);
                // A red status also swaps the status icon.
                if (statusColor == Color.RED) {
                    ImageView imgView = findViewById(R.id.statusImg);
                    imgView.setImageResource(R.drawable.statusnotok_2x);
                }
                final TextView sd1 = findViewById(R.id.schedDateFrom);
                // The scheduled departure date is shown as weekday, day and month; an empty or
                // unparseable date leaves the label blank.
                try {
                    Date d = formatter.parse(readPath("Departure.ScheduledTime.@attributes.Date"));
                    sd1.setText(timeFormat.format(d));
                } catch (Exception e) {
                    sd1.setText("");
                }
                // Both date labels show the current date in the device's time zone, not in either
                // airport's zone.
                Date currentTime = new Date();
                ((TextView)findViewById(R.id.dateFrom)).setText(timeFormat.format(currentTime));
                ((TextView)findViewById(R.id.dateTo)).setText(timeFormat.format(currentTime));
                ((TextView)findViewById(R.id.schedTimeFrom)).setText(readPath("Departure.ScheduledTime.@attributes."+time));
                final TextView ed1 = findViewById(R.id.estimDateFrom);
                // The actual departure date follows the same rule; a missing actual time simply
                // gives blank labels.
                try {
                    Date d = formatter.parse(readPath("Departure.ActualTime.@attributes.Date"));
                    ed1.setText(timeFormat.format(d));
                } catch (Exception e) {
                    ed1.setText("");
                }
                ((TextView)findViewById(R.id.estimTimeFrom)).setText(readPath("Departure.ActualTime.@attributes."+time));

                ((TextView)findViewById(R.id.terminalFrom)).setText(readPath("Departure.Terminal.@attributes.Value"));
                ((TextView)findViewById(R.id.gateFrom)).setText(readPath("Departure.Gate.@attributes.Value"));
                ((TextView)findViewById(R.id.terminalTo)).setText(readPath("Arrival.Terminal.@attributes.Value"));
                ((TextView)findViewById(R.id.gateTo)).setText(readPath("Arrival.Gate.@attributes.Value"));
                statusTextView.setText(statusText);
                ((TextView)findViewById(R.id.airlineName)).setText(readPath("Airline"));
                ImageView airlineImage = findViewById(R.id.airlineImg);
                // The airline logo is loaded asynchronously by Picasso using the airline code as
                // the file name.
                Picasso.get().load("https://flightdata.example/uploads/air/" + readPath("AirlineCode") + ".png").into(airlineImage);
                // Entry 0 is skipped, so a view is added for each entry from index 1 on. With
                // fewer than two entries, both codeshare rows are hidden. Each logo is named by
                // the text before the first space of the entry.
                JSONArray codeshare = flightJson.optJSONArray("codeshare");
                if (codeshare == null) codeshare = new JSONArray();
                if (codeshare.length() < 2) {
                    findViewById(R.id.cds1).setVisibility(View.GONE);
                    findViewById(R.id.cds2).setVisibility(View.GONE);
                } else {
                    LinearLayout codeshareLayout = findViewById(R.id.codeshareLayout);
                    for (int i = 1; i < codeshare.length(); i++) {
                        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.codeshare, null);
                        String codeshareFlight = codeshare.getString(i);
                        ((TextView)v.findViewById(R.id.codeshare_flight)).setText(codeshareFlight);
                        String[] codeshareParts = codeshareFlight.split(" ");
                        final ImageView imgCodeshare = v.findViewById(R.id.codeshare_img);
                        Picasso.get().load("http://flightdata.example/uploads/air/" + codeshareParts[0] + ".png").into(imgCodeshare);
                        codeshareLayout.addView(v);
                    }
                }
                // The spherical law of cosines on the two airport coordinates gives the central
                // angle in radians. Any missing coordinate makes parseFloat throw and leaves
                // distOK false, which later hides the diagram.
                double from_a = 0;
                double from_o = 0;
                double to_a = 0;
                double to_o = 0;
                boolean distOK = false;
                try {
                    from_a = Float.parseFloat(readPath("Departure_Airport_lat"));
                    from_o = Float.parseFloat(readPath("Departure_Airport_lng"));
                    to_a = Float.parseFloat(readPath("Arrival_Airport_lat"));
                    to_o = Float.parseFloat(readPath("Arrival_Airport_lng"));
                    double pi = Math.PI;
                    double from_a_rad = pi * from_a / 180.0;
                    double to_a_rad = pi * to_a / 180.0;
                    double dist_rad = (pi * (from_o - to_o)/180.0);
                    double dist = Math.acos(Math.sin(from_a_rad) * Math.sin(to_a_rad) + Math.cos(from_a_rad) * Math.cos(to_a_rad) * Math.cos(dist_rad));

                    // The angle in degrees times 60 times 1.1515 gives statute miles; times
                    // 1.609344 gives kilometres, and times 1000 gives metres. One degree comes to
                    // about 111.19 km. The label shows whole kilometres through formatDistance.
                    dist = ((dist * 180.0) / pi) * 60 * 1.1515 * 1.609344 * 1000;
                    TextView kmView = findViewById(R.id.km);
                    kmView.setText(application.formatDistance(String.valueOf((int) (dist / 1000))));
                    distOK = true;
                } catch (Exception e) {
                }

                ((TextView)findViewById(R.id.schedDateTo)).setText("");
                ((TextView)findViewById(R.id.schedTimeTo)).setText("");
                ((TextView)findViewById(R.id.estimDateTo)).setText("");
                ((TextView)findViewById(R.id.estimTimeTo)).setText("");
                // The departure clock uses the departure zone from the record.
                // TimeZone.getTimeZone returns GMT for an unknown or empty ID.
                departureTimeFormat = new SimpleDateFormat("HH:mm");
                departureTimeFormat.setTimeZone(TimeZone.getTimeZone(readPath("Departure.TimeZone.@attributes.TimeZone")));
                timeFromView.setText(departureTimeFormat.format(new Date()));
                timeToFormat = new SimpleDateFormat("HH:mm");
                timeToFormat.setTimeZone(TimeZone.getTimeZone(readPath("Arrival.TimeZone.@attributes.TimeZone")));
                // Without an arrival zone the arrival clock stays blank. timeToFormat becomes
                // null, and the tick checks for that.
                if (readPath("Arrival.TimeZone.@attributes.TimeZone").length() > 0) {
                    timeToView.setText(timeToFormat.format(new Date()));
                } else {
                    timeToView.setText("");
                    timeToFormat = null;
                }
                // The handler runs on the main looper, so the tick may update views directly. The
                // first tick comes after 1000 ms.
                clockHandler = new Handler(application.getMainLooper());
                clockHandler.postDelayed(clockTick = new Runnable() {
                    boolean blink = false;
                    @Override
                    public void run() {
                        // blink flips on every tick, and on blinking ticks the colon is replaced
                        // by a space.
                        blink = !blink;
                        Date currentTime = new Date();

                        String newTime = departureTimeFormat.format(currentTime);
                        if (blink) {
                            newTime = newTime.replace(':', ' ');
                        }
                        timeFromView.setText(newTime);
                        if (timeToFormat != null) {
                            newTime = timeToFormat.format(currentTime);
                            if (blink) {
                                newTime = newTime.replace(':', ' ');
                            }
                            timeToView.setText(newTime);
                        }
                        // The plane is moved only while the diagram is visible and constraintSet
                        // exists. Time since departureMillis divided by durationSeconds is clamped
                        // to 0 through 1 and used as the horizontal bias.
                        if (diagram != null && constraintSet != null && diagram.getVisibility() == View.VISIBLE) {
                            long currentMillis = currentTime.getTime();
                            long elapsedDiff = currentMillis-departureMillis;
                            double elapsedSeconds = elapsedDiff/1000;
                            double part = elapsedSeconds/durationSeconds;
                            if (part < 0) part = 0;
                            if (part > 1) part = 1;
                            constraintSet.setHorizontalBias(R.id.plane, (float) part);
                            constraintSet.applyTo(diagram);
                        }
                        // The clock reschedules itself every 500 ms, so the colon blinks once per
                        // second. onStop removes these callbacks so the loop does not run while the
                        // activity is hidden, and onRestart posts it again.
                        clockHandler.postDelayed(this,500);
                    }
                }, 1000);
                diagram = findViewById(R.id.diagram);
                boolean diagramShown = false;
                try {
                    // The arrival dates and times are filled here and not earlier, so an error in
                    // the code above leaves them blank.
                    final TextView sd2 = findViewById(R.id.schedDateTo);
                    try {
                        Date sd = formatter.parse(readPath("Arrival.ScheduledTime.@attributes.Date"));
                        sd2.setText(timeFormat.format(sd));
                    } catch (Exception e) {
                        sd2.setText("");
                    }
                    ((TextView)findViewById(R.id.schedTimeTo)).setText(readPath("Arrival.ScheduledTime.@attributes."+time));
                    final TextView ed2 = findViewById(R.id.estimDateTo);
                    try {
                        Date sd2D = formatter.parse(readPath("Arrival.ActualTime.@attributes.Date"));
                        ed2.setText(timeFormat.format(sd2D));
                    } catch (Exception e) {
                        ed2.setText("");
                    }
                    ((TextView)findViewById(R.id.estimTimeTo)).setText(readPath("Arrival.ActualTime.@attributes."+time));

                    // Record times are local wall-clock times. Parsing them as UTC and then
                    // subtracting the airport zone's offset gives the real instant. For example,
                    // 10:00 in a zone two hours ahead parses as 10:00 UTC, and removing 7,200,000
                    // ms gives 08:00 UTC.
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm");
                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    TimeZone timeZoneFrom = TimeZone.getTimeZone(readPath("Departure.TimeZone.@attributes.TimeZone"));
                    long diff;
                    long departureActualMillis = 0;
                    long arrivalActualMillis = 0;
                    long from;
                    long to;
                    // The scheduled departure and arrival must both parse, otherwise the catch
                    // below hides the diagram. Actual times are optional and have their own try
                    // blocks.
                    Date d = dateFormatGmt.parse(readPath("Departure.ScheduledTime.@attributes.Date")+" "+readPath("Departure.ScheduledTime.@attributes.Time24"));
                    from = d.getTime() - timeZoneFrom.getOffset(d.getTime());
                    departureMillis = from;
                    try {
                        d = dateFormatGmt.parse(readPath("Departure.ActualTime.@attributes.Date")+" "+readPath("Departure.ActualTime.@attributes.Time24"));
                        departureActualMillis = d.getTime() - timeZoneFrom.getOffset(d.getTime());
                    } catch (Exception e) {
                    }
                    TimeZone timeZoneTo = TimeZone.getTimeZone(readPath("Arrival.TimeZone.@attributes.TimeZone"));
                    d = dateFormatGmt.parse(readPath("Arrival.ScheduledTime.@attributes.Date")+" "+readPath("Arrival.ScheduledTime.@attributes.Time24"));
                    to = d.getTime() - timeZoneTo.getOffset(d.getTime());
                    try {
                        d = dateFormatGmt.parse(readPath("Arrival.ActualTime.@attributes.Date")+" "+readPath("Arrival.ActualTime.@attributes.Time24"));
                        arrivalActualMillis = d.getTime() - timeZoneTo.getOffset(d.getTime());
                    } catch (Exception e) {
                    }
                    diff = to-from;

                    durationSeconds = diff/1000;
                    long actualDuration = (arrivalActualMillis-departureActualMillis)/1000;
                    // Actual times replace the scheduled pair only when an actual departure was
                    // parsed and the actual arrival comes after it. A flight with an actual
                    // departure but no actual arrival gives a negative difference, so both the
                    // start and the duration stay scheduled.
                    if (departureActualMillis > 0 && actualDuration > 0 && !Double.isNaN(actualDuration)) {
                        departureMillis = departureActualMillis;
                        durationSeconds = actualDuration;
                    }

                    Date now = new Date();
                    Calendar c = Calendar.getInstance();
                    TimeZone tz = c.getTimeZone();

                    long nowMillis = now.getTime();
                    // With durationSeconds 7200 and 1800 seconds since departure, part is 0.25 and
                    // the plane sits a quarter of the way along. Before departure it clamps to 0,
                    // and after arrival to 1.
                    long currentTimeSeconds = (nowMillis-departureMillis)/1000;
                    double part = currentTimeSeconds/durationSeconds;
                    if (part < 0) part = 0;
                    if (part > 1) part = 1;
                    // Any progress at all relabels the departure side as actual.
                    if (part > 0) {
                        estFrom.setText(R.string.actual_time);
                    }
                    // A duration of 5400 seconds gives 1 hour and 30 minutes, shown as 01:30. A
                    // duration under a minute leaves diagramShown false.
                    long hours = (long)(durationSeconds/3600);
                    long minutes = (long)((durationSeconds-hours*3600)/60);;
                    if (hours > 0 || minutes > 0) {
                        diagramShown = true;
                    }
                    ((TextView)findViewById(R.id.time)).setText(String.format("%02d:%02d", hours,minutes));


                    ImageView plane = findViewById(R.id.plane);

                    // The cloned set is kept in the field, and the tick keeps changing its bias
                    // and applying it again.
                    constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
                    constraintSet.clone(diagram);
                    constraintSet.setHorizontalBias(R.id.plane, (float)part);
                    constraintSet.applyTo(diagram);
                } catch (Exception e) {
                    diagram.setVisibility(View.GONE);
                }
                // no diagram for cancelled or non-operating flights, unknown distance or zero duration
                if (!diagramShown || delayed || !distOK) {
                    diagram.setVisibility(View.GONE);
                }
                // All ad and banner views are handled only when the remove-ads purchase flag is
                // not set.
                if (!MyApplication.prefs.getBoolean("removeadspurchased", false)) {
                    boolean bigBannerShown = false;
                    ImageView bIMG0 = findViewById(R.id.bannerImg1);
                    ImageView bIMG1 = findViewById(R.id.bannerImg2);
                    ImageView bIMG2 = findViewById(R.id.bannerImg3);
                    ImageView bIMG3 = findViewById(R.id.bannerImg4);
                    View bannerView = findViewById(R.id.banner);
                    LinearLayout texts = findViewById(R.id.texts);
                    TextView bannerTitle = findViewById(R.id.bannerTitle);
                    TextView bannerText = findViewById(R.id.bannerText);
                    Button bannerButton = findViewById(R.id.bannerButton);
                    try {
                        // Banners in the app config are keyed by airport code: the arrival airport
                        // on the arrival view, the departure airport otherwise. A missing key
                        // shows no banner.
                        final JSONObject banners = MyApplication.config.getJSONObject("banners");
                        if (banners.has(arrivals ? toAirport : fromAirport)) {
                            final JSONObject banner = banners.getJSONObject(arrivals ? toAirport : fromAirport);
                            String url = banner.getString("url_android");
                            bigBannerShown = true;
                            bannerTitle.setText(application.getLocalizedString(banner, "title"));
                            bannerText.setText(application.getLocalizedString(banner, "text"));
                            bannerButton.setText(application.getLocalizedString(banner, "txt2"));
                            Picasso.get().load("https://flightdata.example/uploads/i/i/"+banner.getString("img_ipad")).into(bIMG0);
                            Picasso.get().load("https://flightdata.example/uploads/i/i/"+banner.getString("img1")).into(bIMG1);
                            Picasso.get().load("https://flightdata.example/uploads/i/i/"+banner.getString("img2")).into(bIMG2);
                            Picasso.get().load("https://flightdata.example/uploads/i/i/"+banner.getString("img3")).into(bIMG3);
                            // The package name is the text between the first and second "=" of
                            // url_android, so "x?id=pkg" gives "pkg".
                            String[] url1 = url.split("=");
                            final String packageName = url1[1];
                            bannerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The market URI is tried first; if no app handles it, the
                                        // store's web page for the same package opens instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                }
                            });
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LinearLayout greklam = findViewById(R.id.greklam);
                    FrameLayout reklam = findViewById(R.id.reklam);
                    TextView reklam_city = findViewById(R.id.reklam_city);
                    TextView reklam_slogan = findViewById(R.id.reklam_slogan);
                    TextView reklam_link = findViewById(R.id.reklam_link);
                    boolean adShown = false;
                    if (!bigBannerShown) {
                        if ((MyApplication.adverts != null && MyApplication.advertTexts != null)) {
                            int a;
                            JSONObject adFrom = null;
                            if (adFrom == null) {
                                // Fallback adverts are scanned only when no banner was shown, and
                                // only adverts with a non-empty android field count. The loops do
                                // not stop at a match, so the last advert whose airports text
                                // contains the destination code wins. The departure code is tried
                                // only when none matched. Both tests are plain substring checks.
                                for (a = 0; a < MyApplication.adverts.length(); a++) {
                                    JSONObject advert = MyApplication.adverts.getJSONObject(a);
                                    if (advert.has("android")&&advert.getString("android").length()>0) {
                                        if (advert.getString("airports").contains(toAirport)) {
                                            adFrom = advert;
                                        }
                                    }
                                }
                            }
                            if (adFrom == null) {
                                for (int i = 0; i < MyApplication.adverts.length(); i++) {
                                    JSONObject advert = MyApplication.adverts.getJSONObject(i);
                                    if (advert.has("android")&&advert.getString("android").length()>0) {
                                        if (advert.getString("airports").contains(fromAirport)) {
                                            adFrom = advert;
                                        }
                                    }
                                }
                            }
                            // The slogan and link texts are set even when no advert matches.
                            reklam_slogan.setText(application.getLocalizedString(MyApplication.advertTexts, "atext2"));
                            reklam_link.setText(application.getLocalizedString(MyApplication.advertTexts, "atext3"));
                            if (adFrom != null) {
                                adShown = true;
                                reklam_city.setText(application.getLocalizedString(adFrom, "atext1"));
                                reklam.setVisibility(View.VISIBLE);
                                adPackage = adFrom.getString("android");
                            }
                        }
                    }
                    // With neither a banner nor an advert, an AdMob banner is requested. A stored
                    // GDPR value of 999 adds the "npa" extra, which asks for non-personalized ads.
                    if (!bigBannerShown && !adShown) {
                        reklam.setVisibility(View.GONE);
                        Bundle extras = new Bundle();
                        if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
                            AdRequest.Builder b = new AdRequest.Builder();
                            AdRequest adRequest = b.build();
                            AdView mAdView = findViewById(R.id.adView);
                            mAdView.loadAd(adRequest);
                        } else {
                            extras.putString("npa", "1");
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            AdView mAdView = findViewById(R.id.adView);
                            mAdView.loadAd(adRequest);
                        }
                    } else {
                        // A banner or advert already fills the slot, so greklam is hidden.
                        greklam.setVisibility(View.GONE);
                    }
                } else {
                    // After the purchase both ad containers are hidden.
                    LinearLayout greklam = findViewById(R.id.greklam);
                    FrameLayout reklam = findViewById(R.id.reklam);
                    greklam.setVisibility(View.GONE);
                    reklam.setVisibility(View.GONE);
                }
        } catch(JSONException e1) {
            e1.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Runs even when the try above stopped early.
        stripeRows(2);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only after the aircraft response supplied a non-empty model. Before
        // that the menu is empty, and invalidateOptionsMenu in the response callback rebuilds it.
        if (aircraftInfo != null) {
            try {
                if (aircraftInfo.getJSONObject("i").getString("model").length() > 0) {
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.flight_menu, menu);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns RESULT_OK with an empty intent and finishes. Execution then
        // continues into the switch, where the home id falls through to the superclass.
        if (item.getItemId()==android.R.id.home) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        switch (item.getItemId()) {
            case (R.id.action_aircraft):
                onAircraftClick(null);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * adPackage is set only when a fallback advert was shown. The market URI is tried first and
     * the web page is the fallback.
     */
    public void onReklamClick(View view) {
        final String packageName = adPackage;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Both are created in onCreate and stay null if onCreate stopped before the clock was set up,
     * hence the null checks below.
     */
    private Handler clockHandler;
    private Runnable clockTick;

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same runnable instance is posted again, so its blink state carries over, and it
        // resumes on its usual 500 ms rhythm.
        if (clockHandler != null) clockHandler.postDelayed(clockTick, 500);
    }

    @Override
    public void onStop() {
        // Clears every pending post on this handler; the clock tick is the only thing it ever
        // posts.
        if (clockHandler != null) clockHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
