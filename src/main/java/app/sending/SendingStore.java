/*
 * Records one row per upload attempt in an SQLite table named sending and answers when each
 * schedule last sent or last succeeded. getInstance lazily builds the helper and opens the shared
 * writable database, which every query and insert then uses through the static database field.
 * SendingRecord collects one attempt's figures, and save() inserts them through insertRecord.
 * insertRecord first calls CommonHelpers.trimTable with a limit of 1000, then derives
 * PARTIAL_SUCCESS from the response codes. The SendingColumn values drive both table creation and
 * the add-column upgrade statements.
 */
package app.sending;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import app.core.helpers.CommonHelpers;
import app.monitor.DatabaseProvider;
import app.monitor.FieldKey;
import app.sdk.RaltaTiaSdk;

public class SendingStore implements DatabaseProvider {
  private static final String TABLE = "sending";

  /**
   * These fields are static, so every user of the store shares one helper and one open database.
   */
  public static SendingStore instance;
  public static SendingDbHelper dbHelper;
  public static SQLiteDatabase database;

  public SendingStore() {
    // The helper is built from RaltaTiaSdk.appContext, which Utils.setAppContext and
    // setServiceContext assign.
    dbHelper = new SendingDbHelper(RaltaTiaSdk.appContext);
  }

  public static SendingStore getInstance() {
    // The outer check also passes when only the database is missing, so an existing store still
    // gets its database opened. The checks repeat inside the lock so that a thread that waited
    // builds no second instance and opens no second database.
    if (instance == null || database == null) {
      synchronized (SendingStore.class) {
        if (instance == null) {
          instance = new SendingStore();
        }
        if (database == null) {
          // getWritableDatabase runs SendingDbHelper's onCreate, onUpgrade or onDowngrade when the
          // stored version differs from the helper's.
          database = dbHelper.getWritableDatabase();
        }
      }
    }
    return instance;
  }

  @Override public SQLiteDatabase getDatabase() {
    return database;
  }

  /**
   * Column definitions. The second constructor value is what getVersion reports for the column.
   */
  public enum SendingColumn implements FieldKey {
    TABLE_NAME(String.class, 4000),
    TIME(Long.class, 4000),
    DURATION(Long.class, 4000),
    ROWS(Long.class, 4000),
    UNCOMPRESSED_BYTES(Long.class, 4000),
    BYTES(Long.class, 4000),
    MAX_ID(Long.class, 4000),
    MIN_ID(Long.class, 4000),
    MAX_TIME(Long.class, 4000),
    MIN_TIME(Long.class, 4000),
    ROWS_ARRAY(String.class, 4018),
    RESPONSE_CODES(String.class, 4017),
    PARTIAL_SUCCESS(Boolean.class, 4019),
    SCHEDULE(String.class, 4020);

    public final Class<?> valueType;
    public final int length;

    SendingColumn(Class<?> type, int length) {
      this.valueType = type;
      this.length = length;
    }

    /**
     * Column names are the constant names; insertRecord uses name() and the query builders append
     * the constants directly, which gives the same text because no toString override is shown.
     */
    @Override public String getName() {
      return name();
    }

    @Override public Class<?> getType() {
      return valueType;
    }

    @Override public int getVersion() {
      return length;
    }
  }

  public void markScheduleUpdated(DataSender.SendType scheduleType) {
    // Finds the newest TIME among successful attempts of this schedule, then sets TIME to now on
    // every row of that schedule that carries that timestamp.
    SQLiteStatement stmt = database.compileStatement(new StringBuilder().append("select max(")
        .append(SendingColumn.TIME)
        .append(") from ")
        .append(TABLE)
        .append(" where ")
        .append(SendingColumn.PARTIAL_SUCCESS)
        .append("=1")
        .append(" and ")
        .append(SendingColumn.SCHEDULE)
        .append("='")
        .append(scheduleType)
        .append("'")
        .toString());
    long latest;
    try {
      latest = stmt.simpleQueryForLong();
    } finally {
      // Closing in finally releases the compiled statement even when the query throws.
      stmt.close();
    }
    ContentValues v = new ContentValues();
    final long now = System.currentTimeMillis();
    v.put(SendingColumn.TIME.name(), now);
    // The update matches on both time and schedule, so rows of another schedule with an equal
    // timestamp stay untouched.
    database.update(TABLE, v,
        SendingColumn.TIME + "=" + latest + " and " + SendingColumn.SCHEDULE + "='" + scheduleType
            + "'", null);
  }

  /**
   * Static data about the last successful request
   */
  public long getLastSuccessTime(DataSender.SendType schedule) {
    // Takes max(TIME) only over rows with PARTIAL_SUCCESS=1 for this schedule name, which is the
    // latest attempt that got at least one 2xx response.
    SQLiteStatement stmt = database.compileStatement(new StringBuilder().append("select max(")
        .append(SendingColumn.TIME)
        .append(") from ")
        .append(TABLE)
        .append(" where ")
        .append(SendingColumn.PARTIAL_SUCCESS)
        .append("=1")
        .append(" and ")
        .append(SendingColumn.SCHEDULE)
        .append("='")
        .append(schedule.name())
        .append("'")
        .toString());
    try {
      return stmt.simpleQueryForLong();
    } finally {
      stmt.close();
    }
  }

