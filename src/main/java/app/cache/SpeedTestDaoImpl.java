package app.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.SpeedTestResult;

/**
 * Room DAO of the speed_test table, written out as Room generates it. The statements are public
 * because some screens run them inline.
 */
public class SpeedTestDaoImpl implements CacheStore {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<SpeedTestResult> insertionAdapter;
    public final SharedSQLiteStatement updateNameStatement;
    public final SharedSQLiteStatement updateAppsStatement;
    public final SharedSQLiteStatement deleteStatement;

    public SpeedTestDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SpeedTestResult>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,"
                        + "`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,"
                        + "`internal_ip`,`ssid`,`app_performance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, SpeedTestResult value) {
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.name);
                stmt.bindLong(3, value.time);
                stmt.bindDouble(4, value.latitude);
                stmt.bindDouble(5, value.longitude);
                stmt.bindLong(6, value.connectionType);
                bindString(stmt, 7, value.networkNameSim);
                bindString(stmt, 8, value.networkName);
                stmt.bindLong(9, value.ping);
                stmt.bindLong(10, value.downloadSpeed);
                stmt.bindLong(11, value.uploadSpeed);
                bindString(stmt, 12, value.externalIp);
                bindString(stmt, 13, value.internalIp);
                bindString(stmt, 14, value.ssid);
                bindString(stmt, 15, value.apps);
            }
        };
        updateNameStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "UPDATE speed_test SET name = ? WHERE id = ?";
            }
        };
        updateAppsStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "UPDATE speed_test SET app_performance = ? WHERE id = ?";
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM speed_test WHERE id = ?";
            }
        };
    }

    public static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    public SpeedTestResult getById(int id) {
        return first("SELECT * FROM speed_test WHERE id = ?", id);
    }

    /** The newest result, or null when there is none. */
    public SpeedTestResult getLastResult() {
        return first("SELECT * FROM speed_test ORDER BY time DESC LIMIT 1");
    }

    public SpeedTestResult getBestResult() {
        return first("SELECT * FROM speed_test ORDER BY download_speed DESC LIMIT 1");
    }

    public SpeedTestResult getWorstResult() {
        return first("SELECT * FROM speed_test ORDER BY download_speed ASC LIMIT 1");
    }

    /** Results newer than the given time, newest first. */
    public List<SpeedTestResult> getResultsSince(long time) {
        return list("SELECT * FROM speed_test WHERE time > ? ORDER BY time DESC", time);
    }

    public long getTestCount() {
        return count("SELECT count(*) FROM speed_test");
    }

    public long getMobileTestCount() {
        return count("SELECT count(*) FROM speed_test WHERE connection_type = ?", 0);
    }

    public final long count(String sql, Object... args) {
        try (Cursor cursor = database.query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public final SpeedTestResult first(String sql, Object... args) {
        List<SpeedTestResult> results = list(sql, args);
        return results.isEmpty() ? null : results.get(0);
    }

    public final List<SpeedTestResult> list(String sql, Object... args) {
        List<SpeedTestResult> results = new ArrayList<>();
        try (Cursor c = database.query(sql, args)) {
            while (c.moveToNext()) {
                SpeedTestResult r = new SpeedTestResult();
                r.id = c.getInt(c.getColumnIndexOrThrow("id"));
                r.name = c.getString(c.getColumnIndexOrThrow("name"));
                r.time = c.getLong(c.getColumnIndexOrThrow("time"));
                r.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
                r.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
                r.connectionType = c.getInt(c.getColumnIndexOrThrow("connection_type"));
                r.networkNameSim = c.getString(c.getColumnIndexOrThrow("network_name_sim"));
                r.networkName = c.getString(c.getColumnIndexOrThrow("network_name"));
                r.ping = c.getLong(c.getColumnIndexOrThrow("latency"));
                r.downloadSpeed = c.getLong(c.getColumnIndexOrThrow("download_speed"));
                r.uploadSpeed = c.getLong(c.getColumnIndexOrThrow("upload_speed"));
                r.externalIp = c.getString(c.getColumnIndexOrThrow("public_ip"));
                r.internalIp = c.getString(c.getColumnIndexOrThrow("internal_ip"));
                r.ssid = c.getString(c.getColumnIndexOrThrow("ssid"));
                r.apps = c.getString(c.getColumnIndexOrThrow("app_performance"));
                results.add(r);
            }
        }
        return results;
    }
}
