package app.model.repository;

import app.model.AppInfo;

/**
 * A catalogue app in a list of apps, with its place among the user's chosen apps (-1 when it is
 * not chosen). Entries are equal when they stand for the same app.
 */
public class AppEntry {
    public final AppInfo info;
    public int position;
    /** One of the apps the choice starts with when nothing else is found. */
    public boolean isDefault;

    public AppEntry(AppInfo info, int position) {
        this.info = info;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppEntry && ((AppEntry) o).info.name.equals(info.name);
    }

    @Override
    public int hashCode() {
        return info.name.hashCode();
    }
}
