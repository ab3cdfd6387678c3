/*
 * Covers three things: pull-to-refresh with its seven-second limit, the error messages for missing
 * or unusable documents, and leaving a screen or the app while answers are held back. Every test
 * runs against the StatusApiStub of ScreenTest and reads the screens through its helpers.
 */
package mitano.serverstatusforsteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RefreshAndErrorsTest extends ScreenTest {

    @Test
    public void pullFetchesAgainButNotWithinSevenSecondsOfTheLastFetch() throws Exception {
        serveSteam(1000);
        startApp();
        waitForRows();
        // Counted after the first load, so later counts compare only what the pulls send.
        final int requests = api.requests();
        serveSteam(2000);

        // This pull comes within seven seconds of the first fetch. It shows the wait message,
        // stops the spinner and sends nothing, so the rows keep 1,000 though 2,000 is now served.
        pull();
        assertTrue(shows(activity.getString(R.string.refresh_wait_string)));
        assertFalse(swipeRefreshLayout().isRefreshing());
        Thread.sleep(7000);
        assertEquals(requests, api.requests());
        assertEquals("Users Online | 1,000", rows().get(1));

        pull();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().get(1).equals("Users Online | 2,000");
            }
        });
        // One Steam fetch reads three documents (players, is.steam.rip and steamgaug.es), hence
        // three more requests.
        assertEquals(requests + 3, api.requests());
        assertFalse(swipeRefreshLayout().isRefreshing());
    }

    @Test
    public void aFailingApiShowsItsMessageEachTimeTheScreenIsOpened() throws Exception {
        serveSteam(1);
        startApp();
        waitForRows();

        // Nothing is served for the game servers status, so the stub's 404 gives the connection
        // message. Opening again asks again and shows it again.
        open(R.id.menu_csgo);
        waitForError();
        assertErrorShown("Unable to access Internet or API is unavailable. Please check your connection and try again later.");
        open(R.id.menu_csgo);
        waitForError();
        assertErrorShown("Unable to access Internet or API is unavailable. Please check your connection and try again later.");

        // Left with the game servers' answer in but steamgaug.es failing, CS:GO opens again once Steam has read steamgaug.es
        serveCsgoServers();
        open(R.id.menu_steam);
        waitForRows();
        open(R.id.menu_csgo);
        waitForRows();
        // After one reuse of the Steam screen's coordinator rows, CS:GO reads steamgaug.es itself
        // and now gets an empty document.
        api.serve(STEAMGAUGES, json("{}"));
        open(R.id.menu_csgo);
        waitForError();
        // The answers of this failed screen land first, so they don't mix with the next Steam
        // fetch.
        letPendingAnswersIn();
        serveSteamGauges(1, 1, "'online':1,'error':'No Error'");
        open(R.id.menu_steam);
        waitForRows();
        open(R.id.menu_csgo);
        waitForRows();
        assertEquals("Sessions Logon | Normal", rows().get(1));
    }

    @Test
    public void anAnswerWithoutItsFieldsOrSuccessShowsTheParseError() throws Exception {
        // Success without the regions section.
        api.serve(REGIONS, json("{'result':{'success':true}}"));
        startApp();
        assertParseErrorOn(R.id.menu_steam_regions);

        // steamgaug.es without its sections, as when it limits the requests
        serveSteam(1);
        api.serve(STEAMGAUGES, json("{}"));
        // Player documents with a result but no player_count.
        api.serve(DOTA2_PLAYERS, json("{'response':{'result':1}}"));
        api.serve(TF2_PLAYERS, json("{'response':{'result':1}}"));
        assertParseErrorOn(R.id.menu_steam);
        assertParseErrorOn(R.id.menu_dota2_tf2);

        // is.steam.rip answers that it has no status
        serveSteam(1);
        // serveSteam has just served is.steam.rip's success answer, so this overrides it. The
        // empty game servers result makes CS:GO fall back to the SteamStatus document, which also
        // fails.
        api.serve(IS_STEAM_RIP, json("{'result':{'success':false}}"));
        api.serve(REGIONS, json("{'result':{'success':false}}"));
        api.serve(CSGO_SERVERS, json("{'result':{}}"));
        api.serve(STEAM_STATUS, json("{'result':{'success':false}}"));
        assertParseErrorOn(R.id.menu_steam);
        assertParseErrorOn(R.id.menu_steam_regions);
        assertParseErrorOn(R.id.menu_csgo);
    }

    @Test
    public void leavingAScreenOrTheAppWithAnswersPendingDoesNotCrash() throws Exception {
        serveSteam(1);
        serveCsgoServers();
        // Every answer waits at the stub's gate, but each request is counted on arrival, so the
        // Steam screen's three requests can be seen before any answer.
        api.hold();
        startApp();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.requests() == 3;
            }
        });

        // Switching cancels the Steam requests before the gate opens.
        open(R.id.menu_csgo);
        api.release();
        waitForRows();
        // The Steam screen's answers come in too
        letPendingAnswersIn();
        assertEquals("Sessions Logon | Normal", rows().get(1));

        // The app is left while the Steam screen's answers are on their way
        api.hold();
        open(R.id.menu_steam);
        // The activity is destroyed while the Steam answers are held. The test passes if letting
        // them in throws nothing.
        app.pause().stop().destroy();
        api.release();
        letPendingAnswersIn();
    }

    /**
     * Gives CS:GO every field it reads from the game servers status, with no data centers.
     */
    private void serveCsgoServers() {
        api.serve(CSGO_SERVERS, json("{'result':{'services':{'SessionsLogon':'normal','SteamCommunity':'normal','IEconItems':'normal','Leaderboards':'normal'},"
                + "'matchmaking':{'scheduler':'normal','online_players':1,'searching_players':1,'search_seconds_avg':1,'online_servers':1},"
                + "'datacenters':{}}}"));
    }

    private void assertParseErrorOn(int screen) throws Exception {
        open(screen);
        waitForError();
        assertErrorShown("Unable to parse data! You are making too many requests or API is unavailable.");
    }

    /**
     * The error state hides the list, leaves no dialog showing and disables the pull.
     */
    private void assertErrorShown(String message) {
        assertEquals(message, errorText().getText().toString());
        assertEquals(View.GONE, list().getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(swipeRefreshLayout().isEnabled());
    }
}
