/*
 * Keeps one row per alarm name, with the time it was last created, in an SQLite table named
 * alarms. getInstance builds the instance, whose constructor sets the static helper, and then
 * opens the writable database from it. The other methods use that static handle, so getInstance
 * must run before any of them. DatabaseHelper creates the table from the AlarmColumn constants; on
 * any version change it adds columns, and it drops and recreates the table if that fails.
 */
package app.sdk.core.schedule.timebased;

import static app.core.helpers.CommonHelpers.buildAddColumnStatements;
import static app.core.helpers.CommonHelpers.columnsDefinition;
import static app.core.helpers.CommonHelpers.execSqlQuietly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.util.LogUtil;
import app.sdk.RaltaTiaSdk;
import app.monitor.DatabaseProvider;
import app.monitor.FieldKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmDatabase implements DatabaseProvider {

    public static DatabaseHelper helper;

    public static SQLiteDatabase database;

    public static AlarmDatabase instance;

    public static AlarmDatabase getInstance() {
        // The outer check skips locking once both are set, and the inner checks keep concurrent
        // callers to one instance. If the instance exists but database is null, only the database
        // is reopened from the existing helper.
        if (instance == null || database == null) {
            synchronized (AlarmDatabase.class) {
                if (instance == null) {
                    instance = new AlarmDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    // @formatter:off
    public AlarmDatabase() {
        // Replaces the static helper on each construction; getInstance constructs only once.
        helper = new DatabaseHelper(RaltaTiaSdk.appContext);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 71000000;

        public DatabaseHelper(Context context) {
            super(context, "alarms", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table gets an autoincrement _id followed by one column definition per
            // AlarmColumn value.
            final String creationSql =
                    LogUtil.newBuilder("create table alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                            .append(columnsDefinition(AlarmColumn.values())).append(" )").toString();

            execSqlQuietly(db, creationSql);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade takes the same add-column path as an upgrade.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            List<String> upgradeSql = buildAddColumnStatements(newVersion, oldVersion, "alarms",
                                                               AlarmColumn.values());
            try {
                // Statements run in list order, and the first exception abandons the rest.
                for (String sql : upgradeSql) {
                    db.execSQL(sql);
                }

            } catch (Exception e) {
                // Dropping and recreating discards every stored alarm, so after a failed migration
                // all names and times start empty.
                execSqlQuietly(db, "DROP TABLE alarms");
                onCreate(db);
            }

        }
    }

    /**
     * Each constant names a column of alarms and carries its Java type; onCreate and onUpgrade
     * derive the schema from values().
     */
    public enum AlarmColumn implements FieldKey {

        NAME(String.class, 4000),
        LAST_CREATE_TIME(Long.class, 4000);

        public final Class type;
        public final int length;

        AlarmColumn(Class type, int length) {
            this.type = type;
            this.length = length;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersion() {
            return length;
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    // @formatter:on

    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf maps a null name to the text null. Example: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Deleting before inserting keeps a single row per name, so saving again with a later time
     * replaces the old row instead of adding one.
     */
    public void saveAlarm(String name, long createTime) {

        // Delete any previous records relating to this alarm
        execSqlQuietly(database,
                LogUtil
                    .newBuilder("delete from alarms where ")
                    .append(AlarmColumn.NAME).append(" = '").append(escapeSql(name)).append("'").toString());

        ContentValues values = new ContentValues();
        // ContentValues are bound by insert as parameters, so the raw name goes here rather than
        // the escaped one.
        values.put(AlarmColumn.NAME.name(), name);
        values.put(AlarmColumn.LAST_CREATE_TIME.name(), createTime);

        database.insert("alarms", null, values);
    }

    public List<String> getAllAlarmNames() {
        Cursor cursor = database
            .rawQuery(
                LogUtil.newBuilder("select ").append(AlarmColumn.NAME.name())
                        .append(" from ").append("alarms").toString(),
                null);

        List<String> agg = new ArrayList<>();
        // moveToFirst is false for an empty table, which yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                String next = cursor.getString(0);
                agg.add(next);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agg;
    }

    public Map<String, Long> getAlarmTimes() {
        Cursor cursor = database
            .rawQuery(
                LogUtil.newBuilder("select ").append(AlarmColumn.NAME.name()).append(",")
                        .append(AlarmColumn.LAST_CREATE_TIME.name())
                        .append(" from ").append("alarms").toString(),
                null);

        // If two rows shared a name, the later row's time would overwrite the earlier one in the
        // map.
        Map<String, Long> agg = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                String next = cursor.getString(0);
                agg.put(next, cursor.getLong(1));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return agg;
    }

    public boolean containsAlarm(String name) {
        SQLiteStatement statement = database
            .compileStatement(
                LogUtil
                    .newBuilder("select count(*) from alarms where ")
                                .append(AlarmColumn.NAME.name())
                                .append(" = '").append(escapeSql(name)).append("'").toString());
        try {
            // count(*) always yields one row, so simpleQueryForLong has a value to return here.
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    public long getLastCreateTime(String alarmName) {
        String sql = "select " + AlarmColumn.LAST_CREATE_TIME + " from alarms where "
                     + AlarmColumn.NAME + "='" + escapeSql(alarmName) + "'";

        SQLiteStatement statement = database.compileStatement(sql);
        try {
            // With several matching rows, the first row's value is returned.
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException sqlde) {
            // No matching row makes simpleQueryForLong throw SQLiteDoneException, so an unknown
            // alarm reports 0.
            return 0;
        } finally {
            statement.close();
        }
    }

    public void deleteAlarm(String alarmName) {
        final String deleteSql =
                LogUtil
                    .newBuilder("delete from alarms where ")
                                .append(AlarmColumn.NAME).append(" = '").append(escapeSql(alarmName))
                                .append("'").toString();

        execSqlQuietly(database, deleteSql);
    }

    public void deleteAlarmsNotIn(List<String> alarms) {

        List<String> escapedAlarms = new ArrayList<>();
        for (String alarm : alarms) {
            escapedAlarms.add(escapeSql(alarm));
        }
        // Example: names a and b join to a','b, and the quotes appended below produce not in
        // ('a','b').
        String alarmListStr = TextUtils.join("','", escapedAlarms);

        final String deleteSql =
                LogUtil
                    .newBuilder("delete from alarms where ")
                                .append(AlarmColumn.NAME)
                                .append(" not in ('").append(alarmListStr)
                                .append("')").toString();

        execSqlQuietly(database, deleteSql);
    }

    public void deleteAllAlarms() {
        // A null where clause removes every row but keeps the table.
        database.delete("alarms", null, null);
    }
}
