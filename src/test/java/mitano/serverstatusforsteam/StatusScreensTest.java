/*
 * Checks what each status screen shows for given documents. Steam Regional shows each region's
 * three services with their ages. CS:GO is read from the game servers status or, when that lacks
 * its fields, from is.steam.rip's SteamStatus. Dota 2 and TF2 show their player and coordinator
 * rows. The expected rows show the formatting: grouped thousands, capitalised states, ages in
 * their largest unit, and data centers sorted by name with their flags.
 */
package mitano.serverstatusforsteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StatusScreensTest extends ScreenTest {

    @Test
    public void steamRegionsShowsEachRegionSortedByName() throws Exception {
        // Timestamps sit at fixed distances from now in seconds, so the wording is fixed. For
        // example, 3 * 3600 + 600 = 11400 seconds reads "3 Hours", and 3 * 86400 reads "~3 Days".
        long now = System.currentTimeMillis() / 1000;
        api.serve(REGIONS, json("{'result':{'success':true,'regions':{"
                + "'1':{'api_http':'200','api_http_ts':" + (now - 150) + ",'community_http':'404','community_http_ts':" + (now - 3 * 3600 - 600)
                + ",'group_http':'0','group_http_ts':" + (now - 3 * 86400) + "},"
                + "'5':{'api_http':'503','api_http_ts':" + (now - 90) + ",'community_http':'200','community_http_ts':" + (now - 90)
                + ",'group_http':'200','group_http_ts':" + (now - 90) + "},"
                + "'8':{'api_http':'200','api_http_ts':" + (now - 600) + ",'community_http':'200','community_http_ts':" + (now - 600)
                + ",'group_http':'200','group_http_ts':" + (now - 600) + "}}}}"));
        startApp();
        open(R.id.menu_steam_regions);
        waitForRows();

        // Rows are sorted by name. '5' shows as "Paris, France", '8' has no name and shows as
        // "Region #8" with the global flag, and '1' shows as "Washington, USA". Codes read as in
        // HelperTest: 503 Offline, 404 Not Found and 0 Unreachable.
        assertEquals(Arrays.asList(
                "[france] | Paris, France | Offline (1 Minute) | Online (1 Minute) | Online (1 Minute)",
                "[global] | Region #8 | Online (10 Minutes) | Online (10 Minutes) | Online (10 Minutes)",
                "[usa1] | Washington, USA | Online (2 Minutes) | Not Found (3 Hours) | Unreachable (~3 Days)"), rows());
    }

    @Test
    public void csgoShowsTheGameServersStatusAndTheCoordinator() throws Exception {
        serveSteam(1);
        // SteamCommunity shows as Player Inventories and IEconItems as Economy Items. A data
        // center shows its load before its capacity.
        api.serve(CSGO_SERVERS, json("{'result':{'services':{'SessionsLogon':'normal','SteamCommunity':'normal','IEconItems':'delayed','Leaderboards':'normal'},"
                + "'matchmaking':{'scheduler':'normal','online_players':654321,'searching_players':1234,'search_seconds_avg':35,'online_servers':98765},"
                + "'datacenters':{'US Southwest':{'capacity':'medium','load':'high'},'EU West':{'capacity':'full','load':'low'},"
                + "'Australia':{'capacity':'full','load':'idle'}}}}"));
        startApp();
        waitForRows();
        open(R.id.menu_csgo);
        waitForRows();

        // The coordinator rows 1,234 and 5,678 come from the steamgaug.es document the Steam
        // screen read, not from a request of CS:GO's own.
        assertEquals(Arrays.asList("CS:GO", "Sessions Logon | Normal", "Player Inventories | Normal", "Economy Items | Delayed",
                "Leaderboards | Normal", "Match Scheduler | Normal", "Online Players | 654,321", "Players Searching | 1,234",
                "Average Wait Time | 35 Seconds", "Online Servers | 98,765",
                "Servers Available | 1,234", "Ongoing Matches | 5,678", "CS:GO Coordinator | Normal",
                "Data Centers", "[australia] | Australia | Idle | Full", "[eu] | EU West | Low | Full",
                "[usa] | US Southwest | High | Medium"), rows());

        // The Steam screen's coordinator rows are used once: opened again, CS:GO reads steamgaug.es itself
        serveSteamGauges(2000, 3000, "'online':2,'error':'maintenance'");
        // Online 2 with "maintenance" reads "Offline (Maintenance)". Rows 10 to 12 are the three
        // coordinator rows, as subList's end is exclusive.
        open(R.id.menu_csgo);
        waitForRows();
        assertEquals(Arrays.asList("Servers Available | 2,000", "Ongoing Matches | 3,000", "CS:GO Coordinator | Offline (Maintenance)"),
                rows().subList(10, 13));
    }

    @Test
    public void csgoFallsBackToIsSteamRipWhenTheGameServersStatusLacksItsFields() throws Exception {
        serveSteam(1);
        // A result without its fields makes CS:GO fall back to this document. Ages count from its
        // timestamp of 1000000, not the clock: 999970 gives "30 Seconds", 992800 gives 7200 s, "2
        // Hours", and 900000 gives "~1 Day". This document spells LeaderBoards with a capital B.
        api.serve(CSGO_SERVERS, json("{'result':{}}"));
        api.serve(STEAM_STATUS, json("{'result':{'success':true,'timestamp':1000000,'SteamStatus':{"
                + "'services':{'SessionsLogon':'normal','SessionsLogon_ts':999970,'SteamCommunity':'normal','SteamCommunity_ts':999880,"
                + "'IEconItems':'surge','IEconItems_ts':992800,'LeaderBoards':'normal','LeaderBoards_ts':900000},"
                + "'matchmaking':{'scheduler':'normal','online_players':500,'searching_players':20,'search_seconds_avg':40,'online_servers':300},"
                + "'datacenters':[{'id':1,'datacenter':'Spain','capacity':'full','load':'low','ts':999910},"
                + "{'id':2,'datacenter':'India','capacity':'high','load':'medium','ts':999000}]}}}"));
        startApp();
        waitForRows();
        open(R.id.menu_csgo);
        waitForRows();

        // The fallback's data centers add their age. India's ts of 999000 is 1000 s back, "16
        // Minutes", and Spain's is 90 s back, "1 Minute".
        assertEquals(Arrays.asList("CS:GO", "Sessions Logon | Normal (30 Seconds)", "Player Inventories | Normal (2 Minutes)",
                "Economy Items | Surge (2 Hours)", "Leaderboards | Normal (~1 Day)", "Match Scheduler | Normal", "Online Players | 500",
                "Players Searching | 20", "Average Wait Time | 40 Seconds", "Online Servers | 300",
                "Servers Available | 1,234", "Ongoing Matches | 5,678", "CS:GO Coordinator | Normal",
                "Data Centers", "[india] | India | Medium | High | 16 Minutes", "[spain] | Spain | Low | Full | 1 Minute"), rows());
        // The fallback is announced in a snackbar.
        assertTrue(shows("Backup API used! Status might not be accurate"));
    }

    @Test
    public void dota2AndTF2ShowEachGamesStatus() throws Exception {
        serveSteam(1);
        api.serve(DOTA2_PLAYERS, json("{'response':{'player_count':700000,'result':1}}"));
        // A TF2 answer without player_count reads as 0 players. Its coordinator online 2 with
        // "Unknown" reads Offline, and its items error code 503 shows as "Offline (503)".
        api.serve(TF2_PLAYERS, json("{'response':{'result':42}}"));
        startApp();
        waitForRows();
        open(R.id.menu_dota2_tf2);
        waitForRows();

        assertEquals(Arrays.asList("DOTA 2", "Online Players | 700,000", "DOTA 2 Coordinator | Normal", "Coordinator Error | No Error",
                "Players Searching | 4,321", "Player Inventories | Normal",
                "TF2", "Online Players | 0", "TF2 Coordinator | Offline", "Coordinator Error | Unknown",
                "Player Inventories | Offline (503)"), rows());
    }
}
