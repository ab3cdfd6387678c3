/*
 * Fetches regional status JSON with Volley when the view is created and on swipe-to-refresh, turns
 * regions 1 through 9 into SteamRegions items, sorts them and shows them in a RecyclerView. A
 * blocking progress dialog and the swipe spinner are cleared either by
 * setSteamRegionalStatusAdapters on success or by one of the two error methods, which replace the
 * list with an error text and disable swiping. The view, dialog, layout, list and flags are
 * static, so they are shared by every instance and read by the callbacks when they fire.
 * onDestroyView nulls the view references.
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SteamRegionsFragment extends Fragment {

    /**
     * Start time in milliseconds of the most recent request, used to throttle swipe refreshes.
     */
    private static long lastRefreshTime;
    private static View rootView;
    /**
     * Set only after a successful parse and cleared once the adapter is installed, so
     * setSteamRegionalStatusAdapters does nothing without a fresh list.
     */
    private static boolean FLAG_STEAM_REGIONAL_STATUS_FETCHED = false;
    /**
     * Each error flag stops its message from being applied twice; both are reset only in
     * onCreateView.
     */
    private static boolean FLAG_NO_INTERNET_SHOWING = false;
    private static boolean FLAG_PARSE_ERROR_SHOWING = false;
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static ProgressDialog pd;
    private static ArrayList<SteamRegions> regionsArrayList;

    public SteamRegionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recylcer_main, container, false);
        pd = ProgressDialog.show(rootView.getContext(), "Please Wait", "Fetching Data", true);
        Helper.setActionStatusBar((AppCompatActivity) getActivity(), "Steam Regional Status", "#2196F3", "#1E88E5");
        //Flag for Network, Parse Error
        FLAG_PARSE_ERROR_SHOWING = false;
        FLAG_NO_INTERNET_SHOWING = false;
        // The request is queued here and its response arrives later on a callback, after the
        // refresh listener below is attached.
        getSteamRegionalStatus();
        lastRefreshTime = System.currentTimeMillis();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new fetch is allowed only when more than 7000 ms have passed since the last
                // one; e.g. a request started at 10000 ms means a swipe at 16000 shows the wait
                // message, while one at 17001 fetches again.
                if (System.currentTimeMillis() > lastRefreshTime + 7000) {
                    getSteamRegionalStatus();
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    Snackbar.make(rootView, R.string.refresh_wait_string, Snackbar.LENGTH_LONG).show();
                    // No request runs in this branch, so the spinner started by the swipe is
                    // stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner and dialog are cleared before the static references to them are dropped.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
        swipeRefreshLayout = null;
        rootView = null;
    }

    public void getSteamRegionalStatus() {
        // A missing "result" object or a missing region status string throws JSONException and
        // leads to the parse error; network or HTTP failures go to showNoInternetError.
        JsonObjectRequest steamRegionalStatusRequest = new JsonObjectRequest(Request.Method.GET, "http://is.steam.rip/api/v1/?request=GetAllRegionData", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject regions, result;
                try {
                    result = response.getJSONObject("result");
                    // optBoolean gives false when the key is absent, so that case is treated as a
                    // failed response.
                    boolean success = result.optBoolean("success");
                    if (success) {
                        regions = result.getJSONObject("regions");
                        // A new list is built on each response, so a refresh replaces the old
                        // entries instead of appending to them.
                        regionsArrayList = new ArrayList<>();
                        // Only keys "1" to "9" are read and absent keys are skipped, so the list
                        // can hold fewer than nine regions.
                        for (int i = 1; i < 10; i++) {
                            SteamRegions steamRegion = new SteamRegions();
                            JSONObject regionObject = regions.optJSONObject(Integer.toString(i));
                            if (regionObject != null) {
                                steamRegion.setId(i);
                                steamRegion.setRegion_name(Helper.getRegionalName(i));
                                // Each status becomes the text from Helper.isOK followed by the
                                // converted timestamp in parentheses; optLong yields 0 when the
                                // timestamp key is missing.
                                steamRegion.setApi_http(Helper.isOK(regionObject.getString("api_http")) + " (" + Helper.convertTimeStamp(regionObject.optLong("api_http_ts")) + ")");
                                steamRegion.setGroup_http(Helper.isOK(regionObject.getString("group_http")) + " (" + Helper.convertTimeStamp(regionObject.optLong("group_http_ts")) + ")");
                                steamRegion.setCommunity_http(Helper.isOK(regionObject.getString("community_http")) + " (" + Helper.convertTimeStamp(regionObject.optLong("community_http_ts")) + ")");
                                regionsArrayList.add(steamRegion);
                            }
                        }
                        FLAG_STEAM_REGIONAL_STATUS_FETCHED = true;
                        setSteamRegionalStatusAdapters();
                    } else {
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
        });
        AppController.getInstance(rootView.getContext().getApplicationContext()).addToRequestQueue(steamRegionalStatusRequest);
    }

    public void setSteamRegionalStatusAdapters() {
        if (FLAG_STEAM_REGIONAL_STATUS_FETCHED) {
            // Collections.sort uses the natural ordering of SteamRegions, which must therefore be
            // Comparable.
            Collections.sort(regionsArrayList);
            SteamRegionsAdapter steamRegionsAdapter = new SteamRegionsAdapter(regionsArrayList);
            // A new adapter and layout manager are installed on every successful fetch.
            RecyclerView recList = (RecyclerView) rootView.findViewById(R.id.cardList);
            recList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recList.setAdapter(steamRegionsAdapter);
            FLAG_STEAM_REGIONAL_STATUS_FETCHED = false;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    public void showNoInternetError() {
        if (!FLAG_NO_INTERNET_SHOWING) {
            TextView errorText = (TextView) rootView.findViewById(R.id.errorText);
            errorText.setText("Unable to access Internet or API is unavailable. Please check your connection and try again later.");
            errorText.setVisibility(View.VISIBLE);
            // The error text takes the place of the list by hiding the card list.
            rootView.findViewById(R.id.cardList).setVisibility(View.GONE);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // With swiping disabled, a new view from onCreateView is needed before another fetch
            // can be started.
            swipeRefreshLayout.setEnabled(false);
            FLAG_NO_INTERNET_SHOWING = true;
        }
    }

    public void showParseError() {
        if (!FLAG_PARSE_ERROR_SHOWING) {
            TextView errorText = (TextView) rootView.findViewById(R.id.errorText);
            errorText.setText("Unable to parse data! You are making too many requests or API is unavailable.");
            errorText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cardList).setVisibility(View.GONE);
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
