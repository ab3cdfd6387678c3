/*
 * Shows the static about screen: it passes a title and two colour strings to
 * Helper.setActionStatusBar, then inflates the about layout.
 */
package mitano.serverstatusforsteam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Helper.setActionStatusBar((AppCompatActivity)getActivity(),"About","#E91E63", "#D81B60");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about, container, false);
    }
}
