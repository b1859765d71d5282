/*
 * Keeps one Room database of speed test results in a single table. getInstance builds it once
 * under a lock and returns the cached object on every later call. Each listed old schema version
 * gets its own migration straight to version 3037000, and all of them run the same copy of the
 * legacy "speed" table into "speed_test". Callers get the database through getInstance and reach
 * its rows through speedTestDao.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.cache.CacheStore;

public abstract class SpeedTestDatabase extends RoomDatabase {

    /**
     * getInstance sets this once, under lock, and returns it from then on, whatever context or
     * name later calls pass.
     */
    public static SpeedTestDatabase instance = null;

    public static final Object lock = new Object();

    /**
     * Every migration ends at 3037000, so a database at any listed version upgrades in one step;
     * Room finds no path from a version not listed here.
     */
    public static final Migration migrationFrom3021000 = createMigration(3021000);
    public static final Migration migrationFrom3022000 = createMigration(3022000);
    public static final Migration migrationFrom3024000 = createMigration(3024000);
    public static final Migration migrationFrom3025000 = createMigration(3025000);
    public static final Migration migrationFrom3027000 = createMigration(3027000);
    public static final Migration migrationFrom3029000 = createMigration(3029000);
    public static final Migration migrationFrom3030000 = createMigration(3030000);
    public static final Migration migrationFrom3031000 = createMigration(3031000);
    public static final Migration migrationFrom3033000 = createMigration(3033000);
    public static final Migration migrationFrom3035000 = createMigration(3035000);

    public static SpeedTestDatabase getInstance(Context context) {
        return getInstance(context, "speed_frontend");
    }

    /**
     * The name counts only on the first call: getInstance(ctx, "other") after getInstance(ctx)
     * still returns the "speed_frontend" database.
     */
    public static SpeedTestDatabase getInstance(Context context, String databaseName) {
        synchronized (lock) {
            if (instance == null) {

                // The application context lets the long-lived singleton avoid holding on to an
                // Activity.
                Context applicationContext = context.getApplicationContext();
                // Room.databaseBuilder rejects a null name and one made only of whitespace.
                RoomDatabase.Builder<SpeedTestDatabase> builder = Room.databaseBuilder(applicationContext, SpeedTestDatabase.class, databaseName);
                builder.addMigrations(migrationFrom3021000);
                builder.addMigrations(migrationFrom3022000);
                builder.addMigrations(migrationFrom3024000);
                builder.addMigrations(migrationFrom3025000);
                builder.addMigrations(migrationFrom3027000);
                builder.addMigrations(migrationFrom3029000);
                builder.addMigrations(migrationFrom3030000);
                builder.addMigrations(migrationFrom3031000);
                builder.addMigrations(migrationFrom3033000);
                builder.addMigrations(migrationFrom3035000);
                // Without this, Room throws when a DAO query runs on the main thread.
                builder.allowMainThreadQueries();

                instance = builder.build();

            }

            return instance;
        }
    }

    public abstract CacheStore speedTestDao();

    // Copies the rows of the legacy "speed" table into "speed_test" and drops the old table.
    public static void migrateLegacySpeedTable(SupportSQLiteDatabase db) {
        // IF NOT EXISTS keeps this step from failing if speed_test is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)");
        db.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed");
        // The old table is dropped only after its rows have been copied.
        db.execSQL("DROP TABLE IF EXISTS speed");
    }

    /**
     * Only the start version differs between the migrations; each one ends at 3037000, the version
     * the open helper expects.
     */
    public static Migration createMigration(int startVersion) {
        return new Migration(startVersion, 3037000) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                migrateLegacySpeedTable(database);
            }
        };
    }


}
