/*
 * Binds a list of DataCenters to csgoserver_row views. Each row gets a flag image looked up by
 * name, the center name, load and capacity texts coloured by Helper, and the time since its last
 * status. The list is held by reference, not copied. onCreateViewHolder stores the application
 * context that onBindViewHolder uses for resource lookups, so binding relies on RecyclerView
 * creating a holder before it binds one.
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

public class DataCenterAdapter extends RecyclerView.Adapter<DataCenterAdapter.DataCenterViewHolder> {
    private ArrayList<DataCenters> dataCenterList;
    private Context context;

    public DataCenterAdapter(ArrayList<DataCenters> dataCenterList) {
        this.dataCenterList = dataCenterList;
    }

    @Override
    public void onBindViewHolder(DataCenterViewHolder holder, int position) {
        DataCenters dataCenter = dataCenterList.get(position);
        // The drawable id is resolved at runtime from the name that Helper.getDataCenterFlag
        // returns for this center.
        int resID = context.getResources().getIdentifier("drawable/" + Helper.getDataCenterFlag(dataCenter.getName()), "global", context.getPackageName());
        holder.flag.setImageDrawable(ContextCompat.getDrawable(this.context, resID));

        holder.name.setText(dataCenter.getName());

        holder.load.setText(dataCenter.getLoad());
        holder.load.setTextColor(Helper.getColor(dataCenter.getLoad()));

        holder.capacity.setText(dataCenter.getCapacity());
        holder.capacity.setTextColor(Helper.getCapacityColor(dataCenter.getCapacity()));

        holder.time.setText(dataCenter.getTimeSinceLastStatus());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must not change without the
        // adapter being notified.
        return dataCenterList.size();
    }

    @Override
    public DataCenterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The stored context is the application context, while inflation below uses the parent's
        // context, which carries the theme.
        this.context = viewGroup.getContext().getApplicationContext();
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.csgoserver_row, viewGroup, false);

        return new DataCenterViewHolder(itemView);
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class DataCenterViewHolder extends RecyclerView.ViewHolder {
        protected ImageView flag;
        protected TextView name, load, capacity, time;

        public DataCenterViewHolder(View v) {
            super(v);
            flag = (ImageView) v.findViewById(R.id.dataCenter_flag) ;
            name =  (TextView) v.findViewById(R.id.dataCenter_name);
            load = (TextView)  v.findViewById(R.id.load_content);
            capacity = (TextView) v.findViewById(R.id.capacity_content);
            time = (TextView) v.findViewById(R.id.lastStatus_content);
        }
    }
}