  /**
   * Static data about most recent request
   * same as above but looks at all attempts
   */
  public long getLastTime(DataSender.SendType schedule) {
    SQLiteStatement stmt = database.compileStatement(new StringBuilder().append("select max(")
        .append(SendingColumn.TIME)
        .append(") from ")
        .append(TABLE)
        .append(" where ")
        .append(SendingColumn.SCHEDULE)
        .append("='")
        .append(schedule.name())
        .append("'")
        .toString());

    try {
      return stmt.simpleQueryForLong();
    } finally {
      stmt.close();
    }
  }

  public final SendingStore insertRecord(SendingRecord sendingRecord) {
    // Trimming runs before the new row is added, so the limit applies to the rows already present.
    CommonHelpers.trimTable(this, TABLE, 1000L);
    ContentValues values = new ContentValues();
    values.put(SendingColumn.TABLE_NAME.name(), sendingRecord.tableName);
    values.put(SendingColumn.TIME.name(), sendingRecord.time);
    values.put(SendingColumn.DURATION.name(), sendingRecord.duration);
    values.put(SendingColumn.ROWS.name(), sendingRecord.rows);
    values.put(SendingColumn.BYTES.name(), sendingRecord.bytes);
    values.put(SendingColumn.UNCOMPRESSED_BYTES.name(), sendingRecord.uncompressedBytes);
    values.put(SendingColumn.MAX_ID.name(), sendingRecord.maxId);
    values.put(SendingColumn.MIN_ID.name(), sendingRecord.minId);
    values.put(SendingColumn.MIN_TIME.name(), sendingRecord.minTime);
    values.put(SendingColumn.MAX_TIME.name(), sendingRecord.maxTime);
    // Lists are stored as JSON array text; response codes 500 and 200 become [500,200].
    values.put(SendingColumn.ROWS_ARRAY.name(), new JSONArray(sendingRecord.rowsArray).toString());
    values.put(SendingColumn.RESPONSE_CODES.name(),
        new JSONArray(sendingRecord.responseCodes).toString());
    // schedule must be set before save(), because a null schedule throws on name().
    values.put(SendingColumn.SCHEDULE.name(), sendingRecord.schedule.name());
    boolean success = false;
    // a single 2xx response marks the attempt as a partial success
    Iterator<Integer> iterator = sendingRecord.responseCodes.iterator();
    // With codes [500, 201], success is set at 201 and the loop stops there; an empty list or only
    // non-2xx codes leave it false.
    while (iterator.hasNext()) {
      int code = iterator.next();
      if (code >= 200 && code < 300) {
        success = true;
      }
      if (success) break;
    }
    // The Boolean is stored as 1 or 0, which is what the PARTIAL_SUCCESS=1 filters in the queries
    // match.
    values.put(SendingColumn.PARTIAL_SUCCESS.name(), success);
    database.insert(TABLE, null, values);
    return this;
  }

  public static class SendingRecord {
    /**
     * Both lists are created empty and filled through addResponseCode and addRowsArrayValue; the
     * fields are final, so they always hold the same list instances.
     */
    public final List<Integer> responseCodes;
    public final List<Integer> rowsArray;
    public String tableName;
    /**
     * Any long field that is never set is stored as 0.
     */
    public long time;
    public long duration;
    public long rows;
    public long uncompressedBytes;
    public long bytes;
    public long maxId;
    public long minId;
    public long maxTime;
    public long minTime;

    public DataSender.SendType schedule;

    public SendingRecord() {
      this.responseCodes = new ArrayList<>();
      this.rowsArray = new ArrayList<>();
    }

    public SendingRecord addResponseCode(int responseCode) {
      this.responseCodes.add(responseCode);
      return this;
    }

    public SendingRecord addRowsArrayValue(int rows) {
      this.rowsArray.add(rows);
      return this;
    }

    public void save() {
      // Goes through getInstance, so the first save opens the database if it is not yet open.
      SendingStore.getInstance().insertRecord(this);
    }
  }

  public static class SendingDbHelper extends SQLiteOpenHelper {
    public SendingDbHelper(Context context) {
      // The database file is named after the table and opened at version 71000000, which is
      // compared with the stored version to choose onCreate, onUpgrade or onDowngrade.
      super(context, TABLE, null, 71000000);
    }

    @Override public void onCreate(SQLiteDatabase database) {
      // The table holds an autoincrement _ID plus the columns that CommonHelpers.columnsDefinition
      // builds from every SendingColumn.
      CommonHelpers.execSqlQuietly(database,
          new StringBuilder().append("create table ")
              .append(TABLE)
              .append(" (")
              .append(BaseColumns._ID)
              .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
              .append(CommonHelpers.columnsDefinition(SendingColumn.values()))
              .append(" )")
              .toString());
    }

    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // A downgrade runs the same add-column pass as an upgrade instead of the SQLiteOpenHelper
      // default, which throws.
      onUpgrade(db, oldVersion, newVersion);
    }

    @Override public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Builds statements from both versions and the full column list, then runs each one in
      // order.
      List<String> statements = CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, TABLE,
          SendingColumn.values());
      for (String statement : statements) {
        CommonHelpers.execSqlQuietly(database, statement);
      }
    }
  }
}
