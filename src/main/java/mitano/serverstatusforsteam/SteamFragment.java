/*
 * Shows a Steam status screen built from three independent JSON requests queued through the
 * AppController singleton: the current player count, a set of Steam service flags, and a client,
 * store and user report with game-coordinator figures. Each response handler stores its part in
 * static fields, raises its own fetched flag and calls setSteamAdapters. That method builds the
 * list only once all three flags are up, then lowers them for the next round. Any failed request
 * or bad payload goes to showNoInternetError or showParseError, which replace the list with an
 * error message. A swipe refresh repeats the three requests, at most once per seven seconds.
 */
package mitano.serverstatusforsteam;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import org.json.JSONException;
import org.json.JSONObject;

import su.j2e.rvjoiner.JoinableAdapter;
import su.j2e.rvjoiner.JoinableLayout;
import su.j2e.rvjoiner.RvJoiner;

public class SteamFragment extends android.support.v4.app.Fragment {

    /**
     * Static, so these views, lists and flags are shared by every instance of the fragment and
     * outlive a single view; onDestroyView clears the view references and onCreateView resets the
     * flags.
     */
    private static View v;
    private static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Per-source results are held here until all three fetches land; setSteamAdapters merges them
     * in a fixed order.
     */
    private static ArrayList<String> SteamStatusArrayList, AdditionalSteamStatusArrayList;
    private static long lastRefreshTime;
    /**
     * The two SHOWING flags stop an error message from being redrawn when several requests fail;
     * the three FETCHED flags record which responses of the current round have arrived.
     */
    private static boolean FLAG_NO_INTERNET_SHOWING, FLAG_PARSE_ERROR_SHOWING, FLAG_STEAM_STATUS_FETCHED, FLAG_ADDITIONAL_STEAM_STATUS_FETCHED, FLAG_ONLINE_PLAYERS_FETCHED;
    private static long playerCount;
    private static ProgressDialog pd;


