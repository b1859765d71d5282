/*
 * Stores routine definitions in one SQLite table, "routines", where a routine is spread over
 * several rows that share its NAME. Each row plays one role: a trigger carrying a measurement, a
 * schedule link, an end event the routine can wait on, or an interrupter or resumer flag.
 * saveRoutine writes these rows from a Routine's schedule and interrupters, and the query methods
 * read them back by event or name as Instruction and MeasurementInstruction lists. The helper, the
 * handle and the instance are static, and the handle is opened only by getInstance, so getInstance
 * must run before any method that reads `database`. Interruption, waiting and last-run state are
 * updated in place through applyInterruptions, setWaiting and setLastRun.
 */
package app.routine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.sdk.RaltaTiaSdk;
import app.event.EventPair;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.VideoTestTask;
import app.core.helpers.CommonHelpers;
import app.core.helpers.DeviceInfo;
import app.measurement.api.Measurement;
import app.measurement.api.ParameterMarker;
import app.monitor.DatabaseProvider;
import app.monitor.FieldKey;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.SessionInfo;
import app.schedule.EventSchedule;
import app.schedule.Instruction;
import app.schedule.OneShotEventSchedule;
import app.schedule.OneShotInstruction;
import app.schedule.PeriodicEventSchedule;
import app.schedule.PeriodicInstruction;
import app.schedule.RoutineSchedule;
import app.schedule.Schedule;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.core.schedule.timebased.AlarmDatabase;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class RoutineDatabase implements DatabaseProvider {

    /**
     * Singleton created lazily by getInstance; the constructor stays public and replaces the
     * static helper on every call.
     */
    public static RoutineDatabase instance;

    /**
     * Assigned by each constructor call and used by getInstance to open the writable handle.
     */
    public static DatabaseHelper databaseHelper;

    /**
     * Shared writable handle used by every query and update here except migrateLastRuns, which
     * uses the handle passed to it. It stays null until getInstance has run.
     */
    public static SQLiteDatabase database;

    /**
     * Measurement types that getMeasurementInstructions wraps in a VideoTestTask with provider
     * session config instead of a plain MeasurementInstruction.
     */
    public static EnumSet<MeasurementType> videoTestTypes = EnumSet.of(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
            MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST, MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
            MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST);

    /**
     * Columns of the routines table, each with its Java type and the schema version in which it
     * was added. createTableSql and onUpgrade hand all values to CommonHelpers to build the column
     * list and the add-column statements. The highest version listed, 4025, equals the version
     * DatabaseHelper opens with.
     */
    public enum RoutineColumn implements FieldKey {
        NAME(String.class, 4000),
        VERSION(Integer.class, 4000),
        EVENT(String.class, 4000),
        PDC_DELAY(Integer.class, 4000),
        PDC_PERIOD(Integer.class, 4000),
        PDC_WAKE(Integer.class, 4000),
        SCHEDULE(String.class, 4000),
        INTERRUPTER(Integer.class, 4000),
        /**
         * Null on most rows. insertWaitingEvents writes 0 on end-event rows and setWaiting
         * switches them between 0 and 1, so the ">=0" filters used elsewhere select exactly the
         * end-event rows, since SQL comparisons with null are never true.
         */
        IS_WAITING(Integer.class, 4024),
        MEASUREMENT(String.class, 4000),
        /**
         * Written as a Boolean and read back with getInt(...) == 1, so a stored true is expected
         * to come back as 1.
         */
        SAVE(Boolean.class, 4023),
        /**
         * 1 when the routine's measurement resolves to a ParameterMarker, else 0;
         * queryListenerMeasurements reads only the rows flagged 1.
         */
        LISTENER_REQD(Integer.class, 4002),
        /**
         * Null on newly written rows, set to 1 or 0 by applyInterruptions. The read queries treat
         * null like 0, as not interrupted.
         */
        INTERRUPTED(Integer.class, 4000),
        /**
         * Millisecond time written by setLastRun or derived by migrateLastRuns.
         * getOverdueMeasurements treats a value of 0 as never run.
         */
        LAST_RUN(Integer.class, 4025);

        public final Class type;
        public final int versionAdded;

        RoutineColumn(Class cls, int version) {
            this.type = cls;
            this.versionAdded = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersion() {
            return this.versionAdded;
        }
    }

    /**
     * Selects which having clause getListenerMeasurements builds.
     */
    public enum InterruptState {
        INTERRUPTED,
        NOT_INTERRUPTED
    }

    /**
     * Opens the "routines" database at version 4025. It is an inner class so that onUpgrade can
     * reach migrateLastRuns on the enclosing instance.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "routines", null, 4025);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the table with an autoincrement _id followed by one column per
            // RoutineColumn.
            CommonHelpers.execSqlQuietly(db, RoutineDatabase.createTableSql());
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws. Routing a downgrade through onUpgrade
            // runs the add-column statements and, if the old version is below 4025, the LAST_RUN
            // migration.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds the columns whose version falls between the two database versions; this must
            // come first so that LAST_RUN exists before it is migrated.
            for (String sql : CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "routines", RoutineColumn.values())) {
                CommonHelpers.execSqlQuietly(db, sql);
            }
            // Databases from before version 4025 have no LAST_RUN values, so they are derived once
            // from the stored alarm times.
            if (oldVersion < 4025) {
                // Passes the open db because the static handle is still null while
                // getWritableDatabase is running the upgrade.
                RoutineDatabase.this.migrateLastRuns(db);
            }
        }
    }

    /**
     * Returned by applyInterruptions: interrupted is true when at least one row was set to
     * INTERRUPTED 1, and resumed is true when at least one row was set to 0.
     */
    public class UpdateResult {

        public final boolean interrupted;

        public final boolean resumed;

        public UpdateResult(boolean interrupted, boolean resumed) {
            this.interrupted = interrupted;
            this.resumed = resumed;
        }
    }

    /**
     * Builds the create statement with an autoincrement primary key followed by the column
     * definitions generated from RoutineColumn.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table routines (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(CommonHelpers.columnsDefinition(RoutineColumn.values()));
        sb.append(" )");
        return sb.toString();
    }

    /**
     * The first check runs without locking; inside the lock each field is checked again so that
     * concurrent callers create the instance and open the handle only once. The instance is
     * created first because its constructor sets databaseHelper, which the next step reads.
     * getWritableDatabase may run onCreate or onUpgrade before it returns.
     */
    public static RoutineDatabase getInstance() {
        if (database == null || instance == null) {
            synchronized (RoutineDatabase.class) {
                if (instance == null) {
                    instance = new RoutineDatabase();
                }
                if (database == null) {
                    database = databaseHelper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Names not in MeasurementType yield null so callers skip the row instead of failing.
     */
    public final MeasurementType parseTestType(String value) {
        try {
            return MeasurementType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns one instruction per distinct MEASUREMENT among rows flagged LISTENER_REQD = 1, with
     * group by 1 grouping on the measurement name across all routines. The caller's text, which
     * starts with "having", is appended to filter those groups. Each result has an empty routine
     * name and save false, and names that parseTestType cannot resolve are dropped.
     */
    public final List<MeasurementInstruction> queryListenerMeasurements(String havingClause) {
        List<MeasurementInstruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(" is not null  and ");
        sb.append(RoutineColumn.LISTENER_REQD.name());
        sb.append(" = 1  and ");
        sb.append(RoutineColumn.LISTENER_REQD.name());
        sb.append(" is not null  group by 1 ");
        sb.append(havingClause);
        sb.append(';');
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                MeasurementType testType = parseTestType(cursor.getString(0));
                if (testType != null) {
                    list.add(new MeasurementInstruction("", testType, false));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Writes the measurement row for one trigger event. The copy constructor keeps the caller's
     * base values unchanged, so the same map can seed the other rows of the routine.
     */
    public final void insertMeasurement(Routine routine, ContentValues values, String event) {
        ContentValues contentValues = new ContentValues(values);
        contentValues.put(RoutineColumn.EVENT.name(), event);
        // A test type stands for its underlying measurement, which is initialised on demand
        Measurement measurement = routine.measurement;
        // A MeasurementType is unwrapped to its measurement, which ensureMeasurement sets up
        // first, so the stored name comes from that measurement's own type.
        if (measurement instanceof MeasurementType) {
            MeasurementType testType = (MeasurementType) measurement;
            testType.ensureMeasurement();
            measurement = testType.measurement;
        }
        contentValues.put(RoutineColumn.MEASUREMENT.name(), measurement.getType().name());
        // The same unwrapping decides the listener flag: LISTENER_REQD is 1 when the resolved
        // measurement implements ParameterMarker.
        Measurement listenerMeasurement = routine.measurement;
        if (listenerMeasurement instanceof MeasurementType) {
            MeasurementType testType = (MeasurementType) listenerMeasurement;
            testType.ensureMeasurement();
            listenerMeasurement = testType.measurement;
        }
        contentValues.put(RoutineColumn.LISTENER_REQD.name(), Integer.valueOf(listenerMeasurement instanceof ParameterMarker ? 1 : 0));
        database.insert("routines", null, contentValues);
    }

    /**
     * Writes one row per end event with IS_WAITING 0. This registers the event as one the routine
     * can wait on; setWaiting later sets it to 1 while the routine waits.
     */
    public final void insertWaitingEvents(List<ScheduleEvent> list, ContentValues values) {
        for (ScheduleEvent scheduleEvent : list) {
            ContentValues contentValues = new ContentValues(values);
            contentValues.put(RoutineColumn.EVENT.name(), scheduleEvent.name());
            contentValues.put(RoutineColumn.IS_WAITING.name(), Integer.valueOf(0));
            database.insert("routines", null, contentValues);
        }
    }

    /**
     * Expects the cursor columns to be name, delay and period in that order. A period above 0
     * makes a PeriodicInstruction, and anything else a OneShotInstruction. For example, ("r",
     * 5000, 60000) gives PeriodicInstruction("r", 5000, 60000) and ("r", 5000, 0) gives
     * OneShotInstruction("r", 5000). The method appends to the given list and returns it; closing
     * the cursor is left to the caller.
     */
    public final List<Instruction> fillInstructions(List<Instruction> list, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                boolean periodic = cursor.getLong(2) > 0;
                String name = cursor.getString(0);
                long delay = cursor.getLong(1);
                if (periodic) {
                    list.add(new PeriodicInstruction(name, delay, cursor.getLong(2)));
                } else {
                    list.add(new OneShotInstruction(name, delay));
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Removes every row of the routine, whatever its role, and returns this so calls can be
     * chained.
     */
    public RoutineDatabase deleteRoutine(String name) {
        deleteQuietly(database, RoutineColumn.NAME.name() + "=?", new String[]{name});
        return this;
    }

    /**
     * A SQLiteException from the delete is swallowed, so the caller carries on as if the delete
     * had succeeded.
     */
    private static void deleteQuietly(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        try {
            db.delete("routines", whereClause, whereArgs);
        } catch (SQLiteException e) {
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Runs two queries for the event and skips rows flagged INTERRUPTED = 1. The first collects
     * the distinct SCHEDULE values linked from rows on this event, other than the ONE_SHOT and
     * PERIODIC markers, and returns each as a plain Instruction. The second finds the trigger rows
     * of timed routines on this event and turns them into one-shot or periodic instructions
     * through fillInstructions.
     */
    public List<Instruction> getInstructions(ScheduleEvent scheduleEvent) {
        List<Instruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = '");
        sb.append(scheduleEvent);
        sb.append("' and ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" is not null ");
        sb.append(" and (");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" <> 1 or ");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" is null ) and ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" <> '");
        sb.append(ScheduleEvent.PERIODIC);
        sb.append("' and ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" <> '");
        sb.append(ScheduleEvent.ONE_SHOT);
        sb.append("' group by 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new Instruction(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The second query needs name, delay and period in that order, because fillInstructions
        // reads the columns by position.
        SQLiteDatabase db = database;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("select ");
        sb2.append(RoutineColumn.NAME.name());
        sb2.append(", ");
        sb2.append(RoutineColumn.PDC_DELAY.name());
        sb2.append(", ");
        sb2.append(RoutineColumn.PDC_PERIOD.name());
        sb2.append("  from ");
        sb2.append("routines");
        sb2.append(" where ");
        sb2.append(RoutineColumn.EVENT.name());
        sb2.append(" = '");
        sb2.append(scheduleEvent);
        sb2.append("' and ");
        sb2.append('(');
        sb2.append(RoutineColumn.SCHEDULE.name());
        sb2.append(" = '");
        sb2.append(ScheduleEvent.PERIODIC);
        sb2.append("' OR ");
        sb2.append(RoutineColumn.SCHEDULE.name());
        sb2.append(" = '");
        sb2.append(ScheduleEvent.ONE_SHOT);
        sb2.append("' ) ");
        sb2.append(" and (");
        sb2.append(RoutineColumn.INTERRUPTED.name());
        sb2.append(" <> 1 or ");
        sb2.append(RoutineColumn.INTERRUPTED.name());
        sb2.append(" is null );");
        Cursor cursor2 = db.rawQuery(sb2.toString(), null);
        fillInstructions(list, cursor2);
        cursor2.close();
        return list;
    }

    /**
     * Returns the distinct routine names that have a row on this event with IS_WAITING = 1. A
     * PERIODIC event returns an empty list without querying.
     */
    public List<String> getWaitingRoutineNames(ScheduleEvent scheduleEvent) {
        List<String> list = new ArrayList<>();
        if (scheduleEvent == ScheduleEvent.PERIODIC) {
            return list;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = '");
        sb.append(scheduleEvent);
        sb.append("' and ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append(" = 1  group by 1;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Distinct events stored with INTERRUPTER = 1, which saveRoutine writes for the start event of
     * each interrupter pair.
     */
    public List<String> getInterrupterEvents() {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" is not null  and ");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" = 1  group by 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns as instructions the distinct events stored with INTERRUPTER = 0, which saveRoutine
     * writes for the end events of interrupter pairs.
     */
    public List<Instruction> getResumingInstructions() {
        List<Instruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" = 0  group by 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new Instruction(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Distinct events of rows with a PDC_DELAY. In saveRoutine only the trigger row of an event
     * schedule gets a delay.
     */
    public List<String> getDelayedEvents() {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.PDC_DELAY.name());
        sb.append(" is not null  group by 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * The first query groups the non-periodic SCHEDULE links and keeps a group when
     * min(INTERRUPTED) is 1. min ignores nulls, so a group with both 1 and null rows is kept,
     * while a group where every value is null or any value is 0 is dropped. The second query
     * returns every periodic trigger row still flagged 1 as a PeriodicInstruction, without the
     * period check that fillInstructions makes.
     */
    public List<Instruction> getInterruptedInstructions() {
        List<Instruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" is not null  and ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" <>'");
        sb.append(ScheduleEvent.PERIODIC.name());
        sb.append("' group by ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" having min(");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(") = 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new Instruction(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLiteDatabase db = database;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("select ");
        sb2.append(RoutineColumn.NAME.name());
        sb2.append(", ");
        sb2.append(RoutineColumn.PDC_DELAY.name());
        sb2.append(", ");
        sb2.append(RoutineColumn.PDC_PERIOD.name());
        sb2.append("  from ");
        sb2.append("routines");
        sb2.append(" where ");
        sb2.append(RoutineColumn.SCHEDULE.name());
        sb2.append(" is not null  and ");
        sb2.append(RoutineColumn.SCHEDULE.name());
        sb2.append(" ='");
        sb2.append(ScheduleEvent.PERIODIC.name());
        sb2.append("' and ");
        sb2.append(RoutineColumn.INTERRUPTED.name());
        sb2.append(" = 1 ;");
        Cursor cursor2 = db.rawQuery(sb2.toString(), null);
        if (cursor2.moveToFirst()) {
            do {
                list.add(new PeriodicInstruction(cursor2.getString(0), cursor2.getLong(1), cursor2.getLong(2)));
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        return list;
    }

    /**
     * Deletes every row and then runs vacuum to shrink the database file.
     */
    public void clear() {
        CommonHelpers.execSqlQuietly(database, "delete from routines");
        CommonHelpers.execSqlQuietly(database, "vacuum;");
    }

    // Derives LAST_RUN for periodic routines from the stored alarm times
    public final void migrateLastRuns(SQLiteDatabase db) {
        // Alarm times are keyed by routine name.
        Map<String, Long> alarmTimes = AlarmDatabase.getInstance().getAlarmTimes();
        for (String name : alarmTimes.keySet()) {
            long alarmTime = alarmTimes.get(name).longValue();
            Long period = null;
            SQLiteStatement statement = null;
            try {
                // Concatenating RoutineColumn.NAME yields "NAME", because the enum does not
                // override toString.
                statement = db.compileStatement("select " + RoutineColumn.PDC_PERIOD.name() + " from " + "routines" + " where " + RoutineColumn.NAME + "=? AND " + RoutineColumn.PDC_PERIOD + ">0");
                statement.bindString(1, name);
                // simpleQueryForLong throws SQLiteDoneException, a SQLiteException, when no row
                // matches. For a routine without a positive period, period then stays null and the
                // routine is skipped.
                period = Long.valueOf(statement.simpleQueryForLong());
            } catch (SQLiteException e) {
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            if (period != null) {
                ContentValues contentValues = new ContentValues(1);
                // For example, an alarm at 1,000,000 with a period of 600,000 stores LAST_RUN
                // 400,000 on every row of that name.
                contentValues.put(RoutineColumn.LAST_RUN.name(), Long.valueOf(alarmTime - period.longValue()));
                db.update("routines", contentValues, RoutineColumn.NAME + " = ?", new String[]{name});
            }
        }
    }

    /**
     * Counts the existing rows of the name first. An existing routine with an event schedule is
     * refreshed in place or left alone. A new routine, or one with any other schedule, has its
     * rows deleted and rewritten in one transaction.
     */
    public void saveRoutine(Routine routine) {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*) ");
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" = ?;");
        SQLiteStatement countStatement = database.compileStatement(sb.toString());
        countStatement.bindString(1, routine.name);
        long count;
        try {
            count = countStatement.simpleQueryForLong();
        } finally {
            countStatement.close();
        }
        if (count > 0) {
            Schedule schedule = routine.schedule;
            if (schedule instanceof EventSchedule) {
                // An existing periodic routine only gets its timing refreshed
                if (schedule instanceof PeriodicEventSchedule) {
                    PeriodicEventSchedule periodicEventSchedule = (PeriodicEventSchedule) schedule;
                    // Deleting the end-event rows resets any waiting flags. The timing on the
                    // trigger row is then updated, and the end events are inserted again with
                    // IS_WAITING 0.
                    deleteQuietly(database, RoutineColumn.NAME + " = ? AND " + RoutineColumn.IS_WAITING + " >= 0 ", new String[]{routine.name});
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(RoutineColumn.PDC_DELAY.name(), Long.valueOf(periodicEventSchedule.delay));
                    contentValues.put(RoutineColumn.PDC_PERIOD.name(), Long.valueOf(periodicEventSchedule.period));
                    // Only the periodic trigger row has a PDC_PERIOD above 0, so just that row
                    // takes the new delay and period.
                    database.update("routines", contentValues, RoutineColumn.NAME.name() + "=? AND " + RoutineColumn.PDC_PERIOD + ">0", new String[]{routine.name});
                    insertWaitingEvents(periodicEventSchedule.endEvents, buildValues(routine));
                    return;
                }
                (new Object[1])[0] = "We're trying to update a periodic routine, but have not been supplied one!";
                // Any other event schedule on an existing routine leaves its stored rows
                // unchanged.
                return;
            }
        }
        // The delete and every insert commit together once setTransactionSuccessful has run.
        database.beginTransaction();
        deleteQuietly(database, RoutineColumn.NAME + " = ?", new String[]{routine.name});
        ContentValues values = buildValues(routine);
        Schedule schedule = routine.schedule;
        // For each routine event, a REFRESH_BASE_ROUTINES row links to that event through
        // SCHEDULE, and a measurement row is triggered by the event itself.
        if (schedule instanceof RoutineSchedule) {
            for (ScheduleEvent scheduleEvent : ((RoutineSchedule) schedule).routineEvents) {
                ContentValues contentValues = new ContentValues(values);
                contentValues.put(RoutineColumn.EVENT.name(), ScheduleEvent.REFRESH_BASE_ROUTINES.name());
                contentValues.put(RoutineColumn.SCHEDULE.name(), scheduleEvent.name());
                database.insert("routines", null, contentValues);
                // The base values are passed rather than the link row, so the measurement row
                // carries no SCHEDULE.
                insertMeasurement(routine, values, scheduleEvent.name());
            }
        } else if (schedule instanceof EventSchedule) {
            EventSchedule eventSchedule = (EventSchedule) schedule;
            ContentValues contentValues2 = new ContentValues(values);
            contentValues2.put(RoutineColumn.EVENT.name(), eventSchedule.event.name());
            contentValues2.put(RoutineColumn.PDC_DELAY.name(), Long.valueOf(eventSchedule.delay));
            boolean oneShot = eventSchedule instanceof OneShotEventSchedule;
            String scheduleName = (oneShot ? ScheduleEvent.ONE_SHOT : ScheduleEvent.PERIODIC).name();
            contentValues2.put(RoutineColumn.SCHEDULE.name(), scheduleName);
            if (!oneShot) {
                contentValues2.put(RoutineColumn.PDC_PERIOD.name(), Long.valueOf(((PeriodicEventSchedule) eventSchedule).period));
            }
            database.insert("routines", null, contentValues2);
            insertWaitingEvents(eventSchedule.endEvents, values);
            insertMeasurement(routine, values, scheduleName);
        }
        // For each interrupter pair: an INTERRUPTER = 1 row on the start event and a refresh link
        // to it. For each of the pair's events: a row linking that event to the start event, an
        // INTERRUPTER = 0 resumer row, and a refresh link.
        for (EventPair eventPair : routine.interrupters) {
            ContentValues contentValues3 = new ContentValues(values);
            contentValues3.put(RoutineColumn.EVENT.name(), eventPair.event.name());
            contentValues3.put(RoutineColumn.INTERRUPTER.name(), (Boolean) true);
            database.insert("routines", null, contentValues3);
            ContentValues contentValues4 = new ContentValues(values);
            contentValues4.put(RoutineColumn.EVENT.name(), ScheduleEvent.REFRESH_BASE_ROUTINES.name());
            contentValues4.put(RoutineColumn.SCHEDULE.name(), eventPair.event.name());
            database.insert("routines", null, contentValues4);
            for (ScheduleEvent scheduleEvent3 : eventPair.events) {
                ContentValues contentValues5 = new ContentValues(values);
                contentValues5.put(RoutineColumn.EVENT.name(), scheduleEvent3.name());
                contentValues5.put(RoutineColumn.SCHEDULE.name(), eventPair.event.name());
                database.insert("routines", null, contentValues5);
                ContentValues contentValues6 = new ContentValues(values);
                contentValues6.put(RoutineColumn.EVENT.name(), scheduleEvent3.name());
                contentValues6.put(RoutineColumn.INTERRUPTER.name(), (Boolean) false);
                database.insert("routines", null, contentValues6);
                ContentValues contentValues7 = new ContentValues(values);
                contentValues7.put(RoutineColumn.EVENT.name(), ScheduleEvent.REFRESH_BASE_ROUTINES.name());
                contentValues7.put(RoutineColumn.SCHEDULE.name(), scheduleEvent3.name());
                database.insert("routines", null, contentValues7);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Sets the static helper from RaltaTiaSdk.appContext, which getInstance relies on before opening the
     * database.
     */
    public RoutineDatabase() {
        databaseHelper = new DatabaseHelper(RaltaTiaSdk.appContext);
    }

    /**
     * Distinct routine names that have any row on the event; the event is passed as a bound
     * argument.
     */
    public List<String> getRoutineNamesForEvent(String event) {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" is not null  AND ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append("=?");
        sb.append(" group by 1;");
        Cursor cursor = database.rawQuery(sb.toString(), new String[]{event});
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the having clause for queryListenerMeasurements. INTERRUPTED keeps a measurement only
     * when every non-null INTERRUPTED value of its rows is 1 and at least one exists.
     * NOT_INTERRUPTED keeps it when the maximum is 0 or every value is null. A measurement whose
     * rows mix 0 and 1 fits neither state and is never returned.
     */
    public List<MeasurementInstruction> getListenerMeasurements(InterruptState interruptState) {
        StringBuilder sb = new StringBuilder();
        sb.append(" having (");
        if (interruptState == InterruptState.INTERRUPTED) {
            sb.append("min(");
            sb.append(RoutineColumn.INTERRUPTED.name());
            sb.append(")=1 and min(");
            sb.append(RoutineColumn.INTERRUPTED.name());
            sb.append(") is not null) ");
        } else {
            sb.append("max(");
            sb.append(RoutineColumn.INTERRUPTED.name());
            sb.append(")=0 or max(");
            sb.append(RoutineColumn.INTERRUPTED.name());
            sb.append(") is  null) ");
        }
        return queryListenerMeasurements(sb.toString());
    }

    /**
     * Returns the end events registered for the routine, the rows with IS_WAITING 0 or 1.
     * Enum.valueOf throws IllegalArgumentException if a stored name is not a ScheduleEvent
     * constant.
     */
    public List<ScheduleEvent> getRoutineEvents(String name) {
        List<ScheduleEvent> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.NAME.name());
        sb.append("=?");
        sb.append(" and ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append(">=0");
        Cursor cursor = database.rawQuery(sb.toString(), new String[]{name});
        if (cursor.moveToFirst()) {
            do {
                list.add(ScheduleEvent.valueOf(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Base values copied into every row saveRoutine writes, so every row of a routine carries its
     * NAME and SAVE.
     */
    public final ContentValues buildValues(Routine routine) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RoutineColumn.NAME.name(), routine.name);
        contentValues.put(RoutineColumn.SAVE.name(), Boolean.valueOf(routine.save));
        return contentValues;
    }

    /**
     * Setting waiting to true flags only the routine's end-event row for the given event. Setting
     * it to false clears every end-event row of the routine and ignores the event. Rows whose
     * IS_WAITING is null are never touched because of the ">=0" filter.
     */
    public void setWaiting(String name, ScheduleEvent scheduleEvent, boolean waiting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RoutineColumn.IS_WAITING.name(), Integer.valueOf(waiting ? 1 : 0));
        SQLiteDatabase db = database;
        StringBuilder sb = new StringBuilder();
        sb.append(RoutineColumn.NAME.name());
        sb.append("=?");
        sb.append(" AND ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append(">=0 ");
        String[] whereArgs;
        if (waiting) {
            sb.append("AND ");
            sb.append(RoutineColumn.EVENT.name());
            sb.append("=?");
            whereArgs = new String[]{name, String.valueOf(scheduleEvent)};
        } else {
            whereArgs = new String[]{name};
        }
        db.update("routines", contentValues, sb.toString(), whereArgs);
    }

    /**
     * Updates every row of the name, so any row read later by getOverdueMeasurements holds the
     * same LAST_RUN.
     */
    public void setLastRun(String name, long time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RoutineColumn.LAST_RUN.name(), Long.valueOf(time));
        database.update("routines", contentValues, RoutineColumn.NAME + " = ?", new String[]{name});
    }

    /**
     * Returns the measurement rows triggered by the event that are not interrupted, reading the
     * columns by name. Unknown measurement names are skipped, and save is true only when SAVE
     * reads 1.
     */
    public List<MeasurementInstruction> getEventMeasurements(ScheduleEvent scheduleEvent) {
        List<MeasurementInstruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(", ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(", ");
        sb.append(RoutineColumn.SAVE.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = '");
        sb.append(scheduleEvent);
        sb.append("' and ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(" is not null  and (");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" <> 1 or ");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" is null );");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                MeasurementType testType = parseTestType(cursor.getString(cursor.getColumnIndex(RoutineColumn.MEASUREMENT.name())));
                if (testType != null) {
                    list.add(new MeasurementInstruction(cursor.getString(cursor.getColumnIndex(RoutineColumn.NAME.name())), testType,
                            cursor.getInt(cursor.getColumnIndex(RoutineColumn.SAVE.name())) == 1));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Events of every row flagged IS_WAITING = 1, with no grouping, so an event waited on by two
     * routines appears twice.
     */
    public List<ScheduleEvent> getWaitingEvents() {
        List<ScheduleEvent> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append("=1");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                list.add(ScheduleEvent.valueOf(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the timing rows of one routine, those whose SCHEDULE is PERIODIC or ONE_SHOT. Grouping
     * on the bound NAME means at most one instruction comes back.
     */
    public List<Instruction> getRoutineInstructions(String name) {
        List<Instruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(", ");
        sb.append(RoutineColumn.PDC_DELAY.name());
        sb.append(", ");
        sb.append(RoutineColumn.PDC_PERIOD.name());
        sb.append("  from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" = ?");
        sb.append(" and ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" is not null  and (");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" = '");
        sb.append(ScheduleEvent.PERIODIC);
        sb.append("'  or ");
        sb.append(RoutineColumn.SCHEDULE.name());
        sb.append(" = '");
        sb.append(ScheduleEvent.ONE_SHOT);
        sb.append("')  group by 1 ;");
        Cursor cursor = database.rawQuery(sb.toString(), new String[]{name});
        fillInstructions(list, cursor);
        cursor.close();
        return list;
    }

    /**
     * The first update sets INTERRUPTED = 1 on every row of each routine that has an INTERRUPTER =
     * 1 row on this event, except its resumer rows, where INTERRUPTER is 0. The second sets
     * INTERRUPTED = 0 on all rows of each routine that lists this event as a resumer. Because it
     * runs second, an event that both interrupts and resumes the same routine leaves it resumed.
     */
    public UpdateResult applyInterruptions(String event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RoutineColumn.INTERRUPTED.name(), (Integer) 1);
        SQLiteDatabase db = database;
        StringBuilder sb = new StringBuilder();
        sb.append(RoutineColumn.NAME.name());
        sb.append(" in (select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = ?");
        sb.append(" AND ");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" = 1) ");
        sb.append("AND (");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" <> 0 or ");
        sb.append(RoutineColumn.INTERRUPTER.name());
        sb.append(" is null)");
        boolean interrupted = true;
        // update returns the number of rows it changed; a positive count means something was
        // interrupted.
        int update = db.update("routines", contentValues, sb.toString(), new String[]{event});
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put(RoutineColumn.INTERRUPTED.name(), (Integer) 0);
        SQLiteDatabase db2 = database;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(RoutineColumn.NAME.name());
        sb2.append(" in (select ");
        sb2.append(RoutineColumn.NAME.name());
        sb2.append(" from ");
        sb2.append("routines");
        sb2.append(" where ");
        sb2.append(RoutineColumn.EVENT.name());
        sb2.append(" = ?");
        sb2.append(" AND ");
        sb2.append(RoutineColumn.INTERRUPTER.name());
        sb2.append(" = 0) ");
        int update2 = db2.update("routines", contentValues2, sb2.toString(), new String[]{event});
        if (update <= 0) {
            interrupted = false;
        }
        return new UpdateResult(interrupted, update2 > 0);
    }

    /**
     * Passes the enum constant's name to applyInterruptions.
     */
    public UpdateResult applyInterruptionsForEvent(ScheduleEvent scheduleEvent) {
        return applyInterruptions(scheduleEvent.name());
    }

    /**
     * Counts the event's rows whose IS_WAITING is neither null nor empty, so a row holding 0 or 1
     * makes the result true. It reports whether the event is registered as an end event, not
     * whether a routine is waiting on it now. count(*)>0 yields 1 or 0.
     */
    public boolean isWaiting(ScheduleEvent scheduleEvent) {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*)>0 from routines where ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append(" is not null AND ");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append("<>'' AND ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append("='");
        sb.append(scheduleEvent);
        sb.append('\'');
        SQLiteStatement statement = database.compileStatement(sb.toString());
        try {
            return statement.simpleQueryForLong() == 1L;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the routine's measurement rows whose EVENT is the PERIODIC or ONE_SHOT marker, which
     * saveRoutine writes for event schedules, skipping interrupted rows.
     */
    public List<MeasurementInstruction> getMeasurementInstructions(String name) {
        List<MeasurementInstruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(", ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(", ");
        sb.append(RoutineColumn.SAVE.name());
        sb.append(" from ");
        sb.append("routines");
        sb.append(" where (");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = '");
        sb.append(ScheduleEvent.PERIODIC);
        sb.append("' or ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append(" = '");
        sb.append(ScheduleEvent.ONE_SHOT);
        sb.append("') and ");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" = ?");
        sb.append("  and ");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(" is not null  and (");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" <> 1 or ");
        sb.append(RoutineColumn.INTERRUPTED.name());
        sb.append(" is null );");
        Cursor cursor = database.rawQuery(sb.toString(), new String[]{name});
        if (cursor.moveToFirst()) {
            do {
                boolean save = true;
                MeasurementType testType = parseTestType(cursor.getString(1));
                if (cursor.getInt(2) != 1) {
                    save = false;
                }
                // EnumSet.contains returns false for null, so an unknown measurement name falls
                // through to the null check below and is skipped.
                if (videoTestTypes.contains(testType)) {
                    // A video type becomes a VideoTestTask carrying the provider's session config
                    // and the resolved measurement; other types become a plain
                    // MeasurementInstruction.
                    SessionInfo config = ConfigManager.getInstance().getTestForProvider(testType);
                    testType.ensureMeasurement();
                    Measurement measurement = testType.measurement;
                    list.add(new VideoTestTask(measurement, null, save, config));
                } else if (testType != null) {
                    String routineName = cursor.getString(0);
                    list.add(new MeasurementInstruction(routineName, testType, save));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Joins each row to aggregates over its routine: the highest IS_WAITING, the greatest
     * MEASUREMENT name, and the highest SAVE. It keeps rows whose trigger event is DEVICE_BOOT and
     * whose PDC_PERIOD is at least 60000, then applies the overdue test in Java.
     */
    public List<MeasurementInstruction> getOverdueMeasurements() {
        List<MeasurementInstruction> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select aaa.");
        sb.append(RoutineColumn.NAME.name());
        sb.append(", ");
        sb.append(RoutineColumn.PDC_DELAY.name());
        sb.append(", ");
        sb.append(RoutineColumn.PDC_PERIOD.name());
        sb.append(", ");
        sb.append(RoutineColumn.LAST_RUN.name());
        sb.append(", ");
        sb.append("periodic_measurement");
        sb.append(", ");
        sb.append("should_save");
        sb.append(" from ");
        sb.append("routines");
        sb.append(" aaa  inner join    (select ");
        sb.append(RoutineColumn.NAME.name());
        sb.append("    , max(");
        sb.append(RoutineColumn.IS_WAITING.name());
        sb.append(") as ");
        sb.append("waiting");
        sb.append("    , max(");
        sb.append(RoutineColumn.MEASUREMENT.name());
        sb.append(") as ");
        sb.append("periodic_measurement");
        sb.append("    , max(");
        sb.append(RoutineColumn.SAVE.name());
        sb.append(") as ");
        sb.append("should_save");
        sb.append("     from ");
        sb.append("routines");
        sb.append(" group by 1) bbb  on bbb.");
        sb.append(RoutineColumn.NAME.name());
        sb.append(" = aaa.");
        sb.append(RoutineColumn.NAME.name());
        sb.append("  where ");
        sb.append(RoutineColumn.EVENT.name());
        sb.append("= '");
        sb.append(ScheduleEvent.DEVICE_BOOT);
        sb.append("' AND ");
        sb.append(RoutineColumn.PDC_PERIOD.name());
        sb.append(" >= ");
        sb.append(60000);
        sb.append(" AND ");
        sb.append("waiting");
        // A routine with a waiting row flagged 1 is excluded. One with no waiting rows has a null
        // maximum, which "is not 1" keeps.
        sb.append(" is not 1;");
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                // Values are read by column name, with the two aliases taken from the derived
                // table.
                long lastRun = cursor.getLong(cursor.getColumnIndex(RoutineColumn.LAST_RUN.name()));
                long period = cursor.getLong(cursor.getColumnIndex(RoutineColumn.PDC_PERIOD.name()));
                long delay = cursor.getLong(cursor.getColumnIndex(RoutineColumn.PDC_DELAY.name()));
                String measurement = cursor.getString(cursor.getColumnIndex("periodic_measurement"));
                String name = cursor.getString(cursor.getColumnIndex(RoutineColumn.NAME.name()));
                boolean save = cursor.getInt(cursor.getColumnIndex("should_save")) == 1;
                boolean overdue = true;
                MeasurementType testType = parseTestType(measurement);
                // The thresholds are computed in float, because the long delay and period are
                // multiplied by 1.5F.
                long now = System.currentTimeMillis();
                long startTime = 0L;
                // A routine is overdue once 1.5 times its delay (never run) or period has passed
                if (lastRun == 0L) {
                    // The first 13 characters of the device id time are read as a millisecond start time
                    String deviceId = DeviceInfo.InstanceHolder.instance.getDeviceIdTime();
                    // If the string is shorter than 13 characters or does not parse, startTime
                    // stays 0. Then now − 0 will exceed any delay that is small next to the
                    // current time, and the routine counts as overdue.
                    if (deviceId.length() >= 13) {
                        try {
                            startTime = Long.parseLong(deviceId.substring(0, 13));
                        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                        }
                    }
                    if (!(now - startTime > delay * 1.5F)) {
                        overdue = false;
                    }
                } else if (!(now - lastRun > period * 1.5F)) {
                    overdue = false;
                }
                if (overdue && testType != null) {
                    list.add(new MeasurementInstruction(name, testType, save));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // True when any interrupter flag (0 or 1) is stored for the event
    public boolean hasInterrupter(ScheduleEvent scheduleEvent) {
        // The maximum is read as a string. It is null when the event has no rows or every
        // INTERRUPTER value is null.
        SQLiteStatement statement = database.compileStatement("select max(interrupter) from routines where event ='" + scheduleEvent + '\'');
        String maxInterrupter;
        try {
            maxInterrupter = statement.simpleQueryForString();
        } finally {
            statement.close();
        }
        if (maxInterrupter == null) {
            return false;
        }
        return maxInterrupter.equals("1") || maxInterrupter.equals("0");
    }
}
