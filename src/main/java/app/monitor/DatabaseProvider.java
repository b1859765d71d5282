/*
 * Gives callers the SQLite database that the implementer holds.
 */
package app.monitor;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
  SQLiteDatabase getDatabase();
}
