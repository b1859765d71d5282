/*
 * Click listener for one map filter button. It keeps the shared button list and its own index, and
 * on a tap hands both to MapAndStatsFragment.applyFilter.
 */
package app.map.ui;

import android.view.View;

import java.util.List;

public class FilterClickListener implements View.OnClickListener {
    public final MapAndStatsFragment fragment;
    public final List filters;
    public final int position;

    public FilterClickListener(MapAndStatsFragment fragment, List filters, int position) {
        this.fragment   = fragment;
        this.filters    = filters;
        this.position   = position;
    }

    @Override
    public void onClick(View view) {
        fragment.applyFilter(filters, position);
    }
}
