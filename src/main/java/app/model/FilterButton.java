package app.model;

import android.widget.TextView;

import app.map.support.AppPreferences;

/**
 * A map filter button and the filter it selects.
 */
public class FilterButton {
    public final TextView textView;
    public final AppPreferences.MapFilter filter;

    public FilterButton(TextView textView, AppPreferences.MapFilter filter) {
        this.textView = textView;
        this.filter = filter;
    }
}
