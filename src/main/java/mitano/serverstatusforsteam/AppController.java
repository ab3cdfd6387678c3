/*
 * Shares one Volley request queue across the app through a lazily created singleton, so every
 * screen sends its requests through the same queue. Each added request gets the same tag, which
 * lets cancelPendingRequests drop all unfinished requests at once. The instance also holds a list
 * of strings and a flag that callers set and read.
 */
package mitano.serverstatusforsteam;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class AppController {
    private static final String TAG = "AppController";
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ArrayList<String> AdditionalCSGOStatus;
    private boolean FLAG_ADDITIONAL_CSGO_STATUS;

    private AppController(Context context) {
        // Using the application context keeps the long-lived queue from holding on to the context
        // of a single screen.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two first calls cannot each build a queue; later calls ignore their context.
     */
    public static synchronized AppController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppController(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The tag is shared, so cancelling it hits requests from every caller, not one screen's.
        req.setTag(TAG);
        mRequestQueue.add(req);
    }

    // Volley delivers no answer to a cancelled request, so a screen that is left gets none
    public void cancelPendingRequests() {
        mRequestQueue.cancelAll(TAG);
    }

    public ArrayList<String> getAdditionalCSGOStatus() {
        return AdditionalCSGOStatus;
    }

    public void setAdditionalCSGOStatus(ArrayList<String> additionalCSGOStatus) {
        AdditionalCSGOStatus = additionalCSGOStatus;
    }

    public boolean isFLAG_ADDITIONAL_CSGO_STATUS() {
        return FLAG_ADDITIONAL_CSGO_STATUS;
    }

    public void setFLAG_ADDITIONAL_CSGO_STATUS(boolean FLAG_ADDITIONAL_CSGO_STATUS) {
        this.FLAG_ADDITIONAL_CSGO_STATUS = FLAG_ADDITIONAL_CSGO_STATUS;
    }
}
