/*
 * Fetches CS:GO server status and shows it as one scrolling list. Creating the view starts two
 * requests at once, one for the main status and one for coordinator statistics. Each success
 * callback stores its list in static fields, sets its flag and calls setCSGOAdapters, which
 * renders only when both flags are set and then clears them. If the main response fails to parse,
 * a backup endpoint is tried instead. Network or parse failures replace the list with an error
 * text once per view, and swipe-to-refresh repeats both requests at most once every seven seconds.
 */
package mitano.serverstatusforsteam;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.j2e.rvjoiner.JoinableAdapter;
import su.j2e.rvjoiner.JoinableLayout;
import su.j2e.rvjoiner.RvJoiner;

public class CSGOFragment extends Fragment {
    private static final String TAG = "CSGOFragment";
    /**
     * Each flag is set by a successful fetch and cleared by setCSGOAdapters after rendering. The
     * backup flag also picks which data-center adapter is used and whether a warning is shown.
     */
    private static boolean FLAG_CSGO_STATUS_FETCHED = false;
    private static boolean FLAG_ADDITIONAL_CSGO_STATUS_FETCHED = false;
    private static boolean FLAG_BACKUP_CSGO_STATUS_FETCHED = false;
    /**
     * These keep an error view from being set up twice when both parallel requests fail. Only
     * onCreateView clears them, so an error stays until the view is recreated.
     */
    private static boolean FLAG_NO_INTERNET_SHOWING = false;
    private static boolean FLAG_PARSE_ERROR_SHOWING = false;
    /**
     * Holds nine main status values; setCSGOAdapters then appends the three coordinator values, in
     * the same order as its titles.
     */
    private static ArrayList<String> CSGOStatusArrayList, AdditionalCSGOStatusArrayList;
    private static ArrayList<DataCenters> dataCentersArrayList;
    /**
     * Static, so the async callbacks reach the current view, refresh control and dialog through
     * these. onDestroyView sets them to null.
     */
    private static View v;
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static ProgressDialog pd;
    /**
     * Time the last fetch started, in milliseconds, used to throttle swipe refreshes.
     */
    private static long lastRefreshTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.recylcer_main, container, false);
        // The indeterminate dialog stays up until the list is rendered or an error is shown, and
        // each of those dismisses it.
        pd = ProgressDialog.show(v.getContext(), "Please Wait", "Fetching Data", true);
        Helper.setActionStatusBar((AppCompatActivity)getActivity(),"CS:GO Status","#FFB300","#FFA000");
        //Flag for Network, Parse Error
        FLAG_PARSE_ERROR_SHOWING = false;
        FLAG_NO_INTERNET_SHOWING = false;
        //Flags of a fetch that a left screen did not finish
        FLAG_CSGO_STATUS_FETCHED = FLAG_ADDITIONAL_CSGO_STATUS_FETCHED = FLAG_BACKUP_CSGO_STATUS_FETCHED = false;
        // Both requests run in parallel, and whichever finishes second triggers the render.
        getCSGOStatus();
        getAdditionalCSGOStatus();
        lastRefreshTime = System.currentTimeMillis();
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Example: a last fetch at 10,000 ms and a swipe at 15,000 ms gives 15,000
                        // > 17,000, which is false. The snackbar shows and the spinner stops
                        // without fetching; a swipe after 17,000 ms fetches again.
                        if(System.currentTimeMillis() > lastRefreshTime+7000) {
                            getCSGOStatus();
                            getAdditionalCSGOStatus();
                            lastRefreshTime = System.currentTimeMillis();
                        }
                        else {
                            Snackbar.make(v,R.string.refresh_wait_string,Snackbar.LENGTH_LONG).show();
                            // Needed because the layout starts its spinner on every swipe,
                            // including one that is rejected here.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and dismisses the dialog so neither outlives the view, then drops the
        // static references to it.
        if(swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if(pd.isShowing()) {
            pd.dismiss();
        }
        this.v = null;
        this.swipeRefreshLayout = null;
        this.pd = null;
    }

    /**
     * Requests the main status JSON. On success it builds nine strings from four service states
     * and five matchmaking values, plus one DataCenters per key of the datacenters object. A
     * JSONException falls back to getBackupCSGOStatus, and a network error shows the no-internet
     * message.
     */
    public void getCSGOStatus() {

        JsonObjectRequest csgoStatusRequest = new JsonObjectRequest
                (Request.Method.GET, "https://api.steampowered.com/ICSGOServers_730/GetGameServersStatus/v1/?key=YOUR_STEAM_API_KEY&format=json", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = response.getJSONObject("result");
                            JSONObject services = result.getJSONObject("services");
                            JSONObject matchmaking = result.getJSONObject("matchmaking");
                            JSONObject datacenters = result.getJSONObject("datacenters");
                            CSGOStatusArrayList = new ArrayList<>();
                            CSGOStatusArrayList.add(Helper.capitalize(services.getString("SessionsLogon")));
                            CSGOStatusArrayList.add(Helper.capitalize(services.getString("SteamCommunity")));
                            CSGOStatusArrayList.add(Helper.capitalize(services.getString("IEconItems")));
                            CSGOStatusArrayList.add(Helper.capitalize(services.getString("Leaderboards")));
                            // Groups digits in threes, so 1234567 becomes "1,234,567".
                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                            CSGOStatusArrayList.add(Helper.capitalize(matchmaking.getString("scheduler")));
                            CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("online_players")));
                            CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("searching_players")));
                            CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("search_seconds_avg")) + " Seconds");
                            CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("online_servers")));

                            Iterator<String> keys = datacenters.keys();
                            dataCentersArrayList = new ArrayList<>();
                            // Ids follow key iteration order: 0 for the first key, 1 for the next,
                            // and so on.
                            int it = 0;
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject datacentersObject = datacenters.getJSONObject(key);
                                DataCenters dataCenter = new DataCenters();
                                dataCenter.setName(key);
                                dataCenter.setId(it);
                                it++;
                                dataCenter.setCapacity(Helper.capitalize(datacentersObject.getString("capacity")));
                                dataCenter.setLoad(Helper.capitalize(datacentersObject.getString("load")));
                                dataCentersArrayList.add(dataCenter);
                            }
                            // Set only after every field has parsed, so a response that breaks
                            // partway never counts as fetched.
                            FLAG_CSGO_STATUS_FETCHED = true;
                            setCSGOAdapters();

                        } catch (JSONException e) {
                            // The list fields may already hold part of this response; the backup
                            // fetch replaces them with new lists.
                            FLAG_CSGO_STATUS_FETCHED = false;
                            getBackupCSGOStatus();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoInternetError();
                    }
                }
                );
        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(csgoStatusRequest);

    }

    /**
     * Fallback source giving the same nine values in the same order, with each service value
     * followed by a bracketed time from Helper.convertTimeStamp. Data centers come from an array
     * that carries its own ids and per-center times. A false success field or a JSONException
     * shows the parse error, and a network error shows the no-internet message.
     */
    public void getBackupCSGOStatus() {
        JsonObjectRequest csgoStatusRequest = new JsonObjectRequest
                (Request.Method.GET, "http://is.steam.rip/api/v1/?request=SteamStatus", null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only updates the text while the dialog is still up, since an error
                            // may already have dismissed it.
                            if(pd.isShowing()) {
                                pd.setMessage("Fetching status from backup API");
                            }
                            JSONObject result = response.getJSONObject("result");
                            boolean success = result.getBoolean("success");
                            if(success) {
                                long timestamp = result.getLong("timestamp");
                                JSONObject SteamStatus = result.getJSONObject("SteamStatus");
                                JSONObject services = SteamStatus.getJSONObject("services");
                                JSONObject matchmaking = SteamStatus.getJSONObject("matchmaking");
                                JSONArray datacenters = SteamStatus.getJSONArray("datacenters");
                                CSGOStatusArrayList = new ArrayList<>();
                                // optLong gives 0 when a *_ts field is missing. Here the
                                // leaderboard key is read as "LeaderBoards", unlike the main
                                // response.
                                CSGOStatusArrayList.add(Helper.capitalize(services.getString("SessionsLogon")) + " (" +  Helper.convertTimeStamp(timestamp,services.optLong("SessionsLogon_ts")) + ")");
                                CSGOStatusArrayList.add(Helper.capitalize(services.getString("SteamCommunity")) + " (" + Helper.convertTimeStamp(timestamp,services.optLong("SteamCommunity_ts")) + ")");
                                CSGOStatusArrayList.add(Helper.capitalize(services.getString("IEconItems")) + " (" + Helper.convertTimeStamp(timestamp,services.optLong("IEconItems_ts")) + ")");
                                CSGOStatusArrayList.add(Helper.capitalize(services.getString("LeaderBoards")) + " (" + Helper.convertTimeStamp(timestamp,services.optLong("LeaderBoards_ts")) + ")");
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                CSGOStatusArrayList.add(Helper.capitalize(matchmaking.getString("scheduler")));
                                CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("online_players")));
                                CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("searching_players")));
                                CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("search_seconds_avg")) + " Seconds");
                                CSGOStatusArrayList.add(formatter.format(matchmaking.getLong("online_servers")));
                                dataCentersArrayList = new ArrayList<>();
                                for (int i = 0; i < datacenters.length(); i++) {
                                    JSONObject datacentersObject = datacenters.getJSONObject(i);
                                    DataCenters dataCenter = new DataCenters();
                                    // optInt falls back to 0 when a center has no id.
                                    dataCenter.setId(datacentersObject.optInt("id"));
                                    dataCenter.setName(datacentersObject.getString("datacenter"));
                                    dataCenter.setCapacity(Helper.capitalize(datacentersObject.getString("capacity")));
                                    dataCenter.setLoad(Helper.capitalize(datacentersObject.getString("load")));
                                    dataCenter.setTimeSinceLastStatus(Helper.convertTimeStamp(timestamp,datacentersObject.optLong("ts")));
                                    dataCentersArrayList.add(dataCenter);
                                }
                                FLAG_CSGO_STATUS_FETCHED = true;
                                // Marks the data as backup, so setCSGOAdapters uses
                                // DataCenterAdapter, which shows the per-center time, and shows
                                // the warning snackbar.
                                FLAG_BACKUP_CSGO_STATUS_FETCHED = true;
                                setCSGOAdapters();
                            }
                            else {
                                showParseError();
                            }

                        } catch (JSONException e) {

                            showParseError();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoInternetError();
                    }
                }
                );
        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(csgoStatusRequest);

    }

    /**
     * Supplies the three coordinator values: servers available, ongoing matches and coordinator
     * state.
     */
    public void getAdditionalCSGOStatus() {
        final Context APPCONTEXT =  v.getContext().getApplicationContext();
        // Data already held by AppController is used once. Its flag is cleared right after, so the
        // next refresh requests fresh data.
        if(AppController.getInstance(APPCONTEXT).isFLAG_ADDITIONAL_CSGO_STATUS()) {
            AdditionalCSGOStatusArrayList = AppController.getInstance(APPCONTEXT).getAdditionalCSGOStatus();
            FLAG_ADDITIONAL_CSGO_STATUS_FETCHED = true;
            AppController.getInstance(APPCONTEXT).setFLAG_ADDITIONAL_CSGO_STATUS(false);
            // If the main status has not arrived yet, this call renders nothing and the main
            // callback renders later.
            setCSGOAdapters();
        }
        else {
            JsonObjectRequest steamStatusRequest = new JsonObjectRequest
                    (Request.Method.GET, "https://steamgaug.es/api/v2", null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject CSGOCoordinator = response.getJSONObject("ISteamGameCoordinator").getJSONObject("730");
                                JSONObject CSGOCoordinatorStats = CSGOCoordinator.getJSONObject("stats");

                                AdditionalCSGOStatusArrayList = new ArrayList<>();
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                // optLong yields 0 for a missing stat, so these two values never
                                // fail the parse.
                                AdditionalCSGOStatusArrayList.add(formatter.format(CSGOCoordinatorStats.optLong("servers_available")));
                                AdditionalCSGOStatusArrayList.add(formatter.format(CSGOCoordinatorStats.optLong("ongoing_matches")));
                                String CSGOCoordinator_error = CSGOCoordinator.getString("error");
                                // The coordinator's error text is added in brackets only when it
                                // differs from "No Error".
                                if (CSGOCoordinator_error.equals("No Error")) {
                                    AdditionalCSGOStatusArrayList.add(Helper.isOnline(CSGOCoordinator.getInt("online")));
                                } else {
                                    AdditionalCSGOStatusArrayList.add(Helper.isOnline(CSGOCoordinator.getInt("online")) + " (" + Helper.capitalize(CSGOCoordinator_error) + ")");
                                }

                                FLAG_ADDITIONAL_CSGO_STATUS_FETCHED = true;
                                setCSGOAdapters();
                            } catch (JSONException e) {
                                showParseError();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showNoInternetError();
                        }
                    }
                    );
            AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(steamStatusRequest);
        }
    }
    public void setCSGOAdapters() {

        // Renders only once both halves are in; the first callback to arrive finds one flag false
        // and returns.
        if(FLAG_CSGO_STATUS_FETCHED && FLAG_ADDITIONAL_CSGO_STATUS_FETCHED) {
            ArrayList<String> CSGOStatusTitleArrayList = new ArrayList<String>(
                    Arrays.asList("Sessions Logon", "Player Inventories", "Economy Items", "Leaderboards", "Match Scheduler", "Online Players", "Players Searching", "Average Wait Time", "Online Servers", "Servers Available", "Ongoing Matches", "CS:GO Coordinator"));

            // Appending makes 9 + 3 = 12 values, matching the twelve titles above in count and
            // order.
            CSGOStatusArrayList.addAll(AdditionalCSGOStatusArrayList);

            // Sorted by the natural ordering of DataCenters.
            Collections.sort(dataCentersArrayList);

            StringAdapter CSGOStatusAdapter = new StringAdapter(CSGOStatusArrayList,CSGOStatusTitleArrayList);

            // Joins fixed layouts and adapters into one RecyclerView adapter in this order: cover,
            // status rows, data-center header, data-center rows.
            RvJoiner rvJoiner = new RvJoiner();
            rvJoiner.add(new JoinableLayout(R.layout.csgo_cover));
            rvJoiner.add(new JoinableAdapter(CSGOStatusAdapter));
            rvJoiner.add(new JoinableLayout(R.layout.datacenter_cover));
                // Backup data uses DataCenterAdapter, and main-endpoint data uses
                // SteamDataCenterAdapter.
                if(FLAG_BACKUP_CSGO_STATUS_FETCHED) {
                    rvJoiner.add(new JoinableAdapter(new DataCenterAdapter(dataCentersArrayList)));
                }
                else {
                    rvJoiner.add(new JoinableAdapter(new SteamDataCenterAdapter(dataCentersArrayList)));
                }



            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            recList.setLayoutManager(new LinearLayoutManager(v.getContext()));
            recList.setAdapter(rvJoiner.getAdapter());

            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if(pd.isShowing()) {
                pd.dismiss();
            }
            if(FLAG_BACKUP_CSGO_STATUS_FETCHED) {
                Snackbar.make(this.v,"Backup API used! Status might not be accurate",Snackbar.LENGTH_LONG).show();
            }
            // Cleared so a refresh must collect both responses again before rendering.
            FLAG_CSGO_STATUS_FETCHED = false;
            FLAG_ADDITIONAL_CSGO_STATUS_FETCHED = false;
            FLAG_BACKUP_CSGO_STATUS_FETCHED = false;
        }

    }

    /**
     * Replaces the list with an error text, stops both progress indicators and disables swipe
     * refresh. The flag makes later calls do nothing until onCreateView resets it.
     */
    public void showNoInternetError() {
        if(!FLAG_NO_INTERNET_SHOWING) {

            TextView errorText = (TextView) v.findViewById(R.id.errorText);
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);


            errorText.setText("Unable to access Internet or API is unavailable. Please check your connection and try again later.");
            errorText.setVisibility(View.VISIBLE);
            recList.setVisibility(View.GONE);
            if(pd.isShowing()) {
                pd.dismiss();
            }
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            swipeRefreshLayout.setEnabled(false);
            FLAG_NO_INTERNET_SHOWING = true;
        }
    }

    /**
     * Same steps as showNoInternetError with its own message and flag, so a parse error can still
     * replace the text of an earlier network error.
     */
    public void showParseError() {
        if(!FLAG_PARSE_ERROR_SHOWING) {

            TextView errorText = (TextView) v.findViewById(R.id.errorText);
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);


            errorText.setText("Unable to parse data! You are making too many requests or API is unavailable.");
            errorText.setVisibility(View.VISIBLE);
            recList.setVisibility(View.GONE);
            if(pd.isShowing()) {
                pd.dismiss();
            }
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            swipeRefreshLayout.setEnabled(false);
            FLAG_PARSE_ERROR_SHOWING = true;
        }
    }

}
