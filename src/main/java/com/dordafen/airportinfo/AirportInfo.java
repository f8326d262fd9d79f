/*
 * Shows one section of an airport's details, chosen by the "type" extra, from the JSON object
 * passed in "data". onCreate parses that object into info, then either builds a list of buttons
 * for contacts, transport modes or services, or hides the list and renders an HTML field in a web
 * view. Buttons that drill deeper start another AirportInfo with a new type and the same object,
 * so one activity class serves every level. A phone call stores the number in phone and may wait
 * for the CALL_PHONE permission result before dialing.
 */
package com.dordafen.airportinfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.airportcrete.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportInfo extends BaseLocaleActivity {

    /**
     * Parsed from the "data" extra in onCreate; every row builder reads it, and drill-down buttons
     * pass it on re-serialized.
     */
    public JSONObject info;
    public String infoType;

    /**
     * Adds a button only when jsonName exists with a non-empty value; tapping it opens another
     * AirportInfo whose type is jsonName, which onCreate routes to showWebInfo. JSON errors go to
     * the caller, so one failure stops the remaining rows.
     */
    public void addRowIfPresent(final String infoName, final String jsonName, LayoutInflater inflater, LinearLayout rows, final Context context) throws JSONException
    {
        if(info.has(jsonName) && info.getString(jsonName).length() > 0)
        {
            View infoRow = inflater.inflate(R.layout.info_row, null);
            Button button = infoRow.findViewById(R.id.button);
            button.setText(infoName);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, AirportInfo.class);
                    intent.putExtra("type", jsonName);
                    intent.putExtra("title", infoName);

                    intent.putExtra("data", info.toString());

                    context.startActivity(intent);
                }
            });

            rows.addView(infoRow);
        }
    }

    /**
     * The site value is parsed as-is into the ACTION_VIEW URI; no scheme is added.
     */
    public void addUrlRow(final String infoName, final String site, LayoutInflater inflater, LinearLayout rows) {
        View infoRow = inflater.inflate(R.layout.info_row, null);
        Button button = infoRow.findViewById(R.id.button);
        button.setText(infoName);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(site));
                startActivity(i);
            }
        });

        rows.addView(infoRow);
    }

    /**
     * Set by addContactRows and read by callPhone and onRequestPermissionsResult, since the
     * permission callback carries no number.
     */
    public String phone;
    /**
     * Dials directly when CALL_PHONE is granted; otherwise it asks for the permission with request
     * code 78 and the call happens in onRequestPermissionsResult.
     */
    public void callPhone() {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phone));
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    78);
        } else {
            //If Permission is already ON
            startActivity(phoneIntent);
        }
    }

    /**
     * Rows appear in fixed order metro, train, autobus, shuttle bus, taxi, each only if its field
     * is non-empty.
     */
    public void addTransportRows() {
        LinearLayout rows = findViewById(R.id.rows);
        LayoutInflater inflater = LayoutInflater.from(this);

        try {
            addRowIfPresent(this.getString(R.string.metro), "metro", inflater, rows, this);
            addRowIfPresent(this.getString(R.string.train), "train", inflater, rows, this);
            addRowIfPresent(this.getString(R.string.autobus), "autobus", inflater, rows, this);
            addRowIfPresent(this.getString(R.string.shuttle_bus), "shuttlebus", inflater, rows, this);
            addRowIfPresent(this.getString(R.string.taxi), "taxi", inflater, rows, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the button list and renders the localized field named by key as HTML, with the asset
     * folder as base URL.
     */
    public void showWebInfo(String key) {
        LinearLayout rows = findViewById(R.id.rows);
        rows.setVisibility(View.GONE);

        WebView web = findViewById(R.id.web);
        web.setVisibility(View.VISIBLE);

        String text0 = application.getLocalizedString(info, key);
        String text = formatHtml(text0);

        web.setBackgroundColor(Color.TRANSPARENT);
        web.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", "null");
    }

    /**
     * Same display as showWebInfo but for text already in hand, used for a single service entry
     * passed in the "text" extra.
     */
    public void showHtmlText(String text0) {
        LinearLayout rows = findViewById(R.id.rows);
        rows.setVisibility(View.GONE);

        WebView web = findViewById(R.id.web);
        web.setVisibility(View.VISIBLE);

        String text = formatHtml(text0);

        web.setBackgroundColor(Color.TRANSPARENT);
        web.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", "null");
    }

    public void addServiceRows() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout rows = findViewById(R.id.rows);

        String text = application.getLocalizedString(info, "services");
        // Entries in the localized "services" text start with '*'; within each, the first line is
        // the button title and the rest is the body. For "*ATM\nLevel 1\n*Wi-Fi" the split gives
        // "", "ATM\nLevel 1\n" and "Wi-Fi": only ATM gets a button, with body "Level 1", since the
        // empty and title-only chunks have fewer than two lines.
        String lines[] = text.split("\\*");

        for (String line : lines) {
            String lines2[] = line.split("\n");
            if (lines2.length > 1) {
                View infoRow = inflater.inflate(R.layout.info_row, null);
                Button button = infoRow.findViewById(R.id.button);
                button.setText(lines2[0]);
                final String title = lines2[0];
                final String text2 = TextUtils.join("\n", Arrays.copyOfRange(lines2, 1, lines2.length));
                final Context activity = this;
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The detail screen gets type "service" and the body in "text", which
                        // onCreate shows with showHtmlText.
                        Intent intent = new Intent(activity, AirportInfo.class);
                        intent.putExtra("type", "service");
                        intent.putExtra("title", title);
                        intent.putExtra("text", text2);

                        intent.putExtra("data", info.toString());

                        activity.startActivity(intent);
                    }
                });

                rows.addView(infoRow);
            }
        }
    }

    /**
     * Buttons are added in order call, email, website, Facebook, Twitter, Instagram, each only for
     * a non-empty field; a JSON error stops the rest.
     */
    public void addContactRows() {
        LinearLayout rows = findViewById(R.id.rows);
        LayoutInflater inflater = LayoutInflater.from(this);

        try {
            if(info.has("phone") && info.getString("phone").length() > 0) {

                View infoRow = inflater.inflate(R.layout.info_row, null);
                Button button = infoRow.findViewById(R.id.button);
                button.setText(R.string.call);
                // Stored in the field because callPhone may complete only after the permission
                // dialog returns.
                phone = info.getString("phone");
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        callPhone();
                    }
                });
                rows.addView(infoRow);
            }
            if(info.has("email") && info.getString("email").length() > 0) {
                View infoRow = inflater.inflate(R.layout.info_row, null);
                Button button = infoRow.findViewById(R.id.button);
                button.setText("Email");
                final String email = info.getString("email");
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                });

                rows.addView(infoRow);
            }
            if(info.has("site") && info.getString("site").length() > 0) {
                addUrlRow(this.getString(R.string.website), info.getString("site"), inflater, rows);
            }
            if(info.has("facebook") && info.getString("facebook").length() > 0) {
                addUrlRow("Facebook", info.getString("facebook"), inflater, rows);
            }
            if(info.has("twitter") && info.getString("twitter").length() > 0) {
                addUrlRow("Twitter", info.getString("twitter"), inflater, rows);
            }
            if(info.has("instagram") && info.getString("instagram").length() > 0) {
                addUrlRow("Instagram", info.getString("instagram"), inflater, rows);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        // clear the scroll flags
        layoutParams.setScrollFlags(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            String infoJson = getIntent().getStringExtra("data");
            // Parsing the "data" extra must succeed first; a malformed string skips the section
            // and stripeRows entirely.
            info = new JSONObject(infoJson);

            infoType = getIntent().getStringExtra("type");

            String apTitle = getIntent().getStringExtra("title");
            setTitle(apTitle);

            // A type with no case adds nothing but still reaches stripeRows; each case picks
            // between button rows and the web view.
            switch(infoType) {

                case "contacts":
                    addContactRows();
                    break;
                case "carparking":
                case "carrentals":
                case "vatrefund":
                    showWebInfo(infoType);
                    break;

                case "metro":
                case "train":
                case "autobus":
                case "shuttlebus":
                case "taxi":
                    showWebInfo(infoType);
                    break;

                // Access is a menu level: its transport buttons open further AirportInfo screens
                // handled by the metro to taxi cases.
                case "access":
                    addTransportRows();
                    break;

                case "services":
                    addServiceRows();
                    break;

                case "service":
                    String text = getIntent().getStringExtra("text");
                    showHtmlText(text);
                    break;

            }

            stripeRows(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation reports RESULT_OK and finishes this level only; the item still goes to the
        // superclass.
        if(id == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 78 from callPhone is handled; a denied or cancelled request does nothing,
     * and a grant dials the stored phone number after one more permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == 78) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Creating an intent
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

                //Checking again if permission is granted or not
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //Asking request Permissions
                    androidx.core.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE}, 78);
                    // Stops without calling when the recheck finds the permission still missing,
                    // after asking for it again.
                    return;
                }

                //And finally call intent
                startActivity(callIntent);

            }
        }
    }
}
