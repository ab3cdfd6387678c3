/*
 * Binds a list of SteamRegions to card rows, one row per region, showing a flag image, the region
 * name and three status strings, each colored according to its value.
 */
package mitano.serverstatusforsteam;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SteamRegionsAdapter
        extends RecyclerView.Adapter<SteamRegionsAdapter.SteamRegionsViewHolder> {

    /**
     * The list is kept by reference, so the row count follows the caller's list.
     */
    private ArrayList<SteamRegions> steamRegionsList;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which RecyclerView calls only after
     * a holder has been created.
     */
    private Context context;

    public SteamRegionsAdapter(ArrayList<SteamRegions> steamRegionsList) {
        this.steamRegionsList = steamRegionsList;
    }

    @Override
    public void onBindViewHolder(SteamRegionsViewHolder holder, int position) {
        SteamRegions steamRegion = steamRegionsList.get(position);

        // Looks up the flag drawable by a name that Helper.getRegionalFlag derives from the region
        // id; the "drawable/" prefix in the name supplies the resource type.
        int resID = context.getResources().
                getIdentifier("drawable/" + Helper.getRegionalFlag(steamRegion.getId()), "global", context.getPackageName());
        holder.flag.setImageDrawable(ContextCompat.getDrawable(context, resID));
        holder.name.setText(steamRegion.getRegion_name());

        holder.api.setText(steamRegion.getApi_http());
        // Each text's color comes from Helper.getDataCenterColor applied to the same string that
        // is displayed.
        holder.api.setTextColor(Helper.getDataCenterColor(steamRegion.getApi_http()));
        holder.community.setText(steamRegion.getCommunity_http());
        holder.community.setTextColor(Helper.getDataCenterColor(steamRegion.getCommunity_http()));
        holder.groups.setText(steamRegion.getGroup_http());
        holder.groups.setTextColor(Helper.getDataCenterColor(steamRegion.getGroup_http()));
    }

    @Override
    public int getItemCount() {
        return steamRegionsList.size();
    }

    @Override
    public SteamRegionsViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {

        // The application context outlives the parent view, so keeping it in a field does not hold
        // on to the screen.
        context = parent.getContext().getApplicationContext();

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.cardview_row, parent, false);

        return new SteamRegionsViewHolder(itemView);
    }

    /**
     * Looks up each row's views once when the row is created, so rebinding a recycled row needs no
     * further lookups.
     */
    public static class SteamRegionsViewHolder extends RecyclerView.ViewHolder {
        protected ImageView flag;
        protected TextView name, api, community, groups;

        public SteamRegionsViewHolder(View v) {
            super(v);
            flag = (ImageView) v.findViewById(R.id.steamRegion_flag);
            name = (TextView) v.findViewById(R.id.steamRegion_name);
            api = (TextView) v.findViewById(R.id.api_http_content);
            community = (TextView) v.findViewById(R.id.community_http_content);
            groups = (TextView) v.findViewById(R.id.group_http_content);
        }
    }
}
