/*
 * Stand-in for the rv-joiner library's RvJoiner, which no package registry serves:
 * one RecyclerView adapter that shows the rows of the joined layouts and adapters in the
 * order they were added, each row created and bound by its own adapter.
 */
package su.j2e.rvjoiner;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class RvJoiner {
    private final ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
    // Each joined view type is {index of its adapter, the adapter's own view type}
    private final ArrayList<int[]> viewTypes = new ArrayList<>();

    public void add(JoinableAdapter joinable) {
        adapters.add(joinable.adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                int count = 0;
                for (RecyclerView.Adapter adapter : adapters) {
                    count += adapter.getItemCount();
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                int[] row = find(position);
                int[] viewType = {row[0], adapters.get(row[0]).getItemViewType(row[1])};
                for (int i = 0; i < viewTypes.size(); i++) {
                    if (Arrays.equals(viewTypes.get(i), viewType)) {
                        return i;
                    }
                }
                viewTypes.add(viewType);
                return viewTypes.size() - 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                int[] joined = viewTypes.get(viewType);
                return adapters.get(joined[0]).onCreateViewHolder(parent, joined[1]);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int[] row = find(position);
                adapters.get(row[0]).onBindViewHolder(holder, row[1]);
            }
        };
    }

    // {index of the adapter that holds the row, the row's position in that adapter}
    private int[] find(int position) {
        int index = 0;
        while (position >= adapters.get(index).getItemCount()) {
            position -= adapters.get(index).getItemCount();
            index++;
        }
        return new int[]{index, position};
    }
}
