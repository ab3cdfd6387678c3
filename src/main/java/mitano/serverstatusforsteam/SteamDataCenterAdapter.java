/*
 * Binds a list of DataCenters to rows. Each row shows a flag image chosen by name through Helper,
 * the data-center name, and load and capacity text coloured by Helper's two colour scales.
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

public class SteamDataCenterAdapter extends RecyclerView.Adapter<SteamDataCenterAdapter.SteamDataCenterViewHolder> {

    private ArrayList<DataCenters> dataCenterList;
    /**
     * Captured in onCreateViewHolder and used when binding; RecyclerView creates a holder before
     * it binds one, so it is set by then.
     */
    private Context context;

    public static class SteamDataCenterViewHolder extends RecyclerView.ViewHolder {
        protected ImageView flag;
        protected TextView name, load, capacity;

        public SteamDataCenterViewHolder(View itemView) {
            super(itemView);
            flag = (ImageView) itemView.findViewById(R.id.dataCenter_flag);
            name = (TextView) itemView.findViewById(R.id.dataCenter_name);
            load = (TextView) itemView.findViewById(R.id.load_content);
            capacity = (TextView) itemView.findViewById(R.id.capacity_content);
        }
    }

    public SteamDataCenterAdapter(ArrayList<DataCenters> dataCenterList) {
        this.dataCenterList = dataCenterList;
    }

    @Override
    public void onBindViewHolder(SteamDataCenterViewHolder holder, int position) {
        DataCenters dataCenter = dataCenterList.get(position);
        // Look up the flag drawable by its resource name
        int resID = context.getResources().getIdentifier("drawable/" + Helper.getDataCenterFlag(dataCenter.getName()), "global", context.getPackageName());
        holder.flag.setImageDrawable(ContextCompat.getDrawable(context, resID));
        holder.name.setText(dataCenter.getName());
        holder.load.setText(dataCenter.getLoad());
        // Load uses the exact-match colour scale, and capacity uses the inverted one.
        holder.load.setTextColor(Helper.getColor(dataCenter.getLoad()));
        holder.capacity.setText(dataCenter.getCapacity());
        holder.capacity.setTextColor(Helper.getCapacityColor(dataCenter.getCapacity()));
    }

    @Override
    public int getItemCount() {
        return dataCenterList.size();
    }

    @Override
    public SteamDataCenterAdapter.SteamDataCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The application context, taken from the parent view, is what binding uses for resources.
        context = parent.getContext().getApplicationContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.steamcsgoserver_row, parent, false);

        return new SteamDataCenterViewHolder(itemView);
    }
}
