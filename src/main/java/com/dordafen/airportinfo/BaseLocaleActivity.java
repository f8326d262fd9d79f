/*
 * Applies a language chosen in preferences to the activity and offers shared helpers for HTML
 * formatting, JSON ordering and row striping. applyLocale runs in attachBaseContext, onCreate and
 * onResume. appliedLanguage remembers the last language this instance applied, so later calls
 * return early unless the stored language changed. In onResume such a change restarts the activity
 * and its parents.
 */
package com.dordafen.airportinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dordafen.airportcrete.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLocaleActivity extends AppCompatActivity {

    private String appliedLanguage = "";
    Locale locale;
    public String currentLanguage;
    public MyApplication application;

    /**
     * Walks up through getParent, starting a fresh instance of each activity's class and finishing
     * the old one; the loop stops at the first activity without a parent.
     */
    public static void restartActivityChain(Activity activity) {
        while (activity != null) {
            Intent i = new Intent(activity, activity.getClass());
            activity.startActivity(i);
            activity.finish();
            activity = activity.getParent();
        }
    }

    /**
     * Copies the objects into a list, sorts them ascending by their integer "pos" and builds a new
     * array, leaving the input array in its order; every element must be a JSON object or
     * getJSONObject throws.
     */
    public static JSONArray sortByPos(JSONArray inputJsonArray) throws JSONException {
        JSONArray sortedJsonArray;

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < inputJsonArray.length(); i++) {
            jsonValues.add(inputJsonArray.getJSONObject(i));
        }
        Collections.sort( jsonValues, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "pos";

            @Override
            public int compare(JSONObject a, JSONObject b) {

                int cmp = 0;
                try {
                    // Ascending order by "pos"; 0 if either value is missing
                    int pos1 = a.getInt(KEY_NAME);
                    int pos2 = b.getInt(KEY_NAME);

                    return pos1-pos2;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return cmp;
            }
        } );

        sortedJsonArray = new JSONArray(jsonValues);

        return sortedJsonArray;
    }

    /**
     * Specific tags are replaced before the catch-all "[.:", whose dot matches any character, so
     * "[b:Gate] 5\nExit" becomes a blue span around Gate, then " 5</p><p>Exit", while an unknown
     * tag like "[x:" becomes a plain span.
     */
    public String formatHtml(String htmlStr) {
        if (htmlStr.length() > 0) {
            htmlStr = htmlStr.replaceAll("\\[s:", "<span style='font-weight:bold;'>");
            htmlStr = htmlStr.replaceAll("\\[b:", "<span style='color:#049cdb;'>");
            htmlStr = htmlStr.replaceAll("\\[g:", "<span style='color:#46a546;'>");
            htmlStr = htmlStr.replaceAll("\\[r:", "<span style='color:#9d261d;'>");
            htmlStr = htmlStr.replaceAll("\\[o:", "<span style='color:#f89406;'>");
            htmlStr = htmlStr.replaceAll("\\[h:", "<span style='font-size:19px;'>");
            htmlStr = htmlStr.replaceAll("\\[.:", "<span>");
            htmlStr = htmlStr.replaceAll("\\]", "</span>");
            htmlStr = htmlStr.replaceAll("\n", "</p><p>");
            htmlStr = htmlStr.replaceAll("<p></p>", "");
        }

        // The template adds its own outer paragraph, so empty input still yields "<p></p>" in the
        // body.
        return String.format("<html><style type='text/css'>body{font-family: \"Roboto Light\", sans-serif-light;font-size:15px;line-height: 1.35em; color:#333333;} p{ -webkit-margin-before:0;-webkit-margin-after:0.6em;margin:0;padding:0; margin-bottom:0.6em} a{color:#007AFF;text-decoration:none} b{font-weight:normal; color:#2f3a57}</style><body><p>%s</p></body></html>", htmlStr);
    }

    /**
     * Reads the "lang" preference, falling back to MyApplication.language when it is empty, sets
     * the JVM default locale and builds a context with it; a null context means the activity's
     * base context.
     */
    public Context applyLocale(boolean restart, Context context) {
        SharedPreferences prefs = MyApplication.prefs;
        String lang_code = prefs.getString("lang", "");

        if (context == null) {
            context = getBaseContext();
        }

        if (lang_code.length() == 0) {
            lang_code = MyApplication.language;
        }

        currentLanguage = lang_code;

        if (lang_code.equals(appliedLanguage)) {
            return context;
        }

        locale = new Locale(lang_code);
        Locale.setDefault(this.locale);
        Configuration config = new Configuration();

        // Handling Build Version of device
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(this.locale);
        } else {
            config.locale = this.locale;
        }

        // onCreate and onResume discard this context, so for them the effects are the default
        // locale, appliedLanguage and the optional restart.
        context = context.createConfigurationContext(config);
        appliedLanguage = lang_code;
        currentLanguage = lang_code;

        if (restart) {
            restartActivityChain(this);
        }

        return context;
    }

    /**
     * Children after fromIndex get alternating translucent white backgrounds: with fromIndex 0,
     * child 1 gets #80ffffff, child 2 #f0ffffff, and child 0 is untouched.
     */
    void stripeRows(int fromIndex) {
        LinearLayout rows = findViewById(R.id.rows);

        for(int i=0; i<rows.getChildCount(); i++) {
            if (i > fromIndex) {
                View vi = rows.getChildAt(i);
                vi.setBackgroundColor(Color.parseColor((i % 2 == 1 ? "#80ffffff" : "#f0ffffff")));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context context = applyLocale(false, base);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (MyApplication)getApplicationContext();

        // custom language
        applyLocale(false, null);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // custom language
        applyLocale(true, null);
    }
}
