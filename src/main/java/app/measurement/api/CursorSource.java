package app.measurement.api;

import android.database.Cursor;

import app.monitor.DatabaseProvider;

/**
 * A measurement whose stored rows are uploaded: the newest rows, their table and store, and the
 * removal of an uploaded id range.
 */
public interface CursorSource {
    Cursor getRecentCursor();

    void deleteRange(int minId, int maxId);

    String getTableName();

    DatabaseProvider getStorage();
}
