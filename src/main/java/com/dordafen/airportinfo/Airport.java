/*
 * Shows one airport's detail screen by looking the airport up in MyApplication.airportsData under
 * the id passed in the launching intent, then filling a swipeable photo gallery, a live local
 * clock, weather, codes, statistics and an HTML description. Before that it shows either a house
 * advert whose airport list names this airport or a banner AdView, unless the ad-removal
 * preference is set. The gallery pages are static fragments, so onCreate stores the image list,
 * screen width and scale in static fields that the fragments read later. Section taps open
 * AirportInfo with a type tag and the airport's "d" object as JSON.
 */
package com.dordafen.airportinfo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.airportcrete.R;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Airport extends BaseLocaleActivity {

    /**
     * Key into MyApplication.airportsData, taken from the "airport" extra in onCreate; every
     * lookup in the click handlers and fillTextView depends on it being set first.
     */
    private String airportId;
    /**
     * Raw airport JSON from the "ap" extra; onCreate parses it only for its "tz" time zone, and
     * onMapClick passes the string unchanged to MapsActivity.
     */
    private String airportJson;

    /**
     * Store package of the matched house advert; assigned only when onCreate finds one, and read
     * by onReklamClick to build the store links.
     */
    String adPackage = null;

    /**
     * Static so that SectionFragment, which holds no reference to this activity, can read them;
     * onCreate must assign all three before the pager asks for pages, and a later Airport screen
     * overwrites them.
     */
    static JSONArray images;
    static int screenWidth;
    static Double imageScale;

    private ViewPager galleryPager;
    /**
     * Runs the clock runnable on the main looper; onDestroy drops its pending callbacks, otherwise
     * the runnable would keep rescheduling itself after the screen is gone.
     */
    private Handler handler;
    TextView timeView;
    private SectionsPagerAdapter pagerAdapter;

    /**
     * Resolves the view id from its resource name at runtime, so idName must match a TextView id
     * in the layout, then shows the localized jsonName field of the airport's "d" object; a JSON
     * error only logs and leaves the view unchanged.
     */
    public void fillTextView(String idName, String jsonName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        TextView tv = findViewById(id);
        try {
            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            tv.setText(application.getLocalizedString(apd, jsonName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each section handler sends AirportInfo a type tag, a localized title and the whole "d"
     * object as a JSON string; for "access" AirportInfo builds the transport buttons from that
     * object. A missing airport or "d" entry logs and opens nothing.
     */
    public void onAccessClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "access");
            intent.putExtra("title", getResources().getString(R.string.access));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "contacts" type makes AirportInfo build call, email and link buttons from the same "d"
     * object.
     */
    public void onContactsClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "contacts");
            intent.putExtra("title", getResources().getString(R.string.contacts));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For "carrentals" AirportInfo renders the localized "carrentals" field of "d" as HTML.
     */
    public void onCarrentalClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "carrentals");
            intent.putExtra("title", getResources().getString(R.string.car_rentals));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "vatrefund" type is shown the same way as car rentals, from the "vatrefund" field.
     */
    public void onVatrefindClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "vatrefund");
            intent.putExtra("title", getResources().getString(R.string.vat_refund));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "carparking" type reads the "carparking" field of "d" and shows it in a web view.
     */
    public void onParkingClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "carparking");
            intent.putExtra("title", getResources().getString(R.string.car_parking));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "services" type makes AirportInfo split the localized "services" text into one button
     * per entry.
     */
    public void onAServicesClick(View view) {
        try {
            Intent intent = new Intent(this, AirportInfo.class);
            intent.putExtra("type", "services");
            intent.putExtra("title", getResources().getString(R.string.services));

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            JSONObject apd = ap.getJSONObject("d");
            intent.putExtra("data", apd.toString());

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        // clear the scroll flags
        layoutParams.setScrollFlags(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both extras are read before the advert matching and the JSON lookups below, which need
        // airportId.
        airportId = getIntent().getStringExtra("airport");
        airportJson = getIntent().getStringExtra("ap");

        boolean adShown = false;

        LinearLayout gAd = findViewById(R.id.greklam);
        FrameLayout ad = findViewById(R.id.reklam);
        TextView reklamc = findViewById(R.id.reklam_city);
        TextView reklamText1 = findViewById(R.id.reklam_slogan);
        TextView reklamLink = findViewById(R.id.reklam_link);

        // The whole advert block is skipped, and the greklam container hidden, once the
        // "removeadspurchased" preference is true.
        if(!MyApplication.prefs.getBoolean("removeadspurchased", false)) {
            try {
                if (!(MyApplication.adverts == null || MyApplication.advertTexts == null)) {
                    JSONObject ad2 = null;
                    // Keeps the last advert in array order that has a non-empty "android" package
                    // and whose "airports" string contains airportId as a substring; for example
                    // "HER,CHQ" matches the id "HER".
                    for (int i = 0; i < MyApplication.adverts.length(); i++) {
                        JSONObject air = MyApplication.adverts.getJSONObject(i);
                        if (air.has("android") && air.getString("android").length() > 0) {
                            String list = air.getString("airports");
                            if (list.contains(airportId)) {
                                ad2 = air;
                            }
                        }
                    }

                    // The slogan and link texts are filled whenever both lists exist, even with no
                    // match, since the house advert frame is then set to GONE below.
                    reklamText1.setText(application.getLocalizedString(MyApplication.advertTexts, "atext2"));
                    reklamLink.setText(application.getLocalizedString(MyApplication.advertTexts, "atext3"));

                    // A match shows the house advert, records its package for onReklamClick and
                    // skips the AdView path below.
                    if (ad2 != null) {
                        reklamc.setText(application.getLocalizedString(ad2, "atext1"));
                        ad.setVisibility(View.VISIBLE);
                        adShown = true;
                        adPackage = ad2.getString("android");
                    }
                }
            } catch (Exception e) {
                // Any JSON or other error here leaves adShown false, so the banner AdView is used
                // instead.
                e.printStackTrace();
            }

            if (!adShown) {
                ad.setVisibility(View.GONE);

                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                com.google.android.gms.ads.AdRequest adRequest = null;
                // A stored "GDPR" value of 999 adds an AdMob network extras bundle carrying "npa"
                // = "1" to the request; any other value, including the default 1 when unset,
                // builds a plain request.
                if(MyApplication.prefs.getInt("GDPR", 1) != 999) {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                            .build();
                } else {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                            .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
                            .build();
                }

                com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
                adView.loadAd(adRequest);

            } else {
                // With a house advert shown, the greklam container is hidden and no AdView request
                // is made.
                gAd.setVisibility(View.GONE);
            }
        } 
        else {
            gAd.setVisibility(View.GONE);

        }

        timeView = findViewById(R.id.time);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Gallery height keeps a 500:666 ratio to the screen width; on a 1332-pixel-wide screen
        // imageScale is 2.0 and h0 is 1000 pixels, and SectionFragment repeats this calculation
        // for each image.
        imageScale = screenWidth / 666.0;
        int h0 = (Double.valueOf(500.0 * imageScale)).intValue();

        try {
            String apTitle = getIntent().getStringExtra("title");
            setTitle(apTitle);

            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            final JSONObject apd = ap.getJSONObject("d");
            images = ap.getJSONArray("i");
            // Images are reordered with sortByPos before the adapter is attached, since getCount
            // and each page index read this static array.
            images = sortByPos(images);

            pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            galleryPager = findViewById(R.id.galleryPager);
            galleryPager.setAdapter(pagerAdapter);
            // Keeps up to three pages on each side of the current one alive, so nearby images are
            // not rebuilt while swiping.
            galleryPager.setOffscreenPageLimit(3);
            // With no images the pager keeps its layout size and shows zero pages.
            if(images.length() > 0) {
                galleryPager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, h0));
            }

            UnderlinePageIndicator indicator = findViewById(R.id.indicators);
            indicator.setFades(false);
            indicator.setViewPager(galleryPager);

            final JSONObject ap0 = new JSONObject(airportJson);
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // The clock uses the airport's own "tz" time zone from the "ap" JSON, not the device
            // zone, and is set at once so it is not blank before the first tick.
            timeFormat.setTimeZone(TimeZone.getTimeZone(ap0.getString("tz")));
            timeView.setText(timeFormat.format(new Date()));
            handler = new Handler(application.getMainLooper());
            // The first tick comes after one second, then every 500 ms; blink flips each tick, so
            // on alternate ticks the colon becomes a space, for example "14:05" shows as "14 05",
            // making it flash once per second.
            handler.postDelayed(new Runnable() {

                boolean blink = false;
                @Override
                public void run() {
                    blink = !blink;
                    Date now = new Date();
                    String ts = timeFormat.format(now);
                    if(blink) {
                        ts = ts.replace(':', ' ');
                    }
                    timeView.setText(ts);
                    handler.postDelayed(this, 500);
                }
            }, 1000);

            TextView code_text = findViewById(R.id.code);
            code_text.setText(application.getLocalizedString(apd, "iata") + "/" + application.getLocalizedString(apd, "icao"));

            ImageView weather_icon = findViewById(R.id.weather_icon);
            // Night icons map to day drawables: an icon value of "01n.png" becomes the resource
            // name "w01d".
            String iconId = "w" + ap.getJSONObject("w").getString("icon").replace("n.", "d.").replace(".png", "");
            weather_icon.setImageResource(getResources().getIdentifier(iconId, "drawable", getPackageName()));

            TextView weather_temp = findViewById(R.id.weather_temp);
            int t = ap.getJSONObject("w").getInt("t");
            // Temperatures of -200 or lower are not displayed; the field then keeps its layout
            // text.
            if(t > -200) {
                weather_temp.setText(application.formatTemperature(t));
            }

            WebView infoWeb = findViewById(R.id.infoWeb);
            String text0 = application.getLocalizedString(MyApplication.airportsData.getJSONObject(airportId).getJSONObject("d"), "text");
            String infoText = formatHtml(text0);

            infoWeb.setBackgroundColor(Color.TRANSPARENT);
            // The asset base URL lets relative links and images in the HTML resolve from the app's
            // assets folder.
            infoWeb.loadDataWithBaseURL("file:///android_asset/", infoText, "text/html", "UTF-8", "null");

            // Each view id name is paired with its field in "d"; passengers come from "pas" and
            // runways from "vvp".
            fillTextView("year", "year");
            fillTextView("passengers", "pas");
            fillTextView("terminals", "terminals");
            fillTextView("runways", "vvp");
        } catch (JSONException e) {
            // A failure anywhere in this block skips the remaining fills but still lets stripeRows
            // run.
            e.printStackTrace();
        }

        stripeRows(0);
    }

    /**
     * Supplies one SectionFragment per entry of the static images array.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Instantiates the fragment for the given page.
        @Override
        public Fragment getItem(int position) {
            return SectionFragment.newInstance(position);
        }

        // Number of gallery pages.
        @Override
        public int getCount() {
            // Reads the static array, so the count reflects whatever onCreate last assigned.
            return images.length();
        }
    }

    public static class SectionFragment extends Fragment {

        /**
         * The page index travels in the arguments bundle so a fragment recreated by the framework
         * can still find its image.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        // Builds the view showing one gallery image.
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_img, container, false);
            ImageView img = rootView.findViewById(R.id.img);

            int section_number = getArguments().getInt("section_number");

            try {
                // Looks the image up by the same index the adapter used; a missing entry only logs
                // and returns the empty page.
                JSONObject im = Airport.images.getJSONObject(section_number);

                int h0 = (Double.valueOf(500.0 * Airport.imageScale)).intValue();
                img.setLayoutParams(new LinearLayout.LayoutParams(Airport.screenWidth, h0));
                // Picasso loads the file named by "img" from a fixed remote path asynchronously
                // into the view.
                Picasso.get().load("https://travel-guide.example/uploads/air/" + im.getString("img")).into(img);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending clock callback so the self-reposting runnable stops with the
        // activity.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
     }

    /**
     * Prefers AirportMap when the airport has a non-empty "i2" array, passing that array as JSON;
     * if it is absent, empty or unreadable, falls back to MapsActivity with the raw airport JSON.
     */
    public void onMapClick(View view) {
        try
        {
            JSONObject ap = MyApplication.airportsData.getJSONObject(airportId);
            if(ap.has("i2") && ap.getJSONArray("i2").length() > 0)
            {
                Intent intent = new Intent(this, AirportMap.class);

                intent.putExtra("i2", ap.getJSONArray("i2").toString());
                startActivity(intent);
                return;
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MapsActivity.class);

        intent.putExtra("ap", airportJson);
        startActivity(intent);
    }

    /**
     * Up navigation sets RESULT_OK for the caller and finishes; the item is still passed to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the store app's market link first and falls back to the store's web page when no app
     * can handle it; both use the package chosen in onCreate.
     */
    public void onReklamClick(View view) {
        String package_ = adPackage;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
