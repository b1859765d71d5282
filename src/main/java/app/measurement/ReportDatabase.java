/*
 * Keeps one process-wide helper and writable SQLite handle for the reports table in static fields,
 * created by the first getInstance call, and inserts report bundles as rows. The helper creates
 * the table with common columns, data-use columns, one column per ReportData field and name. On
 * upgrade it adds the columns between the old and new versions. A failed statement, or any
 * downgrade, drops and recreates the table, which discards the stored rows.
 */
package app.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sdk.RaltaTiaSdk;
import app.device.status.ReportData;
import app.monitor.DatabaseProvider;
import app.core.helpers.CommonHelpers;
import app.datause.DataUseColumns;

import java.util.ArrayList;
import java.util.List;

import static app.core.helpers.CommonHelpers.buildAddColumnStatements;
import static app.core.helpers.CommonHelpers.columnsDefinition;
import static app.core.helpers.CommonHelpers.describeColumns;
import static app.core.helpers.CommonHelpers.execSqlQuietly;
import static app.core.helpers.CommonHelpers.putDefaultColumns;

/**
 * Singleton access to the reports {@link app.monitor.DatabaseProvider}.
 */
public class ReportDatabase implements DatabaseProvider {

    public static ReportDatabase instance;
    public static ReportDatabaseHelper helper;
    public static SQLiteDatabase database;

    /**
     * Replaces the static helper on every construction; getInstance constructs only while instance
     * is null.
     */
    public ReportDatabase() {
        helper = new ReportDatabaseHelper(RaltaTiaSdk.appContext);
    }

    /**
     * The outer check skips locking once both statics are set; the inner checks let a null
     * database be reopened even when the instance already exists.
     */
    public static ReportDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (ReportDatabase.class) {
                if (instance == null) {
                    instance = new ReportDatabase();
                }
                if (database == null) {
                    // Opening the database is what makes SQLiteOpenHelper run onCreate, onUpgrade
                    // or onDowngrade against the stored version.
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


    /**
     * Reads the static database, so getInstance must have run first. Default columns go in before
     * the bundle's own values, so the bundle overwrites any key they share. Returns this so calls
     * can be chained.
     */
    public ReportDatabase insertReport(ReportBundle record) {

        ContentValues values = new ContentValues();
        putDefaultColumns(values);
        record.toContentValues(values);
        database.insert(
                "reports",
                null,
                values
        );
        return this;
    }

    public static class ReportDatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "reports";
        /**
         * SQLiteOpenHelper compares this number with the version stored in the file; a higher
         * value triggers onUpgrade and a lower one onDowngrade.
         */
        private static final int DATABASE_VERSION = 3044000;

        public ReportDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            List<String> statements = new ArrayList<>();

            statements.add(
                    "create table " + DATABASE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            describeColumns() + "," + DataUseColumns.compositeColumnsDefinition() + "," + columnsDefinition(ReportData.ReportField.values()) + ", name TEXT )"
            );

            for (String statement : statements) {
                execSqlQuietly(db, statement);
            }
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            execSqlQuietly(db, "drop table " + DATABASE_NAME);
            onCreate(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Collects data-use, report-field and common column additions for the version range
            // into one list, applied in that order.
            List<String> addColumns = DataUseColumns.compositeUpgradeStatements(newVersion, oldVersion, DATABASE_NAME);
            addColumns.addAll(buildAddColumnStatements(newVersion, oldVersion, DATABASE_NAME, ReportData.ReportField.values()));
            addColumns.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, DATABASE_NAME));
            // The whole list shares one try, so the first failing statement skips the remaining
            // ones and the table is rebuilt from scratch.
            try {
                for (String stmt : addColumns) {
                    db.execSQL(stmt);
                }
            } catch (Exception e) {
                execSqlQuietly(db, "drop table " + DATABASE_NAME);
                onCreate(db);
            }

        }

    }
}
