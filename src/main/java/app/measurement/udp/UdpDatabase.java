package app.measurement.udp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.helpers.CommonHelpers;
import app.datause.DataUseColumns;
import app.measurement.VideoResultBundle;
import app.monitor.DatabaseProvider;
import app.sdk.RaltaTiaSdk;

/**
 * Holds the udp table, one row per UDP test, in the same way SpeedDatabase holds the speed rows.
 */
public class UdpDatabase implements DatabaseProvider {
    public static UdpDatabase instance;
    public static SQLiteDatabase database;
    public final UdpDbHelper helper;

    public UdpDatabase() {
        helper = new UdpDbHelper(RaltaTiaSdk.appContext);
    }

    public static synchronized UdpDatabase getInstance() {
        if (instance == null) {
            instance = new UdpDatabase();
        }
        if (database == null) {
            database = instance.helper.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void addMeasurement(VideoResultBundle bundle) {
        ContentValues values = new ContentValues();
        CommonHelpers.putDefaultColumns(values);
        bundle.toContentValues(values);
        database.insert("udp", null, values);
    }

    public static class UdpDbHelper extends SQLiteOpenHelper {

        public UdpDbHelper(Context context) {
            super(context, "udp", null, 3044000);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CommonHelpers.execSqlQuietly(db, "create table udp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CommonHelpers.describeColumns() + "," + DataUseColumns.compositeColumnsDefinition() + ","
                    + CommonHelpers.columnsDefinition(UdpResult.UdpField.values()) + ", name TEXT )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CommonHelpers.execSqlQuietly(db, "drop table udp");
            onCreate(db);
        }
    }
}
