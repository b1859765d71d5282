/*
 * Serves as the concrete Room database behind SpeedTestDatabase, and Room's builder creates it
 * from getInstance. createOpenHelper gives Room a delegate that creates speed_test and Room's
 * master table for a new file. After a migration, the same delegate checks that speed_test matches
 * the expected schema, and on each open it starts invalidation tracking. clearAllTables empties
 * speed_test inside a transaction. speedTestDao creates one SpeedTestDaoImpl the first time it is
 * called and hands that same object to every caller after that.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  /**
   * volatile makes the unlocked read in speedTestDao see a fully built DAO.
   */
  public volatile CacheStore _speedTestDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3037000 must equal the end version of the migrations. RoomOpenHelper compares the two hash
    // strings with the one stored in room_master_table to detect a schema that changed without a
    // version change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3037000) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column order here differs from the migration's, which does no harm because
        // validateMigration looks up columns by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");

        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the identity hash that later opens check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ee4aeda39cf6ec4c4ee68cbabf03f8d7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only speed_test is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `speed_test`");
      }

      // No callbacks are added to the builder, so there is none to call here.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase has to be set before the invalidation tracker starts on this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column records its type, whether it is NOT NULL, and its primary key position,
        // which is 1 for id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsSpeedTest = new HashMap<String, TableInfo.Column>(15);
        _columnsSpeedTest.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSpeedTest.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSpeedTest.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsSpeedTest.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsSpeedTest.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsSpeedTest.put("connection_type", new TableInfo.Column("connection_type", "INTEGER", true, 0));
        _columnsSpeedTest.put("network_name_sim", new TableInfo.Column("network_name_sim", "TEXT", false, 0));
        _columnsSpeedTest.put("network_name", new TableInfo.Column("network_name", "TEXT", false, 0));
        _columnsSpeedTest.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0));
        _columnsSpeedTest.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("public_ip", new TableInfo.Column("public_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("internal_ip", new TableInfo.Column("internal_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsSpeedTest.put("app_performance", new TableInfo.Column("app_performance", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeedTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeedTest = new TableInfo("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);

        final TableInfo _existingSpeedTest = TableInfo.read(_db, "speed_test");
        // Any difference stops the open. For example, a migration that left time nullable would
        // fail here and show both schemas.
        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
          throw new IllegalStateException("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n Expected:\n"
              + _infoSpeedTest + "\n Found:\n" + _existingSpeedTest);
        }
      }
    }, "ee4aeda39cf6ec4c4ee68cbabf03f8d7", "b8e8e260ea4a1bc68168351be157a41f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Getting the writable database first opens the file, and migrates it if needed, before the
    // transaction starts.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `speed_test`");
      super.setTransactionSuccessful();
    } finally {
      // Because this runs in finally, a DELETE that throws skips setTransactionSuccessful, and the
      // rows are rolled back.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered on speed_test are told when a write changes that table.
    return new InvalidationTracker(this, "speed_test");
  }

  @Override
  public CacheStore speedTestDao() {
    // This fast path skips the lock once the DAO exists; the check inside the lock stops two
    // threads from each creating one.
    if (_speedTestDao != null) {
      return _speedTestDao;
    } else {
      synchronized(this) {
        if(_speedTestDao == null) {
          _speedTestDao = new SpeedTestDaoImpl(this);
        }
        return _speedTestDao;
      }
    }
  }
}
