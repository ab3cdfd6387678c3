/*
 * Drives the app through MainActivity. One test checks that it opens on the Steam screen with rows
 * built from the served documents. The other checks that each menu item puts its own screen, with
 * its action bar title, in the content area.
 */
package mitano.serverstatusforsteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends ScreenTest {

    @Test
    public void opensOnTheSteamScreenWithItsStatus() throws Exception {
        // Shown with grouping commas as 12,345,678 in the second row.
        serveSteam(12345678);
        startApp();
        waitForRows();

        assertEquals("Steam Status", title());
        // The rows mix two sources: steamgaug.es gives ISteamUser online 2 with "timed out", shown
        // as "Offline (Timed out)". The is.steam.rip false for SessionsLogon gives a bare
        // "Offline".
        assertEquals(Arrays.asList("Steam", "Users Online | 12,345,678", "Steam | Online", "Steam Client | Normal",
                "Steam Store | Normal", "Steam User | Offline (Timed out)", "Steam Community | Online",
                "Sessions Logon | Offline", "Steam API | Online", "Steam Groups | Online",
                "Player Inventories | Offline", "Community | Online"), rows());
        // Row 3 is "Steam Client | Normal" in green and row 5 the timed-out Steam User in red.
        assertEquals(Color.parseColor("#4CAF50"), ((TextView) row(3).findViewById(R.id.stringContent)).getCurrentTextColor());
        assertEquals(Color.parseColor("#F44336"), ((TextView) row(5).findViewById(R.id.stringContent)).getCurrentTextColor());

        // The Steam screen also keeps steamgaug.es's CS:GO coordinator figures (1234 and 5678 from
        // serveSteam), formatted and flagged in AppController, for the CS:GO screen to reuse.
        AppController appController = AppController.getInstance(activity);
        assertTrue(appController.isFLAG_ADDITIONAL_CSGO_STATUS());
        assertEquals(Arrays.asList("1,234", "5,678", "Normal"), appController.getAdditionalCSGOStatus());
    }

    @Test
    public void theMenuOpensEachScreen() throws Exception {
        startApp();
        assertScreen(SteamFragment.class, "Steam Status");
        // No documents are served here, so each data screen ends on its error message. Waiting for
        // it lets the 404 answers in before the next screen opens.
        waitForError();

        open(R.id.menu_steam_regions);
        assertScreen(SteamRegionsFragment.class, "Steam Regional Status");
        waitForError();
        open(R.id.menu_csgo);
        assertScreen(CSGOFragment.class, "CS:GO Status");
        waitForError();
        open(R.id.menu_dota2_tf2);
        assertScreen(Dota2TF2Fragment.class, "DOTA 2 & TF2 Status");
        waitForError();
        open(R.id.menu_about);
        assertScreen(AboutFragment.class, "About");
        // The About screen makes no requests, so its text is checked instead of waiting.
        assertTrue(shows(activity.getString(R.string.about_text)));
        open(R.id.menu_steam);
        assertScreen(SteamFragment.class, "Steam Status");
    }

    /**
     * The class must match exactly, not a subclass, and the screen's view must be visible along
     * with its ancestors.
     */
    private void assertScreen(Class<? extends Fragment> screen, String title) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(screen, shown.getClass());
        assertTrue(shown.getView().isShown());
        assertEquals(title, title());
    }
}