    /**
     * The requests complete asynchronously, so the progress dialog stays up until setSteamAdapters
     * or an error handler dismisses it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.recylcer_main, container, false);

        Helper.setActionStatusBar((AppCompatActivity) getActivity(), "Steam Status", "#37474F", "#263238");

        //Progress dialog box when loading for first time
        pd = ProgressDialog.show(v.getContext(), "Please Wait", "Fetching Data", true);

        //Flag for Network, Parse Error
        FLAG_PARSE_ERROR_SHOWING = false;
        FLAG_NO_INTERNET_SHOWING = false;
        //Flags of a fetch that a left screen did not finish
        FLAG_STEAM_STATUS_FETCHED = FLAG_ADDITIONAL_STEAM_STATUS_FETCHED = FLAG_ONLINE_PLAYERS_FETCHED = false;

        getOnlinePlayers();
        getSteamStatus();
        getAdditionalSteamStatus();

        // The timer counts from creation, so a swipe within seven seconds of opening the screen is
        // refused.
        lastRefreshTime = System.currentTimeMillis();

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Example: with the last refresh at 10,000 ms, a swipe at 15,000 fails
                        // 15,000 > 17,000 and only shows the wait message, while a swipe at 17,001
                        // refetches.
                        if (System.currentTimeMillis() > (lastRefreshTime + 7000)) {
                            // Clearing both error flags lets a failure in this new round show its
                            // message again.
                            FLAG_NO_INTERNET_SHOWING = FLAG_PARSE_ERROR_SHOWING = false;
                            getOnlinePlayers();
                            getSteamStatus();
                            getAdditionalSteamStatus();
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            Snackbar.make(v, R.string.refresh_wait_string, Snackbar.LENGTH_LONG).show();
                            // Stops the spinner the swipe started, since no request will end it.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

        return v;
    }

    /**
     * Ends any spinner or dialog still up and drops the static view references so they don't keep
     * the destroyed layout alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        swipeRefreshLayout = null;
        v = null;
        pd = null;
    }

    public void getOnlinePlayers() {
        JsonObjectRequest onlinePlayersRequest = new JsonObjectRequest(Request.Method.GET, "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=0", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = (response.optJSONObject("response"));
                            // getInt throws when "result" is absent, which leads to
                            // showParseError; a result other than 1 is shown as zero players, and
                            // optLong also gives 0 for a missing count.
                            if (result.getInt("result") == 1) {
                                playerCount = result.optLong("player_count");
                            } else {
                                playerCount = 0;
                            }
                            // Only the last of the three responses to arrive gets past the check
                            // in setSteamAdapters.
                            FLAG_ONLINE_PLAYERS_FETCHED = true;
                            setSteamAdapters();
                        } catch (JSONException e) {
                            showParseError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoInternetError();
                    }
                });

        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(onlinePlayersRequest);
    }

    /**
     * Builds seven display strings: first the overall verdict from Helper.isSteamRip, then six
     * per-service states from Helper.isOnline, an order setSteamAdapters depends on.
     */
    public void getSteamStatus() {
        JsonObjectRequest steamStatusRequest = new JsonObjectRequest(Request.Method.GET, "http://is.steam.rip/api/v1/?request=IsSteamRip", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = (response.optJSONObject("result"));
                            boolean success = result.getBoolean("success");
                            // A false "success" is handled the same way as a missing key.
                            if (success) {
                                // A fresh list is needed on every fetch because setSteamAdapters
                                // removes the first entry from it.
                                SteamStatusArrayList = new ArrayList<>();
                                SteamStatusArrayList.add(Helper.isSteamRip(result.getBoolean("isSteamRip")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("SteamCommunity")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("SessionsLogon")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("api")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("groups")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("IEconItems")));
                                SteamStatusArrayList.add(Helper.isOnline(result.getBoolean("community")));

                                FLAG_STEAM_STATUS_FETCHED = true;
                                setSteamAdapters();
                            } else {
                                showParseError();
                            }
                        } catch (JSONException e) {
                            showParseError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoInternetError();
                    }
                });

        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(steamStatusRequest);
    }

    /**
     * Builds three entries (client, store, user) and stores the game-coordinator figures in
     * AppController instead of in this screen's list.
     */
    public void getAdditionalSteamStatus() {
        JsonObjectRequest steamStatusRequest = new JsonObjectRequest(Request.Method.GET, "https://steamgaug.es/api/v2", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject ISteamClient = response.optJSONObject("ISteamClient");
                            // Without the client block, the whole payload is treated as
                            // unparseable.
                            if (ISteamClient != null) {
                                AdditionalSteamStatusArrayList = new ArrayList<>();

                                AdditionalSteamStatusArrayList.add(Helper.isOnline(ISteamClient.getInt("online")));

                                JSONObject SteamStore = response.getJSONObject("SteamStore");
                                String error = SteamStore.getString("error");
                                // Any error text other than "No Error" is appended in parentheses
                                // after the state, in its Helper.capitalize form.
                                if (error.equals("No Error")) {
                                    AdditionalSteamStatusArrayList.add(Helper.isOnline(SteamStore.getInt("online")));
                                } else {
                                    AdditionalSteamStatusArrayList.add(Helper.isOnline(SteamStore.getInt("online"))
                                            + " (" + Helper.capitalize(error) + ")");
                                }

                                JSONObject ISteamUser = response.getJSONObject("ISteamUser");
                                error = ISteamUser.getString("error");
                                if (error.equals("No Error")) {
                                    AdditionalSteamStatusArrayList.add(Helper.isOnline(ISteamUser.getInt("online")));
                                } else {
                                    AdditionalSteamStatusArrayList.add(Helper.isOnline(ISteamUser.getInt("online"))
                                            + " (" + Helper.capitalize(error) + ")");
                                }

                                JSONObject CSGOCoordinator = response.optJSONObject("ISteamGameCoordinator").getJSONObject("730");
                                JSONObject CSGOCoordinatorStats = CSGOCoordinator.getJSONObject("stats");

                                ArrayList<String> AdditionalCSGOStatusArrayList = new ArrayList<>();
                                // Groups digits in threes, e.g. 1234567 becomes "1,234,567" in a
                                // comma-grouping locale; missing counts come out as "0" through
                                // optLong.
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                AdditionalCSGOStatusArrayList.add(formatter.format(CSGOCoordinatorStats.optLong("servers_available")));
                                AdditionalCSGOStatusArrayList.add(formatter.format(CSGOCoordinatorStats.optLong("ongoing_matches")));

                                String CSGOCoordinator_error = CSGOCoordinator.getString("error");
                                if (CSGOCoordinator_error.equals("No Error")) {
                                    AdditionalCSGOStatusArrayList.add(Helper.isOnline(CSGOCoordinator.getInt("online")));
                                } else {
                                    AdditionalCSGOStatusArrayList.add(Helper.isOnline(CSGOCoordinator.getInt("online"))
                                            + " (" + Helper.capitalize(CSGOCoordinator_error) + ")");
                                }

                                // Saved in the AppController singleton through the application
                                // context, with its flag set, so the figures remain after this
                                // fragment's view is gone.
                                Context APPCONTEXT = v.getContext().getApplicationContext();
                                AppController.getInstance(APPCONTEXT).setAdditionalCSGOStatus(AdditionalCSGOStatusArrayList);
                                AppController.getInstance(APPCONTEXT).setFLAG_ADDITIONAL_CSGO_STATUS(true);

                                FLAG_ADDITIONAL_STEAM_STATUS_FETCHED = true;
                                setSteamAdapters();
                            } else {
                                showParseError();
                            }
                        } catch (JSONException e) {
                            showParseError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoInternetError();
                    }
                });

        AppController.getInstance(v.getContext().getApplicationContext()).addToRequestQueue(steamStatusRequest);
    }

    /**
     * Merges the three results into one 11-row list once every fetch of the round is done; earlier
     * callers return without doing anything.
     */
    public void setSteamAdapters() {
        if (FLAG_ADDITIONAL_STEAM_STATUS_FETCHED && FLAG_STEAM_STATUS_FETCHED && FLAG_ONLINE_PLAYERS_FETCHED) {

            // Rows follow the title order: player count, the verdict taken off the front of
            // SteamStatusArrayList, the three additional entries, then the six remaining service
            // states, giving 1 + 1 + 3 + 6 = 11 values for 11 titles.
            ArrayList<String> FinalSteamStatusArrayList = new ArrayList<>();
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            FinalSteamStatusArrayList.add(formatter.format(playerCount));
            // remove(0) leaves only the six service states in SteamStatusArrayList, so a given
            // list can be merged only once.
            FinalSteamStatusArrayList.add(SteamStatusArrayList.remove(0));
            FinalSteamStatusArrayList.addAll(AdditionalSteamStatusArrayList);
            FinalSteamStatusArrayList.addAll(SteamStatusArrayList);

            ArrayList<String> SteamStatusTitleArrayList =
                    new ArrayList<>(Arrays.asList("Users Online",
                            "Steam", "Steam Client", "Steam Store", "Steam User",
                            "Steam Community", "Sessions Logon", "Steam API",
                            "Steam Groups", "Player Inventories", "Community"));

            StringAdapter SteamStatusAdapter = new StringAdapter(FinalSteamStatusArrayList, SteamStatusTitleArrayList);

            // Joins a static cover layout above the status rows into a single RecyclerView
            // adapter.
            RvJoiner rvJoiner = new RvJoiner();
            rvJoiner.add(new JoinableLayout(R.layout.steam_cover));
            rvJoiner.add(new JoinableAdapter(SteamStatusAdapter));

            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            // An earlier error may have hidden the list with GONE.
            if (recList.getVisibility() != View.VISIBLE) {
                recList.setVisibility(View.VISIBLE);
            }
            recList.setLayoutManager(new LinearLayoutManager(v.getContext()));
            recList.setAdapter(rvJoiner.getAdapter());

            // Lowering the flags makes the next refresh wait for all three fresh responses before
            // rebuilding.
            FLAG_ONLINE_PLAYERS_FETCHED = false;
            FLAG_ADDITIONAL_STEAM_STATUS_FETCHED = false;
            FLAG_STEAM_STATUS_FETCHED = false;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Replaces the list with a connection message, ends the dialog and spinner, and disables the
     * swipe gesture; when several requests fail together, only the first call does this.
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
            swipeRefreshLayout.setEnabled(false);
            FLAG_NO_INTERNET_SHOWING = true;
        }
    }

    /**
     * Handles payloads that lack keys or report failure; its flag is separate from the connection
     * flag, so if both errors occur, the later text replaces the earlier.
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
            swipeRefreshLayout.setEnabled(false);
            FLAG_PARSE_ERROR_SHOWING = true;
        }
    }
}
