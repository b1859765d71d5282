/*
 * Keeps one process-wide writable SQLite database for video results and inserts VideoResultBundle
 * rows into its "video" table. getInstance first builds the singleton, whose constructor creates
 * the open helper, and then opens the database through it. addMeasurement writes through the
 * static handle, so it needs getInstance to have run first. The helper builds the table from
 * shared column groups plus the video measurement keys, and on upgrade adds columns per version,
 * rebuilding the table when a statement fails.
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
import app.device.status.PublicIpData;
import app.player.video.VideoMeasurementResult;
import app.datause.DataUseColumns;

import java.util.ArrayList;
import java.util.List;

public class VideoDatabase implements DatabaseProvider {
    /**
     * These are static and shared by every instance; the constructor replaces the helper and
     * getInstance fills the database handle.
     */
    public static VideoDbHelper helper;
    public static VideoDatabase instance;
    public static SQLiteDatabase database;

    public VideoDatabase() {
        helper = new VideoDbHelper(RaltaTiaSdk.appContext);
    }

    public static VideoDatabase getInstance() {
        // The unlocked check is only a fast path; both fields are checked again under the class
        // lock. The instance comes first because the database is opened through the helper its
        // constructor sets.
        if (instance == null || database == null) {
            synchronized (VideoDatabase.class) {
                if (instance == null) {
                    instance = new VideoDatabase();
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

    public VideoDatabase addMeasurement(final VideoResultBundle resultBundle) {
        final ContentValues values = new ContentValues();

        // Default columns are written before the bundle's values; ContentValues.put replaces, so
        // the bundle wins on any shared key.
        CommonHelpers.putDefaultColumns(values);


        resultBundle.toContentValues(values);
        database.insert("video", null, values);

        return this;
    }

    public static class VideoDbHelper extends SQLiteOpenHelper {

        public VideoDbHelper(Context context) {
            // The file is named "video" at version 3044000. A higher number triggers onUpgrade
            // with both versions; a lower one triggers onDowngrade.
            super(context, "video", null, 3044000);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            List<String> statements = new ArrayList<>();
            // Four column groups and the bundle's name column are joined with commas. Each group
            // must produce at least one column definition, or the statement is not valid SQL.
            statements.add("create table video (_id INTEGER PRIMARY KEY AUTOINCREMENT," + CommonHelpers.describeColumns() + ","
                    + DataUseColumns.compositeColumnsDefinition() + "," + CommonHelpers.columnsDefinition(VideoMeasurementResult.MeasurementKey.values()) + "," + PublicIpData.buildFieldString() + ", name TEXT )");
            for (String statement : statements) {
                CommonHelpers.execSqlQuietly(database, statement);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade loses every stored video row and rebuilds the table with the current
            // schema.
            CommonHelpers.execSqlQuietly(db, "drop table video");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            try {
                // Upgrade statements for the range from oldVersion to newVersion are collected
                // from four sources and run in this order. The first list must accept addAll.
                List<String> statements = DataUseColumns.compositeUpgradeStatements(newVersion, oldVersion, "video");
                statements.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "video", VideoMeasurementResult.MeasurementKey.values()));
                statements.addAll(PublicIpData.buildFieldList(newVersion, oldVersion, "video"));
                statements.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "video"));

                for (String statement : statements) {
                    database.execSQL(statement);
                }

            } catch (SQLException e) {
                // Any failing statement drops the table, with all rows and any columns already
                // added, and recreates it with the full current schema.
                CommonHelpers.execSqlQuietly(database, "drop table video");
                onCreate(database);
            }

        }
    }




}
