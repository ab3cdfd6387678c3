/*
 * Binds two parallel string lists to RecyclerView rows, taking the title from one list and the
 * content from the other at the same position, and colours the content through
 * Helper.getStringColor.
 */
package mitano.serverstatusforsteam;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder>{

    /**
     * The item count comes from this list, so the title list must have at least as many entries or
     * binding fails.
     */
    private ArrayList<String> stringArrayList;
    private ArrayList<String> stringTitleArrayList;

    public StringAdapter(ArrayList<String> stringArrayList, ArrayList<String> stringTitleArrayList) {
        this.stringArrayList = stringArrayList;
        this.stringTitleArrayList = stringTitleArrayList;
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        holder.title.setText(stringTitleArrayList.get(position));
        String content = stringArrayList.get(position);
        holder.content.setText(content);
        // The colour is derived from the content text itself, so each row is coloured by its own
        // value.
        holder.content.setTextColor(Helper.getStringColor(content));
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.stringadapter_row, viewGroup, false);

        return new StringViewHolder(itemView);
    }

    /**
     * Looks up the two TextViews once when a row is created, so later binds only set text and
     * colour.
     */
    public static class StringViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView content;

        public StringViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.stringTitle);
            content = (TextView) itemView.findViewById(R.id.stringContent);
        }
    }
}
