/*
 * Owns the SQLite database that holds raw composite measurements, cell scans, and the hourly and
 * daily aggregate tables built from them. getInstance lazily creates the singleton and the
 * writable connection, both kept in static fields. insertMeasurement, insertCellScans and
 * deleteOldRows use that static connection directly, so getInstance must have run first.
 * updateAggregateDbs folds a range of composite_measurements rows into the network-type and
 * data-use aggregates, rebuilding each aggregate table through a temporary copy, and then prunes
 * aggregate rows past their retention window. DbHelper creates the schema and, on a version
 * change, adds columns, or drops and recreates every table if an upgrade statement fails.
 */
package app.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.helpers.CommonHelpers;
import app.datause.DataUseColumns;
import app.device.status.CellScanColumns;
import app.measurement.api.DataRecord;
import app.monitor.DatabaseProvider;
import app.measurement.columns.ReportColumns;
import app.sdk.RaltaTiaSdk;
import app.util.LogUtil;
import app.util.TimePeriod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementDatabase implements DatabaseProvider {
	public static MeasurementDatabase instance;
	public static DbHelper dbHelper;
	public static SQLiteDatabase database;

	/**
	 * Only builds the helper; the connection itself is opened in getInstance.
	 */
	public MeasurementDatabase() {
		dbHelper = new DbHelper(RaltaTiaSdk.appContext);
	}
	
	public static MeasurementDatabase getInstance() {
		// The outer check avoids the lock once both fields are set. Inside the lock each field is
		// checked again, so a caller that waited does not recreate what another caller just set,
		// and a missing connection is reopened even when the instance already exists.
		if ((instance == null) || (database == null)) {
			synchronized (MeasurementDatabase.class) {
				if (instance == null) {
					instance = new MeasurementDatabase();
				}
				if (database == null) {
					database = dbHelper.getWritableDatabase();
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
	 * Merges the cumulative byte counters of composite_measurements rows with _id in [min, max]
	 * into a data-use table, one row per time bucket, network type and direction. MIN and MAX hold
	 * the counter range, and TOTAL holds the bytes moved in that bucket, measured from the
	 * previous bucket's MAX. Existing rows are copied into a temp table first, so old and new
	 * buckets are merged rather than replaced.
	 */
	public static void aggregateDataUse(
		final SQLiteDatabase db
		, final int min

		, final int max
		, final String tableName
		, final AggregationPeriod aggregationPeriod
	) {
		// ALL_TIME has no case of its own and is bucketed by day, like DAY.
		final long period;
		switch (aggregationPeriod) {
			case HOUR:
				period = 60 * 60 * 1000L;
				break;
			case DAY:
				period = 60 * 60 * 24 * 1000L;
				break;
			default:
				period = 60 * 60 * 24 * 1000L;
		}

		final String tableNameTemp = LogUtil.appendSuffix(tableName, "_temp");

		// Clears a temp table left behind by an earlier run that stopped before its final drop.
		CommonHelpers.execSqlQuietly(db, "drop table if exists " + tableNameTemp + ";");

		// Copies the current aggregate rows, so the merge below can combine them with the newly
		// bucketed rows.
		CommonHelpers.execSqlQuietly(db, "create table " + tableNameTemp + " as select " +
			"_id, " +
			"TIME, " +
			"NETWORK_CONNECTION_TYPE, " +
			"DIRECTION, " +
			"MIN, " +
			"MAX, " +
			"TOTAL " +
			"from " + tableName + ";");

		// Merge together aggregates at hour and day level
		final Map<String, String> directionPrfxs = new HashMap<String, String>();
		{
			// Keys are the enum names stored in DIRECTION; values supply the TX/RX part of the
			// source column name.
			directionPrfxs.put(TransferDirection.UPLOAD.name(), "TX");
			directionPrfxs.put(TransferDirection.DOWNLOAD.name(), "RX");
		}

		final Map<String, String> networkTypePrfxs = new HashMap<String, String>();
		{
			// Keys go unquoted into NETWORK_CONNECTION_TYPE; values supply the CELL/WIFI part of
			// the column name.
			networkTypePrfxs.put("0", "CELL");
			networkTypePrfxs.put("1", "WIFI");
		}

		for (final String transferDirection : directionPrfxs.keySet()) {
			for (final String networkType : networkTypePrfxs.keySet()) {
				final String networkLabel = networkTypePrfxs.get(networkType);
				final String directionLabel = directionPrfxs.get(transferDirection);
				// Runs four times, once for each direction and network pair, reading for example
				// DT_TOT_RX_BYTES_WIFI. TIME is floored to its bucket: with an hour period,
				// 7,250,000 becomes 3,600,000*2 = 7,200,000. Group by 2,3,4 gives one row per
				// bucket with the counter's min and max, and TOTAL is left null until the merge.
				CommonHelpers.execSqlQuietly(db, "insert into " + tableNameTemp + " select " +
					"null, " +
					" " + Math.round(period) + "*(cast(TIME/" + period + " as integer)), " +
					" " + networkType + " as NETWORK_CONNECTION_TYPE, " +
					" \"" + transferDirection + "\" as DIRECTION, " +
					" min(DT_TOT_" + directionLabel + "_BYTES_" + networkLabel + "), " +
					" max(DT_TOT_" + directionLabel + "_BYTES_" + networkLabel + "), " +
					" null " +
					"from composite_measurements where _id>=" + min + " and _id<=" + max + " " +
					"group by 2,3,4;");
			}
		}

		// The table is emptied before the merged rows are written back; the temp table holds all
		// the data at this point.
		CommonHelpers.execSqlQuietly(db, "delete from " + tableName + ";");
		// bbb collapses the temp rows to each bucket's overall MIN and MAX. aaa gives each
		// bucket's MAX, joined to the following bucket through time = aaa.time + period. For
		// example, bucket 7,200,000 with MIN 500 and MAX 900, after bucket 3,600,000 with MAX 400,
		// stores MIN 400 and TOTAL 500. If the earlier MAX were 1000 (above 900), TOTAL falls back
		// to 900 - 500 = 400.
		CommonHelpers.execSqlQuietly(db, "insert into " + tableName + " (_id, " +
				"TIME, " +
				"NETWORK_CONNECTION_TYPE, " +
				"DIRECTION, " +
				"MIN, " +
				"MAX, " +
				"TOTAL) " +
				"select null, " +
				"bbb.TIME, " +
				"bbb.NETWORK_CONNECTION_TYPE, " +
				"bbb.DIRECTION, " +
				"case when aaa.MAX is null then " +
				"bbb.MIN " +
				"else " +
				"aaa.MAX " +
				"end, " +
				"bbb.MAX, " +
				"bbb.MAX - (case when (aaa.MAX is null or (aaa.MAX>bbb.MAX)) then bbb.MIN else aaa.MAX end) " +
				"from (select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN, max(MAX) as MAX from " + tableNameTemp + " group by 1,2,3) bbb " +
				" left join " +
				" (select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, max(MAX) as MAX from " + tableNameTemp + " group by 1,2,3) aaa " +
				"on bbb.time = aaa.time+" + period + " and " +
				"bbb.DIRECTION = aaa.DIRECTION  and " +
				"bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE  " +
				"group by 2,3,4;");

		CommonHelpers.execSqlQuietly(db, "drop table " + tableNameTemp + ";");
	}

	/**
	 * Update aggregate databases based on latest entries in measurement database.
	 */
	public void updateAggregateDbs(final SQLiteDatabase db, final int min, final int max) {
		// Equal bounds are accepted and aggregate a single row id.
		if (min > max) {
			throw new IllegalStateException("updateAggregateDbs: min>max");
		}

		// Aggregation runs before pruning, and deleteOldRows works on the static connection rather
		// than on db.
		aggregateNetworkType(db, min, max, "network_type_day", AggregationPeriod.DAY);
		aggregateNetworkType(db, min, max, "network_type_hour", AggregationPeriod.HOUR);
		aggregateDataUse(db, min, max, "data_use_day", AggregationPeriod.DAY);
		aggregateDataUse(db, min, max, "data_use_hour", AggregationPeriod.HOUR);

		// do deletions from aggregation tables at granularity matching the table

		deleteOldRows("network_type_day", TimePeriod.DAY.millis);
		deleteOldRows("network_type_hour", TimePeriod.HOUR.millis);
		deleteOldRows("data_use_day", TimePeriod.DAY.millis);
		deleteOldRows("data_use_hour", TimePeriod.HOUR.millis);
	}

	/**
	 * Aggregate network type info for time period specified.
	 */
	public final void aggregateNetworkType(
		final SQLiteDatabase db
		, final int min

		, final int max
		, final String tableName
		, final AggregationPeriod aggregationPeriod
	) {
		// As in aggregateDataUse, ALL_TIME falls to the default and uses day buckets.
		final long period;
		switch (aggregationPeriod) {
			case HOUR:
				period = 60 * 60 * 1000L;
				break;
			case DAY:
				period = 60 * 60 * 24 * 1000L;
				break;
			default:
				period = 60 * 60 * 24 * 1000L;
		}

		final String tableNameTemp = LogUtil.appendSuffix(tableName, "_temp");

		CommonHelpers.execSqlQuietly(db, "drop table if exists " + tableNameTemp + ";");

		// Copies the existing aggregate rows so that their SAMPLES counts are added to, not
		// overwritten.
		CommonHelpers.execSqlQuietly(db,
			"create table if not exists " + tableNameTemp + " as select " +
			"_id, " +
			"TIME, " +
			"NETWORK_TYPE, " +
			"NETWORK_TYPE_INT, " +
			"SS_STATE, " +
			"SS_ROAMING, " +
			"SAMPLES " +
			"from " + tableName + ";");

		// Counts raw rows per time bucket and per combination of network type, type code, service
		// state and roaming, using only rows whose CALL_STATE is below 1 or null. Three matching
		// rows in the same hour produce SAMPLES 3.
		CommonHelpers.execSqlQuietly(db, "insert into " + tableNameTemp + " select " +
			"null," +
			Math.round(period) + "*(cast(" + ReportColumns.TIME + "/" + period + " as integer)), " +
			ReportColumns.NETWORK_TYPE + ", " +
			ReportColumns.NETWORK_TYPE_INT + ", " +
			ReportColumns.SS_STATE + ", " +
			ReportColumns.SS_ROAMING + ", " +
			"count(*) " +
			"from composite_measurements where _id>=" + min + " and _id<=" + max + " and (CALL_STATE<1 or CALL_STATE is null) " +
			"group by 2,3,4,5,6;");

		CommonHelpers.execSqlQuietly(db, "delete from " + tableName + ";");

		// Summing SAMPLES merges old and new rows that share the same bucket and key; an existing
		// 5 plus a new 3 gives 8.
		CommonHelpers.execSqlQuietly(db, "insert into " + tableName + " (_id, " +
			"TIME," +
			"NETWORK_TYPE," +
			"NETWORK_TYPE_INT," +
			"SS_STATE," +
			"SS_ROAMING," +
			"SAMPLES)  select " +
			"null," +
			ReportColumns.TIME + ", " +
			ReportColumns.NETWORK_TYPE + ", " +
			ReportColumns.NETWORK_TYPE_INT + ", " +
			ReportColumns.SS_STATE + ", " +
			ReportColumns.SS_ROAMING + ", " +
			"sum(" + ReportColumns.SAMPLES + ") " +
			"from " + tableNameTemp + " " +
			"group by 2,3,4,5,6;");

		CommonHelpers.execSqlQuietly(db, "drop table " + tableNameTemp + ";");
	}

	/**
	 * Delete periodically rows used for aggregation to avoid excessive DB growth.
	 */
	public final void deleteOldRows(final String table, final long precision) {
		// keepFor is the cutoff timestamp; rows with an earlier TIME are deleted.
		long keepFor;
		final long currentTime = System.currentTimeMillis();
		// Day-precision tables keep 31 days of rows and any other precision keeps one day. With a
		// day precision, a row from 40 days ago is removed and one from 10 days ago stays.
		if (precision == TimePeriod.DAY.millis) {
			keepFor = currentTime - 31L * 24 * 60 * 60 * 1000;
		} else {
			keepFor = currentTime - TimePeriod.DAY.millis;
		}

		CommonHelpers.execSqlQuietly(database, "delete from " + table + " where " + ReportColumns.TIME + "< " + keepFor);
		// VACUUM runs after every call, so one updateAggregateDbs pass rebuilds the file four
		// times.
		CommonHelpers.execSqlQuietly(database, "vacuum;");
	}

	/**
	 * Default columns are filled before the record's own values; the row id returned by insert is
	 * discarded and this is returned for chaining.
	 */
	public MeasurementDatabase insertMeasurement(
		final MeasurementResult compositeMeasurementRecord
	) {
		final ContentValues values = new ContentValues();

		CommonHelpers.putDefaultColumns(values);
		compositeMeasurementRecord.toContentValues(values);
		database.insert("composite_measurements", null, values);
		return this;
	}

	/**
	 * Each record becomes its own insert; an empty list inserts nothing.
	 */
	public MeasurementDatabase insertCellScans(final List<DataRecord> cellScans) {
		for (final DataRecord cellScan : cellScans) {
			final ContentValues values = cellScan.toContentValues(new ContentValues());
			database.insert("cell_scan", null, values);
		}
		return this;
	}

	/**
	 * Only HOUR and DAY have their own period; ALL_TIME takes the day default in both aggregate
	 * methods.
	 */
	public enum AggregationPeriod {HOUR, DAY, ALL_TIME}

	public static class DbHelper extends SQLiteOpenHelper {

		/**
		 * Constructor of <code>DbHelper</code> class, which opens
		 * the database of measurement results.
		 *
		 * @param context the context to use
		 */
		public DbHelper(final Context context) {
			// Changing this version number makes SQLiteOpenHelper call onUpgrade or onDowngrade on
			// the next open.
			super(context, "measurements", null, 3044000);
		}

		/**
		 * Unlike the quiet helper, execSQL lets an SQLException reach the caller, and onUpgrade
		 * relies on that to fall back to a full rebuild.
		 */
		public final void execAll(SQLiteDatabase db, List<String> sqls) {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		}

		/**
		 * Creates the measurement tables.
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Every table uses an autoincrement _id, which the aggregate queries and deleteRange
			// filter on as row ranges.
			final List<String> sqls = new ArrayList<>();

			sqls.add(LogUtil.newBuilder("create table cell_scan (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(CommonHelpers.columnsDefinition(SessionKey.values()) + ", " +
				CommonHelpers.columnsDefinition(CellScanColumns.Column.values()))
				.append(" )")
				.toString());
			sqls.add("create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				CommonHelpers.describeColumns() +
				"," + DataUseColumns.compositeColumnsDefinition() +
				" )");

			sqls.add("create table network_type_hour" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					CommonHelpers.columnsDefinition(ReportColumns.values()) +
					" )");
			sqls.add("create table network_type_day" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					CommonHelpers.columnsDefinition(ReportColumns.values()) +
					" )");

			sqls.add("create table data_use_hour" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					DataUseColumns.aggregateColumnsDefinition() +
					" )");
			sqls.add("create table data_use_day" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					DataUseColumns.aggregateColumnsDefinition() +
					" )");

			for (String sql : sqls) {
				CommonHelpers.execSqlQuietly(db, sql);
			}
		}

		/**
		 * A downgrade runs the same column-adding path, with the versions passed in the same
		 * argument order.
		 */
		@Override
		public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

			// The helpers take newVersion before oldVersion. The composite table's data-use and
			// common column statements are run as one batch.
			List<String> sqls = DataUseColumns.compositeUpgradeStatements(newVersion, oldVersion, "composite_measurements");
			sqls.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "composite_measurements"));
			try {
				execAll(db, sqls);
				execAll(db, CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "cell_scan", CellScanColumns.Column.values()));
				execAll(db, CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "network_type_hour", ReportColumns.values()));
				execAll(db, CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "network_type_day", ReportColumns.values()));
				execAll(db, DataUseColumns.aggregateUpgradeStatements(newVersion, oldVersion, "data_use_hour"));
				execAll(db, DataUseColumns.aggregateUpgradeStatements(newVersion, oldVersion, "data_use_day"));

				CommonHelpers.execSqlQuietly(db, "drop table if exists " + "wifi_scan");
			} catch (SQLException sqlException) {
				// Any SQLException drops every listed table, including wifi_scan, and recreates
				// the schema, so all stored measurements and aggregates are lost.
				String[] tables = new String[]{"wifi_scan", "cell_scan", "composite_measurements", "network_type_hour", "network_type_day", "data_use_hour", "data_use_day"};

				for (String tableName : tables) {
					CommonHelpers.execSqlQuietly(db, "drop table if exists " + tableName);
				}
				onCreate(db);
			}
		}
	}

}
