/*
 * Keeps one process-wide writable SQLite database for speed results and inserts ResultBundle rows
 * into its "speed" table. getInstance builds the singleton, whose constructor creates the open
 * helper, and then opens the database through that helper. addMeasurement writes through the
 * static handle, so it needs getInstance to have run first. The helper builds the table from
 * shared column groups and, on upgrade, adds columns per version, dropping and rebuilding the
 * table when a statement fails.
 */
package app.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sdk.RaltaTiaSdk;
import app.monitor.DatabaseProvider;
import app.core.helpers.CommonHelpers;
import app.speedtest.result.SpeedResult;
import app.device.status.PublicIpData;
import app.datause.DataUseColumns;

import java.util.ArrayList;
import java.util.List;

public class SpeedDatabase implements DatabaseProvider {
    /**
     * These are static and shared by every instance; the constructor replaces the helper and
     * getInstance fills the database handle.
     */
    public static SpeedDbHelper helper;
    public static SpeedDatabase instance;
    public static SQLiteDatabase database;

    public SpeedDatabase() {
        helper = new SpeedDbHelper(RaltaTiaSdk.appContext);
    }

    public static SpeedDatabase getInstance() {
        // The unlocked check is a fast path; inside the lock both fields are checked again. The
        // instance is created first because the database is opened through the helper that its
        // constructor assigns.
        if (instance == null || database == null) {
            synchronized (SpeedDatabase.class) {
                if (instance == null) {
                    instance = new SpeedDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }



    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SpeedDatabase addMeasurement(final ResultBundle resultBundle) {
        final ContentValues values = new ContentValues();

        // Default columns go in first and the bundle's values after; ContentValues.put replaces,
        // so for a key set by both, the bundle's value is the one stored.
        CommonHelpers.putDefaultColumns(values);
        resultBundle.toContentValues(values);
        database.insert("speed", null, values);

        return this;
    }

    public static class SpeedDbHelper extends SQLiteOpenHelper {

        public SpeedDbHelper(Context context) {
            // The database file is named "speed" at version 3044000. Raising that number makes
            // SQLiteOpenHelper call onUpgrade with the old and new versions; lowering it calls
            // onDowngrade.
            super(context, "speed", null, 3044000);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            List<String> statements = new ArrayList<>();
            // Four column groups and the bundle's name column are joined with commas. Each group
            // must produce at least one column definition, or the statement is not valid SQL.
            statements.add("create table speed (_id INTEGER PRIMARY KEY AUTOINCREMENT," + CommonHelpers.describeColumns() + ","
                    + DataUseColumns.compositeColumnsDefinition() + "," + CommonHelpers.columnsDefinition(SpeedResult.ResultKey.values())+ "," + PublicIpData.buildFieldString() + ", name TEXT )");
            for (String statement : statements) {
                CommonHelpers.execSqlQuietly(database, statement);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade discards every stored row and rebuilds the table with the current
            // schema.
            CommonHelpers.execSqlQuietly(db, "drop table speed");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            try {
                // Statements for the range from oldVersion to newVersion come from four sources
                // and run in this order. The list returned first must accept addAll.
                List<String> statements = DataUseColumns.compositeUpgradeStatements(newVersion, oldVersion, "speed");
                statements.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "speed", SpeedResult.ResultKey.values()));
                statements.addAll(PublicIpData.buildFieldList(newVersion, oldVersion, "speed"));
                statements.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "speed"));

                for (String statement : statements) {
                    database.execSQL(statement);
                }

            } catch (SQLException e) {
                // One failing statement drops the whole table, with all its rows, and recreates it
                // with the full current schema. This also discards the columns added by the
                // statements that ran before the failure.
                CommonHelpers.execSqlQuietly(database, "drop table speed");
                onCreate(database);
            }

        }
    }


}
