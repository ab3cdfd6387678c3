/*
 * Shows a combined status screen by sending three Volley requests and merging their answers into
 * one list. Two requests fetch current player counts from the Steam Web API, and the third fetches
 * coordinator and inventory status from steamgaug.es. Each success handler stores its data in
 * static fields, sets its own fetched flag and calls setDOTA2TF2Adapters. That method renders only
 * once all three flags are set, then clears them. Any failure goes to showNoInternetError or
 * showParseError, which replace the list with a message and disable pull-to-refresh.
 */
package mitano.serverstatusforsteam;

import android.app.ProgressDialog;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import su.j2e.rvjoiner.JoinableAdapter;
import su.j2e.rvjoiner.JoinableLayout;
import su.j2e.rvjoiner.RvJoiner;

public class Dota2TF2Fragment extends Fragment {

    // Status values fetched from the API
    private static ArrayList<String> Dota2StatusArrayList;
    /**
     * Together with the list above, this holds status rows in display order. The coordinator
     * status, the coordinator error text and the inventory status come first. The Dota 2 list also
     * holds a formatted players_searching count before its inventory entry, so it has four entries
     * and this one has three.
     */
    private static ArrayList<String> TF2StatusArrayList;

    /**
     * Root view shared with the request callbacks, which use it to find views and to get a
     * context. It is set in onCreateView and cleared in onDestroyView.
     */
    private static View v;
    static private SwipeRefreshLayout swipeRefreshLayout;
    static private ProgressDialog pd;
    /**
     * Time of the last fetch, in epoch milliseconds; it drives the seven-second refresh throttle.
     */
    private static long lastRefreshTime;
    /**
     * Each fetched flag is set by its own success handler. setDOTA2TF2Adapters draws only when all
     * three are true, and then resets them so a refresh waits for three new answers.
     */
    private static boolean FLAG_DOTA2TF2_STATUS_FETCHED = false;
    private static boolean FLAG_TF2_ONLINE_PLAYERS_FETCHED = false;
    private static boolean FLAG_DOTA2_ONLINE_PLAYERS_FETCHED = false;
    /**
     * Latest player counts; both are 0 when the API reports a result other than 1.
     */
    private static long TF2PlayerCount;
    private static long DOTA2PlayerCount;
    /**
     * These flags make each error screen apply once per view. Later failing requests from the same
     * batch then do nothing; onCreateView clears the flags.
     */
    private static boolean FLAG_PARSE_ERROR_SHOWING = false;
    private static boolean FLAG_NO_INTERNET_SHOWING = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.recylcer_main, container, false);

        // Indeterminate dialog; whichever of setDOTA2TF2Adapters, showParseError or
        // showNoInternetError runs first dismisses it.
        pd = ProgressDialog.show(v.getContext(), "Please Wait", "Fetching Data", true);
        Helper.setActionStatusBar((AppCompatActivity) getActivity(), "DOTA 2 & TF2 Status", "#F44336", "#E53935");
        //Flag for Network, Parse Error
        FLAG_PARSE_ERROR_SHOWING = false;
        FLAG_NO_INTERNET_SHOWING = false;
        //Flags of a fetch that a left screen did not finish
        FLAG_DOTA2TF2_STATUS_FETCHED = FLAG_DOTA2_ONLINE_PLAYERS_FETCHED = FLAG_TF2_ONLINE_PLAYERS_FETCHED = false;
        // The three requests run concurrently and may answer in any order, because the flags gate
        // rendering.
        getDOTA2OnlinePlayers();
        getTF2OnlinePlayers();
        getDOTA2TF2Status();
        // Stamp the initial fetch so that a swipe right after opening is throttled too.
        lastRefreshTime = System.currentTimeMillis();
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refetch only more than seven seconds after the last fetch. For example, with
                // lastRefreshTime at 10,000 ms, a swipe at 15,000 is not above 17,000, so it shows
                // the wait message; a swipe at 17,001 refetches.
                if (System.currentTimeMillis() > lastRefreshTime + TimeUnit.SECONDS.toMillis(7)) {
                    getDOTA2OnlinePlayers();
                    getTF2OnlinePlayers();
                    getDOTA2TF2Status();
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    Snackbar.make(v, R.string.refresh_wait_string, Snackbar.LENGTH_LONG).show();
                    // No request was sent, so nothing else would stop the spinner.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop the indicators before dropping the static references below.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Clearing the statics keeps the destroyed view hierarchy and dialog from being held by
        // this class.
        v = null;
        swipeRefreshLayout = null;
        pd = null;
    }

    public void getDOTA2OnlinePlayers() {
        // Using the AppController to add request to Queue
        JsonObjectRequest DOTA2OnlinePlayersRequest = new JsonObjectRequest(Request.Method.GET, "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=570", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Expects {"response": {"result": ..., "player_count": ...}}. A missing
                    // "result" makes getInt throw, which ends in the parse error screen.
                    JSONObject result = response.optJSONObject("response");
                    // A result other than 1 shows as a count of "0" rather than as an error.
                    if (result.getInt("result") == 1) {
                        DOTA2PlayerCount = result.optLong("player_count");
                    } else {
                        DOTA2PlayerCount = 0;
                    }
                    FLAG_DOTA2_ONLINE_PLAYERS_FETCHED = true;
                    // This call is harmless when other responses are still pending, because the
                    // method returns without drawing until all three flags are set.
                    setDOTA2TF2Adapters();
                } catch (JSONException e) {
                    showParseError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and error HTTP statuses all end up on the same
                // message screen.
                showNoInternetError();
            }
        }
        );
        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(DOTA2OnlinePlayersRequest);
    }

    public void getTF2OnlinePlayers() {
        // Using the AppController to add request to Queue
        JsonObjectRequest TF2OnlinePlayersRequest = new JsonObjectRequest(Request.Method.GET, "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=440", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Same response shape and handling as the other player-count request, stored
                    // into the TF2 count.
                    JSONObject result = response.optJSONObject("response");
                    if (result.getInt("result") == 1) {
                        TF2PlayerCount = result.optLong("player_count");
                    } else {
                        TF2PlayerCount = 0;
                    }
                    FLAG_TF2_ONLINE_PLAYERS_FETCHED = true;
                    setDOTA2TF2Adapters();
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
        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(TF2OnlinePlayersRequest);
    }

    public void getDOTA2TF2Status() {
        // Creating the JsonObject Request for data
        JsonObjectRequest steamStatusRequest = new JsonObjectRequest(Request.Method.GET, "https://steamgaug.es/api/v2", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing IEconItems block means the body is not the expected shape, so it
                    // is reported as a parse error instead of reading further.
                    JSONObject IEconItems = response.optJSONObject("IEconItems");
                    if (IEconItems != null) {
                        // getJSONObject throws on a missing key; the outer catch then shows the
                        // parse error and the status flag stays unset, so nothing renders.
                        JSONObject ISteamGameCoordinator = response.getJSONObject("ISteamGameCoordinator"), TF2IEconItems = IEconItems.getJSONObject("440"), Dota2IEconItems = IEconItems.getJSONObject("570");
                        // A fresh list on each response makes a refresh replace the rows rather
                        // than append to them.
                        TF2StatusArrayList = new ArrayList<String>();

                        JSONObject TF2Coordinator = ISteamGameCoordinator.getJSONObject("440");
                        // Helper.isOnline maps an "online" value of 1 to "Normal" and anything
                        // else to "Offline".
                        TF2StatusArrayList.add(Helper.isOnline(TF2Coordinator.getInt("online")));
                        TF2StatusArrayList.add(TF2Coordinator.getString("error"));

                        try {
                            // getString gives an error object as its JSON text: read its code below
                            if (TF2IEconItems.opt("error") instanceof JSONObject) {
                                throw new JSONException("Error is an object");
                            }
                            String error = TF2IEconItems.getString("error");
                            if (error.contains("No Error")) {
                                TF2StatusArrayList.add(Helper.isOnline(TF2IEconItems.getInt("online")));
                            } else {
                                TF2StatusArrayList.add(Helper.isOnline(TF2IEconItems.getInt("online")) + " (" + error + ")");
                            }
                        } catch (JSONException e) {
                            // This fallback is also reached when "error" or "online" is missing.
                            // If error is not an object with a "code", the entry becomes
                            // "Offline/Error", so each path adds exactly one inventory entry.
                            try {
                                JSONObject errorObject = TF2IEconItems.getJSONObject("error");
                                String error = errorObject.getString("code");
                                TF2StatusArrayList.add(Helper.isOnline(TF2IEconItems.getInt("online")) + " (" + error + ")");
                            } catch (JSONException ee) {
                                TF2StatusArrayList.add("Offline/Error");
                            }
                        }

                        Dota2StatusArrayList = new ArrayList<String>();
                        // Groups digits by thousands: for example, 1234567 becomes "1,234,567".
                        DecimalFormat formatter = new DecimalFormat("#,###,###");

                        JSONObject Dota2Coordinator = ISteamGameCoordinator.getJSONObject("570");
                        Dota2StatusArrayList.add(Helper.isOnline(Dota2Coordinator.getInt("online")));
                        Dota2StatusArrayList.add(Dota2Coordinator.getString("error"));
                        JSONObject Dota2CoordinatorStats = Dota2Coordinator.getJSONObject("stats");
                        // optLong yields 0 when players_searching is absent, so a missing stat
                        // shows as "0" rather than failing.
                        Dota2StatusArrayList.add(formatter.format(Dota2CoordinatorStats.optLong("players_searching")));

                        // The inventory entry is parsed the same way as TF2's above, with the same
                        // fallbacks.
                        try {
                            // getString gives an error object as its JSON text: read its code below
                            if (Dota2IEconItems.opt("error") instanceof JSONObject) {
                                throw new JSONException("Error is an object");
                            }
                            String error = Dota2IEconItems.getString("error");
                            if (error.contains("No Error")) {
                                Dota2StatusArrayList.add(Helper.isOnline(Dota2IEconItems.getInt("online")));
                            } else {
                                Dota2StatusArrayList.add(Helper.isOnline(Dota2IEconItems.getInt("online")) + " (" + error + ")");
                            }
                        } catch (JSONException e) {
                            try {
                                JSONObject errorObject = Dota2IEconItems.getJSONObject("error");
                                String error = errorObject.getString("code");
                                Dota2StatusArrayList.add(Helper.isOnline(Dota2IEconItems.getInt("online")) + " (" + error + ")");
                            } catch (JSONException ee) {
                                Dota2StatusArrayList.add("Offline/Error");
                            }
                        }

                        // The flag is set only after both lists are complete, so a partially
                        // filled list is never rendered.
                        FLAG_DOTA2TF2_STATUS_FETCHED = true;
                        setDOTA2TF2Adapters();
                    } else {
                        // A body without IEconItems also shows the parse error.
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
        // Using the AppController to add request to Queue
        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(steamStatusRequest);
    }

    public void setDOTA2TF2Adapters() {
        if (FLAG_DOTA2TF2_STATUS_FETCHED && FLAG_DOTA2_ONLINE_PLAYERS_FETCHED && FLAG_TF2_ONLINE_PLAYERS_FETCHED) {
            // Titles pair with values by index. Dota 2 has 5 titles for the player count plus its
            // four status entries, and TF2 has 4 titles for the count plus three entries; the
            // counts must stay matched with what the handlers add.
            final ArrayList<String> Dota2StatusTitleArrayList = new ArrayList<String>(Arrays.asList("Online Players", "DOTA 2 Coordinator", "Coordinator Error", "Players Searching", "Player Inventories")), TF2StatusTitleArrayList = new ArrayList<String>(Arrays.asList("Online Players", "TF2 Coordinator", "Coordinator Error", "Player Inventories"));

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            final ArrayList<String> FinalDOTA2ArrayList = new ArrayList<String>();
            // The player count goes first to line up with the "Online Players" title.
            FinalDOTA2ArrayList.add(formatter.format(DOTA2PlayerCount));
            FinalDOTA2ArrayList.addAll(Dota2StatusArrayList);
            final ArrayList<String> FinalTF2ArrayList = new ArrayList<String>();
            FinalTF2ArrayList.add(formatter.format(TF2PlayerCount));
            FinalTF2ArrayList.addAll(TF2StatusArrayList);

            // Creating adapter for recycler view
            StringAdapter Dota2StatusAdapter = new StringAdapter(FinalDOTA2ArrayList, Dota2StatusTitleArrayList);
            StringAdapter TF2StatusAdapter = new StringAdapter(FinalTF2ArrayList, TF2StatusTitleArrayList);

            // Initialise RvJoiner Class
            final RvJoiner rvJoiner = new RvJoiner();

            // Join each layout and adapter
            rvJoiner.add(new JoinableLayout(R.layout.dota2_cover));
            rvJoiner.add(new JoinableAdapter(Dota2StatusAdapter));
            rvJoiner.add(new JoinableLayout(R.layout.tf2_cover));
            rvJoiner.add(new JoinableAdapter(TF2StatusAdapter));
            // Get a reference to RecyclerView reference from inflated view
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            // A new layout manager and adapter on each render replace whatever the list showed
            // before.
            recList.setLayoutManager(new LinearLayoutManager(v.getContext()));
            recList.setAdapter(rvJoiner.getAdapter());

            // Reset the flags so the next refresh renders only after three new responses.
            FLAG_DOTA2TF2_STATUS_FETCHED = false;
            FLAG_DOTA2_ONLINE_PLAYERS_FETCHED = false;
            FLAG_TF2_ONLINE_PLAYERS_FETCHED = false;

            // Stop the swipe spinner and the first-load dialog, whichever is active.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Replaces the list with a network message, stops both indicators and disables
     * pull-to-refresh. The showing flag keeps the other failing requests of the batch from
     * repeating this.
     */
    public void showNoInternetError() {
        if (!FLAG_NO_INTERNET_SHOWING) {
            TextView errorText = (TextView) v.findViewById(R.id.errorText);
            errorText.setText("Unable to access Internet or API is unavailable. Please check your connection and try again later.");
            errorText.setVisibility(View.VISIBLE);
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            recList.setVisibility(View.GONE);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            //Disable pull to refresh
            swipeRefreshLayout.setEnabled(false);

            FLAG_NO_INTERNET_SHOWING = true;
        }
    }

    /**
     * Same screen change as the network error, with a parse message. Its flag is independent, so a
     * parse error arriving after a network error still overwrites the text.
     */
    public void showParseError() {
        if (!FLAG_PARSE_ERROR_SHOWING) {
            TextView errorText = (TextView) v.findViewById(R.id.errorText);
            errorText.setText("Unable to parse data! You are making too many requests or API is unavailable.");
            errorText.setVisibility(View.VISIBLE);
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            recList.setVisibility(View.GONE);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            //Disable pull to refresh
            swipeRefreshLayout.setEnabled(false);

            FLAG_PARSE_ERROR_SHOWING = true;
        }
    }
}
