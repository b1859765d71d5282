package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;
import android.database.Cursor;

import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;
import b.q.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  public volatile CacheStore _speedTestDao;

  @Override
  public b.r.a.c_2 a(b.q.a_2 configuration) {
    final f_2 _openCallback = new f_2(configuration, new f_2.a_2(3037000) {
      // Row 42 of room_master_table must store the same hash string that is passed as the first
      // hash argument at the end of this callback.
      @Override
      public void a(b.r.a.b_2 _db) {
        ((b.r.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");

        ((b.r.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((b.r.a.g.a_2) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ee4aeda39cf6ec4c4ee68cbabf03f8d7\")");
      }

      // Drops only speed_test; room_master_table is left in place.
      @Override
      public void b(b.r.a.b_2 _db) {
        ((b.r.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `speed_test`");
      }

      @Override
      public void c(b.r.a.b_2 _db) {
        // Columns are keyed by name, so the order a CREATE lists them in does not matter. The
        // legacy copy puts network_name before network_name_sim.
        final HashMap<String, b.q.j.a_2.a_3> _columnsSpeedTest = new HashMap<String, b.q.j.a_2.a_3>(15);
        _columnsSpeedTest.put("id", new b.q.j.a_2.a_3("id", "INTEGER", true, 1));
        _columnsSpeedTest.put("name", new b.q.j.a_2.a_3("name", "TEXT", false, 0));
        _columnsSpeedTest.put("time", new b.q.j.a_2.a_3("time", "INTEGER", true, 0));
        _columnsSpeedTest.put("latitude", new b.q.j.a_2.a_3("latitude", "REAL", true, 0));
        _columnsSpeedTest.put("longitude", new b.q.j.a_2.a_3("longitude", "REAL", true, 0));
        _columnsSpeedTest.put("connection_type", new b.q.j.a_2.a_3("connection_type", "INTEGER", true, 0));
        _columnsSpeedTest.put("network_name_sim", new b.q.j.a_2.a_3("network_name_sim", "TEXT", false, 0));
        _columnsSpeedTest.put("network_name", new b.q.j.a_2.a_3("network_name", "TEXT", false, 0));
        _columnsSpeedTest.put("latency", new b.q.j.a_2.a_3("latency", "INTEGER", true, 0));
        _columnsSpeedTest.put("download_speed", new b.q.j.a_2.a_3("download_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("upload_speed", new b.q.j.a_2.a_3("upload_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("public_ip", new b.q.j.a_2.a_3("public_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("internal_ip", new b.q.j.a_2.a_3("internal_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("ssid", new b.q.j.a_2.a_3("ssid", "TEXT", false, 0));
        _columnsSpeedTest.put("app_performance", new b.q.j.a_2.a_3("app_performance", "TEXT", false, 0));
        // The expected table has no foreign keys and no indices.
        final HashSet<b.q.j.a_2.b_2> _foreignKeysSpeedTest = new HashSet<b.q.j.a_2.b_2>(0);
        final HashSet<b.q.j.a_2.d_2> _indicesSpeedTest = new HashSet<b.q.j.a_2.d_2>(0);
        final b.q.j.a_2 _infoSpeedTest = new b.q.j.a_2("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);

        // Read the schema the table actually has on disk.
        final b.r.a.g.a_2 _frameworkDb = (b.r.a.g.a_2) _db;
        final Map<String, b.q.j.a_2.a_3> _existingColumns = new HashMap<String, b.q.j.a_2.a_3>();
        final Cursor _columnCursor = _frameworkDb.a("PRAGMA table_info(`speed_test`)");
        try {
          // A cursor with no columns leaves the found column map empty.
          if (_columnCursor.getColumnCount() > 0) {
            final int _nameColumn = _columnCursor.getColumnIndex("name");
            final int _typeColumn = _columnCursor.getColumnIndex("type");
            final int _notNullColumn = _columnCursor.getColumnIndex("notnull");
            final int _primaryKeyColumn = _columnCursor.getColumnIndex("pk");
            while (_columnCursor.moveToNext()) {
              final String _name = _columnCursor.getString(_nameColumn);
              final String _type = _columnCursor.getString(_typeColumn);
              final boolean _notNull = _columnCursor.getInt(_notNullColumn) != 0;
              final int _primaryKeyPosition = _columnCursor.getInt(_primaryKeyColumn);
              _existingColumns.put(_name, new b.q.j.a_2.a_3(_name, _type, _notNull, _primaryKeyPosition));
            }
          }
        } finally {
          _columnCursor.close();
        }

        final Set<b.q.j.a_2.b_2> _existingForeignKeys = new HashSet<b.q.j.a_2.b_2>();
        final Cursor _foreignKeyCursor = _frameworkDb.a("PRAGMA foreign_key_list(`speed_test`)");
        try {
          final int _idColumn = _foreignKeyCursor.getColumnIndex("id");
          final int _seqColumn = _foreignKeyCursor.getColumnIndex("seq");
          final int _tableColumn = _foreignKeyCursor.getColumnIndex("table");
          final int _onDeleteColumn = _foreignKeyCursor.getColumnIndex("on_delete");
          final int _onUpdateColumn = _foreignKeyCursor.getColumnIndex("on_update");
          // The column mappings for all keys are read once up front. Each key is then rebuilt from
          // the mappings that share its id.
          final List<b.q.j.a_2.c_2> _mappings = b.q.j.a_2.a(_foreignKeyCursor);
          final int _count = _foreignKeyCursor.getCount();
          for (int _position = 0; _position < _count; _position++) {
            _foreignKeyCursor.moveToPosition(_position);
            // Only the seq 0 row starts a key. Further rows belong to a multi-column key whose
            // columns already come from the mappings.
            if (_foreignKeyCursor.getInt(_seqColumn) == 0) {
              final int _id = _foreignKeyCursor.getInt(_idColumn);
              final List<String> _fromColumns = new ArrayList<String>();
              final List<String> _toColumns = new ArrayList<String>();
              for (b.q.j.a_2.c_2 _mapping : _mappings) {
                if (_mapping.b == _id) {
                  _fromColumns.add(_mapping.d);
                  _toColumns.add(_mapping.e);
                }
              }
              _existingForeignKeys.add(new b.q.j.a_2.b_2(_foreignKeyCursor.getString(_tableColumn),
                  _foreignKeyCursor.getString(_onDeleteColumn), _foreignKeyCursor.getString(_onUpdateColumn),
                  _fromColumns, _toColumns));
            }
          }
        } finally {
          _foreignKeyCursor.close();
        }

        // Stays null when the index list can't be read completely.
        Set<b.q.j.a_2.d_2> _existingIndices = null;
        final Cursor _indexCursor = _frameworkDb.a("PRAGMA index_list(`speed_test`)");
        try {
          final int _nameColumn = _indexCursor.getColumnIndex("name");
          final int _originColumn = _indexCursor.getColumnIndex("origin");
          final int _uniqueColumn = _indexCursor.getColumnIndex("unique");
          if (_nameColumn != -1 && _originColumn != -1 && _uniqueColumn != -1) {
            final Set<b.q.j.a_2.d_2> _indices = new HashSet<b.q.j.a_2.d_2>();
            boolean _complete = true;
            while (_indexCursor.moveToNext()) {
              // Only indices made with CREATE INDEX (origin "c") are compared. Those SQLite
              // creates for UNIQUE or PRIMARY KEY constraints are skipped.
              if (!"c".equals(_indexCursor.getString(_originColumn))) {
                continue;
              }
              final b.q.j.a_2.d_2 _index = b.q.j.a_2.a(_frameworkDb, _indexCursor.getString(_nameColumn),
                  _indexCursor.getInt(_uniqueColumn) == 1);
              // One index that cannot be read leaves the whole set null rather than partial.
              if (_index == null) {
                _complete = false;
                break;
              }
              _indices.add(_index);
            }
            if (_complete) {
              _existingIndices = _indices;
            }
          }
        } finally {
          _indexCursor.close();
        }

        final b.q.j.a_2 _existingSpeedTest = new b.q.j.a_2("speed_test", _existingColumns, _existingForeignKeys, _existingIndices);
        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
          throw new IllegalStateException("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n Expected:\n"
              + _infoSpeedTest + "\n Found:\n" + _existingSpeedTest);
        }
      }
    }, "ee4aeda39cf6ec4c4ee68cbabf03f8d7", "b8e8e260ea4a1bc68168351be157a41f");
    final Context _context = configuration.b;
    final String _databaseName = configuration.c;
    // Checked before the open helper is configured, so no helper is built without a context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b.r.a.c_2.b_2 _sqliteConfig = new b.r.a.c_2.b_2(_context, _databaseName, _openCallback);
    return ((b.r.a.g.c_2) configuration.a).a(_sqliteConfig);
  }

  @Override
  public b.q.d_2 c() {
    return new b.q.d_2(this, "speed_test");
  }

  @Override
  public CacheStore speedTestDao() {
    // The field is volatile, so the fast path can skip the lock once it is set. The second null
    // check inside the lock keeps two threads from each creating a SpeedTestDaoImpl.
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
