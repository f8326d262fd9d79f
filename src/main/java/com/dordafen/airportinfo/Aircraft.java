/*
 * Shows an aircraft detail screen built from a JSON string passed in the launching intent: a
 * title, a localized HTML description, formatted dimension and performance fields, and a swipeable
 * image gallery. The gallery's image array and computed image size live in static fields, so the
 * static page fragments can read them when the pager creates them. After the content it shows one
 * of three things: an in-house promotion matched against the "to" or "from" airport, a banner ad,
 * or nothing at all when the ad-removal purchase flag is set. The options menu offers a seat plan
 * only when the aircraft object has an "s" key.
 */
package com.dordafen.airportinfo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aircraft extends BaseLocaleActivity {

    private ViewPager viewPager;
    private GalleryAdapter adapter;
    /**
     * Parsed aircraft object, set in onCreate and read again by the menu callbacks.
     */
    private JSONObject info;

    /**
     * Static so that ImageFragment, a static nested class, can index into it; a later instance of
     * this activity replaces it.
     */
    static JSONArray images;
    static int screenWidth;
    /**
     * Shared with every gallery page so each image view gets the same size as the pager.
     */
    static int imageHeight;
    String fromAirport, toAirport;
    /**
     * Package name taken from the matched promotion; it is set only when the promotion is shown
     * and is used by onReklamClick.
     */
    String reklamPackage = null;

    /**
     * Creates one page per entry in images; each page receives only its index and loads its own
     * picture.
     */
    public class GalleryAdapter extends FragmentPagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the static array at call time, so it reflects whatever onCreate last stored.
            return images.length();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(position);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Zero scroll flags keep the toolbar pinned instead of letting it scroll away with the
        // content.
        params.setScrollFlags(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Airport codes used below only to pick a matching promotion.
        fromAirport = getIntent().getStringExtra("from");
        toAirport = getIntent().getStringExtra("to");

        String str = getIntent().getStringExtra("aircraft");


        try {

            // Everything up to the page indicator shares this try block, so a missing key stops
            // the remaining setup steps at that point.
            info = new JSONObject(str);
            setTitle(info.getJSONObject("i").getString("manufacturer")+" "+info.getJSONObject("i").getString("model"));

            images = info.getJSONArray("a");

            screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Keeps a 700:594 ratio to the screen width; for example a width of 1080 gives 1080 /
            // 700.0 * 594 = 916.46, truncated to 916.
            imageHeight = Double.valueOf(screenWidth / 700.0 * 594).intValue();


            WebView infoWeb=findViewById(R.id.infoWeb);
            String infoText = JSONLocale.getLocalized(info.getJSONObject("i"), "text");
            infoText = formatHtml(infoText);
            infoWeb.setBackgroundColor(Color.TRANSPARENT);
            // The asset base URL lets the HTML refer to files in the app's assets by relative
            // path, and the transparent background lets the layout show through.
            infoWeb.loadDataWithBaseURL("file:///android_asset/", infoText, "text/html", "UTF-8", "null");

            ((TextView)findViewById(R.id.vLength)).setText(JSONLocale.formatLength(info.getJSONObject("i").getString("length")));
            ((TextView)findViewById(R.id.vHeight)).setText(JSONLocale.formatLength(info.getJSONObject("i").getString("height")));
            ((TextView)findViewById(R.id.vWingspan)).setText(JSONLocale.formatLength(info.getJSONObject("i").getString("wingspan")));
            ((TextView)findViewById(R.id.vSpeed)).setText(JSONLocale.formatSpeed(info.getJSONObject("i").getString("speed")));
            ((TextView)findViewById(R.id.valtitude)).setText(JSONLocale.formatLength(info.getJSONObject("i").getString("altitude")));
            ((TextView)findViewById(R.id.vweight)).setText(JSONLocale.formatWeight(info.getJSONObject("i").getString("takeoffweight")));
            ((TextView)findViewById(R.id.vRange)).setText(JSONLocale.formatRange(info.getJSONObject("i").getString("range")));


            adapter = new GalleryAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            viewPager = findViewById(R.id.galleryPager);
            viewPager.setAdapter(adapter);
            // Keeps up to three pages on each side of the current one alive, so swiping back does
            // not recreate their fragments.
            viewPager.setOffscreenPageLimit(3);
            // With an empty array the pager keeps its layout size instead of reserving space for
            // an image.
            if(images.length()>0) {
                viewPager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, imageHeight));
            }

            UnderlinePageIndicator titleIndicator = findViewById(R.id.indicators);
            // Without fading, the underline stays visible all the time.
            titleIndicator.setFades(false);
            titleIndicator.setViewPager(viewPager);

        } catch (JSONException e) {
            // A parse failure is only logged; the advertising setup below still runs.
            e.printStackTrace();
        }

        LinearLayout greklam = findViewById(R.id.greklam);
        FrameLayout reklam = findViewById(R.id.reklam);
        TextView reklamCity = findViewById(R.id.reklam_city);
        TextView reklamSlogan = findViewById(R.id.reklam_slogan);
        TextView reklamLink = findViewById(R.id.reklam_link);
        boolean reklamShown = false;
        // Promotions and ads are shown only when the ad-removal purchase has not been recorded.
        if(!MyApplication.prefs.getBoolean("removeadspurchased", false) ){
            try {

                if(MyApplication.adverts!=null && MyApplication.advertTexts!=null){

                    JSONObject existingReklam = null;

                    // Each match overwrites the previous one, so the last matching entry wins; a
                    // match needs a non-empty "android" value and a substring match in the
                    // "airports" string.
                    for(int i = 0; i< MyApplication.adverts.length(); i++){
                        JSONObject obj = MyApplication.adverts.getJSONObject(i);
                        if(obj.has("android")&&obj.getString("android").length()>0&&obj.getString("airports").contains(toAirport) ){
                            existingReklam = obj;
                        }
                    }
                    // The origin airport is searched only when no entry matched the destination.
                    if(existingReklam == null) {
                        for(int i = 0; i< MyApplication.adverts.length(); i++){
                            JSONObject obj = MyApplication.adverts.getJSONObject(i);
                            if(obj.has("android")&&obj.getString("android").length()>0&&obj.getString("airports").contains(fromAirport) ){
                                existingReklam = obj;
                            }
                        }
                    }

                    // reklam settings
                    reklamSlogan.setText( JSONLocale.getLocalized(MyApplication.advertTexts, "atext2"));
                    // These shared texts are filled in even when no entry matches, because in that
                    // case the promotion frame is hidden.
                    reklamLink.setText(JSONLocale.getLocalized(MyApplication.advertTexts, "atext3"));

                    // A matched entry makes the frame visible and stores the package for the click
                    // handler.
                    if (existingReklam != null){
                        reklamCity.setText(JSONLocale.getLocalized(existingReklam, "atext1"));
                        reklam.setVisibility(View.VISIBLE);
                        reklamPackage = existingReklam.getString("android");
                        reklamShown = true;
                    }

                }
            }catch (Exception e){
                // Any failure here, including a missing key, leaves reklamShown false, so the code
                // falls back to a banner ad.
                e.printStackTrace();
            }


            if(!reklamShown){

                reklam.setVisibility(View.GONE);

                Bundle extras = new Bundle();
                // This extras bundle is attached only when the stored GDPR value is 999; an unset
                // value defaults to 1 and gives a plain request.
                extras.putString("npa", "1");


                int GDPR = MyApplication.prefs.getInt("GDPR", 1 );
                AdRequest.Builder builder;
                if(GDPR!=999){
                    builder = new AdRequest.Builder();
                }else{
                    builder =
                            new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest adRequestAd= builder.build();

                ((AdView) findViewById(R.id.adView)).loadAd(adRequestAd);


            }else {
                // The promotion is shown, so the ad container is hidden.
                greklam.setVisibility(View.GONE);
            }
        }else {
            // The purchase flag hides the whole ad container.
            greklam.setVisibility(View.GONE);
        }

        stripeRows(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without an "s" object the menu stays empty; returning true still lets the menu be
        // displayed.
        if(info.has("s")) getMenuInflater().inflate(R.menu.aircraft_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen with RESULT_OK and an empty intent; there is no return here, so
        // control goes on to the checks below and then to the superclass.
        if (item.getItemId()== android.R.id.home) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

        }
        if (item.getItemId() == R.id.action_seatplan) {
            try {
                Intent openSeatmap = new Intent(getBaseContext(), Seatplan.class);
                // The seat plan travels as a JSON string, along with the current title.
                openSeatmap.putExtra("seatplan", info.getJSONObject("s").toString());
                openSeatmap.putExtra("title", getTitle());
                startActivityForResult(openSeatmap, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Tries the store app URI first; if no activity can handle it, it opens the same package's
     * store web page instead.
     */
    public void onReklamClick(View v) {
        String link = reklamPackage;

        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+link)));
        }catch(android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+link)));
        }

    }

    /**
     * A static class can be recreated by the fragment manager without an activity reference; it
     * gets its index from arguments and reads the shared static data.
     */
    public static class ImageFragment extends Fragment {


        public static ImageFragment newInstance(int sectionNumber) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_img, container, false);
            ImageView img = rootView.findViewById(R.id.img);
            // This index selects the file name in the static images array.
            int position = getArguments().getInt("section_number");

            try {
                LinearLayout.LayoutParams p =
                        new LinearLayout.LayoutParams(screenWidth,imageHeight);
                // Same fixed size as the pager, so every page fills it exactly.
                img.setLayoutParams(p);

                // Picasso loads the picture asynchronously, appending the array entry to the
                // upload base address.
                Picasso.get().load("https://media-host.example/uploads/air/"+images.getString(position)).into(img);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }
}
