/*
 * Shows a RecyclerView list of flights from a JSON array, with an optional banner row at position
 * 0. filter builds filteredFlights from the full array by substring search, and the constructor
 * and updateFlights rerun it with the last query; every row is bound from filteredFlights.
 * getItemCount reads shared preferences to decide whether the banner shows and stores that in
 * bannerHidden, which getItemViewType and onBindViewHolder then use to shift positions by one.
 * Tapping a flight opens the Flight activity with that flight's JSON, and tapping the banner hides
 * it for good and opens a store page.
 */
package com.dordafen.airportinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.airportcrete.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Full, unfiltered data; only filter reads it, and rows are always drawn from filteredFlights.
     */
    private JSONArray flights;
    /**
     * Static, so the context of the most recently constructed adapter is the one every instance
     * uses for resources and for starting activities.
     */
    private static Context appContext;
    private boolean showArrivals = false;
    /**
     * Set only in getItemCount, so the view type and position shift follow the value from the last
     * count.
     */
    private boolean bannerHidden;
    private JSONArray filteredFlights;
    /**
     * Kept so that a refresh through updateFlights reapplies the current search.
     */
    private String filterText = "";
    private final View.OnClickListener flightClickListener = new FlightClickListener();
    private final View.OnClickListener bannerClickListener = new BannerClickListener();


    /**
     * Running filter with the initial empty query makes filteredFlights hold every flight that has
     * the four airport fields.
     */
    public FlightListAdapter(Context context, JSONArray flights, boolean showarrivals) {
        FlightListAdapter.appContext = context;
        this.flights = flights;
        this.showArrivals = showarrivals;
        this.filter(this.filterText);
    }


    public static class FlightViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView timeView;
        public TextView gateView;
        public TextView terminalView;
        public TextView cityView;
        public TextView flightView;
        public TextView statusView;
        public ImageView airlineImage;
        LinearLayout rowBackground;

        public FlightViewHolder(View view) {
            super(view);
            this.rowView = view;
            this.rowBackground = view.findViewById(R.id.bg);
            this.timeView = rowView.findViewById(R.id.time);
            this.cityView = rowView.findViewById(R.id.city);
            this.flightView = rowView.findViewById(R.id.flight);
            this.statusView = rowView.findViewById(R.id.status);
            this.gateView = rowView.findViewById(R.id.gate);
            this.terminalView = rowView.findViewById(R.id.term);
            this.airlineImage = rowView.findViewById(R.id.airline_image);
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public View bannerView;

        public BannerViewHolder(View view) {
            super(view);
            this.bannerView = view;
        }
    }

    private String getNestedString(int position, String searchTerm) {
        String res = "";
        try {
            String[] parts = searchTerm.split("\\.");
            JSONObject obj = filteredFlights.getJSONObject(position);
            for (int i = 0; i < parts.length; i++) {
                if (i != parts.length - 1) {
                    if (obj.has(parts[i]))
                        obj = obj.getJSONObject(parts[i]);
                    else
                        break;
                } else {
                    if (obj.has(parts[i]))
                        res = obj.getString(parts[i]);
                    else
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Replaces the data and the direction, then reapplies the last query so that a search survives
     * a refresh.
     */
    public void updateFlights(JSONArray flights, boolean showarrivals) {
        this.flights = flights;
        this.showArrivals = showarrivals;
        this.filter(this.filterText);
    }


    /**
     * Type 1 is the banner, and only at position 0 while it is shown; every other row is a flight,
     * type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.bannerHidden) {
            return 0;
        } else {
            if (position == 0)
                return 1;
            else
                return 0;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;
        // Any view type other than 1 falls to the default branch and gets a flight row.
        switch (viewType) {
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flight_layout, parent, false);
                v.setOnClickListener(flightClickListener);
                vh = new FlightViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.airport_row_banner, parent, false);
                vh = new BannerViewHolder(v);
                v.setOnClickListener(bannerClickListener);
                break;
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        int i = 0;
        // Preferences are reread on each count, so clicking the banner or buying ad removal hides
        // it at the next layout. For example, 12 filtered flights with the banner shown give 13
        // items, and give 12 once it is hidden.
        bannerHidden = (MyApplication.prefs.getBoolean("airport_banner_clicked", false));
        if (MyApplication.prefs.getBoolean("removeadspurchased", false))
            bannerHidden = true;  //remove banner if ads are removed

        if (!bannerHidden)
            i = 1;

        if (filteredFlights == null)
            return 0 + i;
        else
            return filteredFlights.length() + i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: // Banner. Don't need to fill with data.
                break;
            default: // Flight
                try {
                    // After this shift, position indexes filteredFlights for the rest of the
                    // binding.
                    if (!bannerHidden) {
                        position--; // Reduce count by one because banner takes the first place
                    }

                    boolean cancelled = false;
                    boolean land = false;
                    String statusstring;
                    String color = "#2f3a57";
                    FlightViewHolder h = (FlightViewHolder) holder;
                    // Shading uses the shifted index, so the first flight is transparent whether
                    // or not the banner shows, and rows then alternate.
                    if ((position) % 2 != 0)
                        h.rowBackground.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    else
                        h.rowBackground.setBackgroundColor(Color.TRANSPARENT);

                    //tag to handle click on row
                    h.itemView.setTag(position + "");

                    statusstring = appContext.getResources().getString(R.string.scheduled);
                    // Only the first character of StatusCode is used, and the cases are
                    // case-sensitive ('a' and 'L' both mean landed). Unlisted codes, and an empty
                    // one, keep the "scheduled" text set just above.
                    String statusCode = filteredFlights.getJSONObject(position).getString("StatusCode");
                    switch (statusCode.isEmpty() ? ' ' : statusCode.charAt(0)) {
                        case 'N':
                            cancelled = true;
                            statusstring = appContext.getResources().getString(R.string.not_operational);
                            color = "#ff0000";
                            break;
                        case 'C':
                            cancelled = true;
                            statusstring = appContext.getResources().getString(R.string.canceled);
                            color = "#ff0000";
                            break;
                        case 'U':
                            statusstring = appContext.getResources().getString(R.string.unknown);
                            break;
                        case 'R':
                            statusstring = appContext.getResources().getString(R.string.redirected);
                            break;
                        case 'A':
                            statusstring = appContext.getResources().getString(R.string.en_route);
                            break;
                        case 'L':
                        case 'a':
                            land = true;
                            statusstring = appContext.getResources().getString(R.string.landed);
                            break;
                        case 'd':
                            statusstring = appContext.getResources().getString(R.string.departed);
                            break;
                        case 'b':
                            statusstring = appContext.getResources().getString(R.string.boarding);
                            break;
                        case 'c':
                            statusstring = appContext.getResources().getString(R.string.check_in);
                            break;
                        case 'S':
                            statusstring = appContext.getResources().getString(R.string.scheduled);
                            break;
                        case 'D':
                            statusstring = appContext.getResources().getString(R.string.diverted);
                            break;
                    }


                    // The same key, "Time" or "Time24", is used below for the scheduled, actual
                    // and delay times.
                    String time = "Time";
                    if (MyApplication.use24HourFormat()) {
                        time = "Time24";
                    }

                    // Read as an int, so a fractional value is not possible here; only values
                    // above 5 count as a delay.
                    float delay = filteredFlights.getJSONObject(position).getInt("DelayAmount");

                    // For example, a scheduled flight with DelayAmount 10 shows the delayed text
                    // followed by its DelayTime, in red. A landed flight with the same delay shows
                    // the landed text plus the DelayTime, which the actual-time step below may
                    // then replace.
                    if (cancelled == false && delay > 5) { // if not cancelled and delay more than 5 minutes. lets show that instead
                        color = "#ff0000";
                        if (statusstring.equals(appContext.getResources().getString(R.string.scheduled)) || statusstring.equals(appContext.getResources().getString(R.string.en_route))) {
                            statusstring = appContext.getResources().getString(R.string.delayed);
                        }
                        String delaytime = filteredFlights.getJSONObject(position).getJSONObject("DelayTime").getString(time);
                        statusstring = statusstring + " " + delaytime;
                    }


                    h.flightView.setText(filteredFlights.getJSONObject(position).getString("AirlineCode") + " " +
                            filteredFlights.getJSONObject(position).getString("FlightNumber"));
                    h.statusView.setText(statusstring);
                    JSONObject arrival;
                    if (showArrivals) {
                        h.cityView.setText(filteredFlights.getJSONObject(position).getString("Departure_Airport_name"));
                        arrival = filteredFlights.getJSONObject(position).getJSONObject("Arrival");
                    } else {
                        h.cityView.setText(filteredFlights.getJSONObject(position).getString("Arrival_Airport_name"));
                        arrival = filteredFlights.getJSONObject(position).getJSONObject("Departure");
                    }

                    // Builds the favorites key as airline~number~direction~airport~date, with
                    // direction "1" for arrivals and 0 for departures, and with the date's dashes
                    // turned into separators. For example, airline "XY", number "123", an arrival
                    // at airport "ABC" and date "YYYY-MM-DD" give "XY~123~1~ABC~YYYY~MM~DD".
                    String key = getNestedString(position, "AirlineCode") + "~"
                            + getNestedString(position, "FlightNumber") + "~"
                            + (showArrivals ? "1" : 0) + "~"
                            + getNestedString(position, showArrivals ? "Arrival_Airport" : "Departure_Airport") + "~"
                            + getNestedString(position, (showArrivals ? "Arrival" : "Departure") + ".ScheduledTime.@attributes.Date").replace("-", "~");

                    // A favorite's highlight replaces the alternating shading set above.
                    if (MyApplication.favorites.contains(key))
                        h.rowBackground.setBackgroundColor(Color.parseColor("#8cccccff"));

                    // Picasso loads the logo by airline code into the row's image view.
                    Picasso.get().load("https://airline-logos.example/uploads/air/" + filteredFlights.getJSONObject(position).getString("AirlineCode") + ".png").into(h.airlineImage);

                    // The time column always shows the scheduled time of the chosen Arrival or
                    // Departure object.
                    h.timeView.setText(arrival.getJSONObject("ScheduledTime").getJSONObject("@attributes").getString(time));
                    //show expected arrival time
                    if (showArrivals && (statusstring.equals(appContext.getResources().getString(R.string.scheduled)) || statusstring.equals(appContext.getResources().getString(R.string.en_route)))) {
                        // This runs only while the status is still plain scheduled or en route,
                        // never once it has become the delayed text. An ActualTime that is longer
                        // than one character and differs from the shown time then becomes
                        // "expected <time>". A missing ActualTime is ignored.
                        try {
                            String t = arrival.getJSONObject("ActualTime").getJSONObject("@attributes").getString(time);
                            if (t.length() > 1 && !t.equals(h.timeView.getText())) {
                                h.statusView.setText(appContext.getResources().getString(R.string.expected_time) + " " + t);
                            }
                        } catch (Exception ex) {
                        }
                    }

                    // For a delayed arrival that has landed, an actual landing time that differs
                    // from the scheduled one replaces the delay time in the status.
                    if (showArrivals && land && cancelled == false && delay > 5) { // show actual landing time if landed with a delay
                        try {
                            String t = arrival.getJSONObject("ActualTime").getJSONObject("@attributes").getString(time);
                            if (t.length() > 1 && !t.equals(h.timeView.getText())) {
                                h.statusView.setText(appContext.getResources().getString(R.string.landed) + " " + t);
                            }
                        } catch (Exception e) {
                        }
                    }

                    //set gate and terminal
                    try {
                        // Terminal and gate come from the same Arrival or Departure object chosen
                        // above. A missing or empty value is shown as "-", and an exception leaves
                        // both views untouched.
                        String terminal = "", gate = "";
                        if (arrival.has("Terminal"))
                            terminal = arrival.getJSONObject("Terminal").getJSONObject("@attributes").getString("Value");
                        if (arrival.has("Gate"))
                            gate = arrival.getJSONObject("Gate").getJSONObject("@attributes").getString("Value");

                        if (terminal.length() == 0) terminal = "-";
                        h.terminalView.setText(terminal);
                        if (gate.length() == 0) gate = "-";
                        h.gateView.setText(gate);
                    } catch (Exception en) {
                    }

                    // Every bind sets all six colors, so a recycled row never keeps another
                    // flight's red. The color is red for cancelled, not-operational or delayed
                    // flights, and the default dark color otherwise.
                    h.flightView.setTextColor(Color.parseColor(color));
                    h.statusView.setTextColor(Color.parseColor(color));
                    h.cityView.setTextColor(Color.parseColor(color));
                    h.timeView.setTextColor(Color.parseColor(color));
                    h.gateView.setTextColor(Color.parseColor(color));
                    h.terminalView.setTextColor(Color.parseColor(color));
                } catch (JSONException e) {
                    e.printStackTrace();
               }
                break;
        }

    }

    private class FlightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The tag holds the flight's index in filteredFlights as text, already shifted for the
            // banner in onBindViewHolder, so it can be used directly.
            int pos = Integer.parseInt(v.getTag().toString());
            try {
                // The flight is passed as a JSON string, and the direction as "1" or "0".
                Intent intent = new Intent(appContext, Flight.class);
                intent.putExtra("flight", filteredFlights.getJSONObject(pos).toString());
                intent.putExtra("arrivals", showArrivals ? "1" : "0");
                appContext.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class BannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // commit() writes synchronously, so getItemCount sees the banner as hidden when the
            // list is told that its rows changed.
            MyApplication.prefsEditor.putBoolean("airport_banner_clicked", true);
            MyApplication.prefsEditor.commit();
            notifyDataSetChanged();
            try {
                // Tries the store app's URI first and falls back to the web page when no activity
                // can handle it.
                appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.dordafen.airports")));
            } catch (ActivityNotFoundException anfe) {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.dordafen.airports")));
            }
        }
    }

    /**
     * Rebuilds filteredFlights from flights and remembers the query for later refreshes.
     */
    public void filter(String query) {
        //Filter airport/flight
        try {
            // Starting from a new empty array means a null flights list, or an exception part way
            // through, leaves an empty or partial list rather than the previous result.
            filteredFlights = new JSONArray("[]");
            filterText = query;
            if (flights == null) return;
            for (int i = 0; i < flights.length(); i++) {
                JSONObject flight = flights.getJSONObject(i);
                boolean keep = false;
                // Each check is a substring test against the lowercased field, using the query as
                // given, so an empty query keeps every flight. A flight missing one of these four
                // fields throws JSONException, which ends the loop with only the earlier matches
                // kept.
                keep = keep || flight.getString("Arrival_Airport").toLowerCase().contains(query);
                keep = keep || flight.getString("Departure_Airport").toLowerCase().contains(query);
                keep = keep || flight.getString("Arrival_Airport_name").toLowerCase().contains(query);
                keep = keep || flight.getString("Departure_Airport_name").toLowerCase().contains(query);
                if (!keep) {
                    // Codeshares are only searched when no airport field matched. A flight with no
                    // "codeshare" array has none to search.
                    JSONArray codeshares = flight.optJSONArray("codeshare");
                    if (codeshares == null) codeshares = new JSONArray();
                    for (int j = 0; j < codeshares.length(); j++) {
                        keep = keep || codeshares.getString(j).toLowerCase().contains(query);
                        if (keep) break;
                    }
                }
                if (keep)
                    filteredFlights.put(flight);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so the list always redraws from whatever
        // filteredFlights holds.
        notifyDataSetChanged();
    }

}
