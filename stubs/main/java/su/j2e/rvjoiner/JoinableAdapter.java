/*
 * Stand-in for the rv-joiner library's JoinableAdapter, which no package registry serves:
 * wraps one RecyclerView adapter whose rows RvJoiner shows in its turn.
 */
package su.j2e.rvjoiner;

import android.support.v7.widget.RecyclerView;

public class JoinableAdapter {
    final RecyclerView.Adapter adapter;

    public JoinableAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}
