/*
 * Hosts one status screen at a time in the window's content area. It opens on the Steam screen and
 * swaps in another screen when an options menu item picks it. Before each swap, and when the
 * activity is destroyed, it cancels the requests still pending in the AppController singleton.
 */
package mitano.serverstatusforsteam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment manager restores the screen itself, so adding here
        // again would put a second Steam screen over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SteamFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.menu_steam:
                fragment = new SteamFragment();
                break;
            case R.id.menu_steam_regions:
                fragment = new SteamRegionsFragment();
                break;
            case R.id.menu_csgo:
                fragment = new CSGOFragment();
                break;
            case R.id.menu_dota2_tf2:
                fragment = new Dota2TF2Fragment();
                break;
            case R.id.menu_about:
                fragment = new AboutFragment();
                break;
            // Any other item goes to the superclass, and nothing is cancelled or replaced.
            default:
                return super.onOptionsItemSelected(item);
        }
        // The answers still pending belong to the screen that is left
        AppController.getInstance(getApplicationContext()).cancelPendingRequests();
        // Replace removes the current screen so only one shows. The transaction is not added to
        // the back stack, so Back does not return to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's views are gone with the activity: its pending answers must not reach them
        AppController.getInstance(getApplicationContext()).cancelPendingRequests();
    }
}
