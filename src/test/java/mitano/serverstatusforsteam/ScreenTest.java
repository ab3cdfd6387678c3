/*
 * Base for the screen tests. It runs MainActivity under Robolectric against a StatusApiStub that
 * answers each URL the app requests. Its helpers open screens, pull to refresh, wait for answers
 * and read the rows, titles and messages shown. The stub starts before and stops after every test,
 * and a document must be served before the screen that reads it opens. Answers reach the views
 * only when the main looper runs its queued tasks, which idle() does and the wait helpers repeat
 * until their condition holds.
 */
package mitano.serverstatusforsteam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import statusapi.StatusApiStub;

/** Starts the app under Robolectric against the status-API stand-in and reads what its screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * The stub keys documents on host, path and query, so these must match the app's requests
     * exactly; the scheme is not part of the key.
     */
    static final String STEAM_PLAYERS = "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=0";
    static final String DOTA2_PLAYERS = "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=570";
    static final String TF2_PLAYERS = "https://api.steampowered.com/ISteamUserStats/GetNumberOfCurrentPlayers/v1/?format=json&appid=440";
    static final String CSGO_SERVERS = "https://api.steampowered.com/ICSGOServers_730/GetGameServersStatus/v1/?key=YOUR_STEAM_API_KEY&format=json";
    static final String IS_STEAM_RIP = "http://is.steam.rip/api/v1/?request=IsSteamRip";
    static final String REGIONS = "http://is.steam.rip/api/v1/?request=GetAllRegionData";
    static final String STEAM_STATUS = "http://is.steam.rip/api/v1/?request=SteamStatus";
    static final String STEAMGAUGES = "https://steamgaug.es/api/v2";

    /**
     * JUnit makes a new test instance per test, so served documents and the request count never
     * carry over.
     */
    final StatusApiStub api = new StatusApiStub();
    /**
     * Set by startApp; helpers that read the activity need it called first.
     */
    ActivityController<MainActivity> app;
    MainActivity activity;

    @Before
    public void startApi() throws Exception {
        api.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The documents the Steam screen reads, with this many users online. */
    void serveSteam(long usersOnline) {
        // Users online goes into player_count. steamgaug.es gets 1234 servers available, 5678
        // ongoing matches and a coordinator that is online, the figures the tests expect as 1,234
        // and 5,678.
        api.serve(STEAM_PLAYERS, json("{'response':{'player_count':" + usersOnline + ",'result':1}}"));
        api.serve(IS_STEAM_RIP, json("{'result':{'success':true,'isSteamRip':false,'SteamCommunity':true,'SessionsLogon':false,"
                + "'api':true,'groups':true,'IEconItems':false,'community':true}}"));
        serveSteamGauges(1234, 5678, "'online':1,'error':'No Error'");
    }

    void serveSteamGauges(long serversAvailable, long ongoingMatches, String csgoCoordinator) {
        // csgoCoordinator is pasted as raw members into the '730' entry, so it must be
        // comma-separated single-quoted pairs such as "'online':1,'error':'No Error'".
        api.serve(STEAMGAUGES, json("{'ISteamClient':{'online':1},'SteamStore':{'online':1,'error':'No Error'},"
                + "'ISteamUser':{'online':2,'error':'timed out'},"
                + "'ISteamGameCoordinator':{'730':{" + csgoCoordinator + ",'stats':{'servers_available':" + serversAvailable
                + ",'ongoing_matches':" + ongoingMatches + "}},"
                + "'570':{'online':1,'error':'No Error','stats':{'players_searching':4321}},'440':{'online':2,'error':'Unknown'}},"
                + "'IEconItems':{'570':{'online':1,'error':'No Error'},'440':{'online':2,'error':{'code':503}}}}"));
    }

    static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so a value in these documents can't hold an
        // apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    /** Starts the app as its launcher does: it opens on the Steam screen. */
    void startApp() {
        // setup runs create, start, resume and visible, so the Steam screen is added and its
        // requests go out.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
    }

    void open(int menuItem) {
        // The click reaches onOptionsItemSelected; idling then runs the committed fragment
        // transaction.
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the answers still on their way come in and reach the main thread. */
    void letPendingAnswersIn() throws Exception {
        // Answers that take longer than this half second are not waited for.
        Thread.sleep(500);
        idle();
    }

    /** Lets the answers of the stand-in reach the screen until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; the AssertionError fails the test rather than letting it hang.
        long end = System.currentTimeMillis() + 10000;
        // Idles first so a condition already met after the queued tasks returns without sleeping.
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never got there");
            }
            Thread.sleep(10);
            idle();
        }
    }

    void waitForRows() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter means the current screen's rows are not yet built.
                return list().getAdapter() != null;
            }
        });
    }

    void waitForError() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorText().getVisibility() == View.VISIBLE;
            }
        });
    }

    RecyclerView list() {
        // Only one screen is in the content area, so the id finds that screen's view.
        return (RecyclerView) activity.findViewById(R.id.cardList);
    }

    TextView errorText() {
        return (TextView) activity.findViewById(R.id.errorText);
    }

    SwipeRefreshLayout swipeRefreshLayout() {
        return (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Each row of the screen's list as its adapter binds it: its texts, and its flag's name in brackets. */
    List<String> rows() {
        // Every row is built afresh, so the list needs no layout or scrolling to read rows it has
        // not laid out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            rows.add(texts(row(i)));
        }
        return rows;
    }

    View row(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // The holder is created and bound outside the RecyclerView and never attached to it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView) {
            // The drawable's resource name stands for the flag, so a row reads "[eu] | EU West |
            // ...".
            int flag = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return "[" + activity.getResources().getResourceEntryName(flag) + "]";
        }
        // Children are read depth first and joined with " | ", so a title and value pair gives
        // "Steam Client | Normal".
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join(" | ", texts);
    }

    /** Whether a view of the window shows this text, as a snackbar does. */
    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private boolean shows(View view, String text) {
        // isShown needs the view and every ancestor visible, so hidden text does not count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pulls the list down with the finger, far enough to refresh. */
    void pull() throws Exception {
        SwipeRefreshLayout swipe = swipeRefreshLayout();
        // All events share one timestamp. The finger goes down at y 10, moves from 20 to 920 in
        // steps of 100, and lifts at 1000.
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1000, 0));
        // Lets the spinner's animations queued on the main looper run for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On a device the drawn frame that ends the spinner's animation tells the layout, which then
        // calls its refresh listener if the pull went far enough; Robolectric draws no frames
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, so it is called reflectively.
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                onAnimationEnd.invoke(swipe.getChildAt(i));
            }
        }
        // Runs what the refresh listener queued, such as the wait message or the new requests.
        idle();
    }
}
