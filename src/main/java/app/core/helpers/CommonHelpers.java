/*
 * Static helpers shared across the app. They map TelephonyManager network-type codes to names and
 * categories, and they build SQLite column DDL and row values from FieldKey enums. They also pack
 * routine commands into Bundles and dispatch them back to a scheduler, alongside small logging,
 * formatting and threading utilities. The column helpers work as a chain: ColumnDefinition
 * supplies each column's name, Java type and version, and sqlTypeFor turns that type into an SQL
 * type for columnsDefinition and buildAddColumnStatements. For the values, getColumnVersion
 * produces each column's value and putValue stores it through putDefaultColumns. actionToBundle
 * writes the same "extras_*" keys that handleRoutineCommand reads, and several methods need the
 * static RaltaTiaSdk.appContext or Application.instance to be set first.
 */
package app.core.helpers;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import app.sdk.RaltaTiaSdk;
import app.monitor.AppPrefs;
import app.monitor.DatabaseProvider;
import app.monitor.FieldKey;
import app.monitor.NetworkGeneration;
import app.monitor.NetworkGroup;
import app.monitor.RadioTechnology;
import app.monitor.SqlType;
import app.monitor.Utils;
import app.remoteconfig.ConfigManager;
import app.routine.AsyncRoutineScheduler;
import app.routine.NamedRoutineTask;
import app.routine.Routine;
import app.routine.RoutineSchedulerApi;
import app.routine.RoutineServiceParams;
import app.schedule.Scheduler.ScheduleEvent;
import app.threads.MeasurementExecutor;

import java.net.HttpURLConnection;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class CommonHelpers {

    /**
     * Uses RaltaTiaSdk.appContext, which must be set before this call. As with any Context
     * registration, the caller is responsible for unregistering the receiver.
     */
    public static void registerReceiver(BroadcastReceiver br, String... actions) {

        // A single filter collects every given action, so the receiver fires for any one of them.
        IntentFilter filter = new IntentFilter();
        for (String action: actions) {
            filter.addAction(action);
        }
        RaltaTiaSdk.appContext.registerReceiver(br, filter);
    }

    /**
     * Produces the CREATE TABLE column list for ColumnDefinition, for example "APP_VRS_CODE
     * TEXT,DC_VRS_CODE TEXT,...,ANDROID_SDK INTEGER,...", in enum declaration order.
     */
    public static String describeColumns() {
        return columnsDefinition(ColumnDefinition.values());
    }

    /**
     * Removes one leading "--" or else one leading "-". For example "--verbose" becomes "verbose",
     * "-v" becomes "v", "---x" becomes "-x" and "-" becomes "". A null input is returned as null.
     */
    public static String stripDashes(String param) {

        if (param == null)
            return null;

        if (param.startsWith("--"))
            return param.substring(2, param.length());

        if (param.startsWith("-"))
            return param.substring(1, param.length());

        return param;
    }

    /**
     * Only the listed codes are mapped. TD_SCDMA, IWLAN, GSM and any other unlisted code fall
     * through to the default and give RadioTechnology.UNKNOWN.
     */
    public static RadioTechnology mapRadioTechnology(int radioTech) {

        switch (radioTech) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return RadioTechnology.GSM;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return RadioTechnology.WCDMA;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return RadioTechnology.CDMA;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return RadioTechnology.EVDO;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return RadioTechnology.LTE;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return RadioTechnology.UNKNOWN;
        }
    }

    /**
     * Returns true for every HTTP method except GET and HEAD.
     */
    public static boolean isMutatingMethod(final String httpMethodVerb) {
        // The comparison is exact and case-sensitive, so "get" counts as mutating. A null verb
        // throws NullPointerException.
        return !httpMethodVerb.equals("GET") && !httpMethodVerb.equals("HEAD");
    }

    public static void logDebug(String logType, String debugMessage) {

        if (logType != null && debugMessage != null) {
            // Output is disabled; only the tag is built.
            String tag = "Meteor." + logType;
        }
    }

    /**
     * Before API 17 the millisecond clock is scaled up, so 1500 ms becomes 1,500,000,000 ns and
     * the result only has millisecond resolution.
     */
    public static long elapsedRealtimeNanos() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return SystemClock.elapsedRealtimeNanos();
        else
            return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(),
                    TimeUnit.MILLISECONDS);
    }

    /**
     * Unlisted codes are returned as their decimal text, so a code such as 99 becomes "99" rather
     * than "unknown".
     */
    public static String networkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";

            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";

            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";

            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";

            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";

            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO 0";

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO A";

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO B";

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";

            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD SCDMA";

            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";

            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";

            default:
                return "" + networkType;
        }
    }

    /** Map a TelephonyManager network type to its network group
     */
    public static NetworkGroup mapNetworkTypeToGroup(int networkType) {
        // EDGE is kept apart from the other 2G types as TWO_G_P. IWLAN, TD_SCDMA, GSM and unlisted
        // codes give NetworkGroup.UNKNOWN.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_LTE:
            return NetworkGroup.FOUR_G;

        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            return NetworkGroup.THREE_G_P;

        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return NetworkGroup.THREE_G;

        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return NetworkGroup.TWO_G;

        case TelephonyManager.NETWORK_TYPE_EDGE:
            return NetworkGroup.TWO_G_P;

        case TelephonyManager.NETWORK_TYPE_IWLAN:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
        case TelephonyManager.NETWORK_TYPE_GSM:
        default:
            return NetworkGroup.UNKNOWN;
        }
    }

    public static boolean isRtlLayout(Context context) {
        // The answer comes from a boolean resource, so it follows whichever resource qualifier set
        // the app defines, not the current layout direction of a view.
        return context.getResources().getBoolean(R.bool.is_rtl_layout);
    }

    @SuppressLint("NewApi")
    public static void setPaddingCompat(View view, int start, int top, int end, int bottom) {
        // On older releases start and end are applied as left and right, so the padding does not
        // mirror in right-to-left layouts there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            view.setPaddingRelative(start, top, end, bottom);
        else
            view.setPadding(start, top, end, bottom);
    }

    /**
     * Builds a debug string such as " JobParameters [ \nId: 7 Bundle extras: [ {k:v} ", appending
     * describeBundle of the transient extras after the job id.
     */
    public static String describeJobParameters(JobParameters params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" JobParameters [ ");
            sb.append("\n");
            sb.append("Id: ");
            sb.append(params.getJobId());
            sb.append(CommonHelpers.describeBundle(params.getTransientExtras()));
            return sb.toString();
        } else {
            return "null JobParameters ";
        }
    }

    public static void logMessage(String logType, String logMessage) {

        if (logMessage != null) {
            // Output is disabled; only the tag is built.
            String tag = "Meteor." + logType;
        }
    }

    public static void logException(Exception e) {

        // The message is read but not printed; the only output is the stack trace, which is
        // printed for any non-null exception.
        if (e != null) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            e.printStackTrace();
        }
    }

    public static List<String> buildAddColumnStatements(int newVersion, int oldVersion,
                                                 String tableName) {

        // Uses ColumnDefinition as the column set, so only those columns whose versions fall in
        // the window are returned.
        return buildAddColumnStatements(newVersion, oldVersion, tableName, ColumnDefinition.values());
    }

    public static Bundle actionToBundle(RoutineServiceParams action) {

        // Capacity 5 matches the at most five keys written here. The action name is always stored,
        // even when null, and the other keys only when present. These keys are the ones
        // handleRoutineCommand reads back.
        Bundle actionBundle = new Bundle(5);
        actionBundle.putString("extras_action_name", action.action);
        if (action.routine != null) {
            actionBundle.putSerializable("extras_routine", action.routine);
        }
        if (action.event != null) {
            actionBundle.putSerializable("extras_event", action.event);
        }
        if (action.routineList != null) {
            actionBundle.putStringArrayList("extras_routine_name",
                    new ArrayList<>(action.routineList));
        }
        // The value -10 is treated as "no SDK method" and the key is omitted. handleRoutineCommand
        // then reads it with getInt and gets 0.
        if (action.sdkMethod != -10) {
            actionBundle.putInt("extras_sdk_method", action.sdkMethod);
        }
        return actionBundle;
    }

    public static String sqlTypeFor(Class<?> type) {

        // Matching uses exact Class equality, so primitive classes such as int.class and any type
        // not listed (for example Short) fall through to TEXT.
        if (type.equals(String.class)) {
            return SqlType.TEXT.name();
        } else if (type.equals(Integer.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Time.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Long.class)) {
            return SqlType.INTEGER.name();
        } else if (type.equals(Double.class)) {
            return SqlType.REAL.name();
        } else if (type.equals(Float.class)) {
            return SqlType.REAL.name();
        } else if (type.equals(Boolean.class)) {
            return SqlType.NUMERIC.name();
        } else
            return SqlType.TEXT.name();
    }

    public static String describeBundle(Bundle bundle) {
        if (bundle != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" Bundle extras: [");
            // The key set is copied into an array before the loop. Each value is appended through
            // its string form, so null values appear as "null".
            String keys[] = bundle.keySet().toArray(new String[bundle.keySet().size()]);
            for (String key : keys) {
                sb.append(" {");
                sb.append(key);
                sb.append(':');
                sb.append(bundle.get(key));
                sb.append("} ");
            }
            return sb.toString();
        } else
            return "null PersistableBundle ";
    }

    public static ContentValues putDefaultColumns(ContentValues contentValues) {

        // Writes one value per ColumnDefinition constant into the given ContentValues and returns
        // the same instance. Null results from getColumnVersion are stored as "" by putValue.
        for (ColumnDefinition field : ColumnDefinition.values()) {
            CommonHelpers.putValue(contentValues, field.name(), getColumnVersion(field));
        }
        return contentValues;
    }

    public static void logError(String logType, Exception e) {

        // As in logException, the tag and message are built but discarded; only the stack trace is
        // printed.
        if (e != null) {
            if (e.getMessage() != null) {
                String tag = "Meteor." + logType;
                e.getMessage();
            }
            e.printStackTrace();
        }
    }

    public static String describeIntent(Intent intent) {
        // Produces " Intent [{action: X}, { Bundle extras: [...]}]", with the extras formatted by
        // describeBundle and "null" for a missing action.
        if (intent != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" Intent ");
            sb.append("[{");
            sb.append("action: ");
            sb.append(intent.getAction());
            sb.append("}, ");
            sb.append('{');
            sb.append(describeBundle(intent.getExtras()));
            sb.append("}]");
            return sb.toString();
        } else
            return "null Intent ";
    }

    /**
     * Times under a minute are shown as minutes. Times older than a week are shown as a date and
     * time. Requires Application.instance to be set.
     */
    public static String relativeTimeString(long whenMillis) {
        return DateUtils.getRelativeDateTimeString(
                Application.instance,
                whenMillis,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString();
    }

    public static String urlWithQuery(HttpUrl url) {
        String rest = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            rest += '?' + query;
        }
        return rest;
    }

    public static final ThreadFactory namedThreadFactory(String name) {
        // Each factory owns its own counter starting at 1, so threads from
        // namedThreadFactory("io") are named "io1", "io2" and so on. Names from separate factories
        // can repeat.
        AtomicLong count = new AtomicLong(1);
        return runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName(name + count.getAndIncrement());
            return thread;
        };
    }

    /**
     * Helper to convert an enum subclass that implemented FieldKey, to a String containing
     * the column definitions used to create an associated Database table
     *
     * @param columns  - the FieldKey implementing fields array
     * @return - a String containing the comma separated column definitions
     */
    public static String columnsDefinition(FieldKey[] columns) {

        StringBuilder builder = new StringBuilder();
        for (FieldKey field : columns) {
            builder.append(field.getName()).append(" ")
                    .append(sqlTypeFor(field.getType())).append(",");
        }
        // Drops the trailing comma left by the loop. This requires at least one column: with an
        // empty array the builder is empty and deleteCharAt(-1) throws.
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    public static final void registerShutdownHook(String tag, ExecutorService executorService) {
        // On JVM shutdown the hook stops new tasks and waits up to 2 seconds. If tasks are still
        // running, or the wait is interrupted, it calls shutdownNow to interrupt them.
        long timeout = 2;
        final TimeUnit timeoutUnits = TimeUnit.SECONDS;
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    try {
                        executorService.shutdown();
                        if (!executorService.awaitTermination(timeout, timeoutUnits)) {
                            executorService.shutdownNow();
                        }
                    } catch (InterruptedException e) {
                        executorService.shutdownNow();
                    }
                }, "Crashlytics Shutdown Hook for " + tag));
    }

    public static Object getColumnVersion(FieldKey field) {

        // The cast requires a ColumnDefinition constant; any other FieldKey implementation throws
        // ClassCastException. Constants not handled in the switch return null.
        ColumnDefinition columnDefinition = (ColumnDefinition) field;
        switch (columnDefinition) {
            case APP_VRS_CODE:
                return Utils.getVersionCode(RaltaTiaSdk.appContext);
            case DC_VRS_CODE:
                return "72.0.2";
            case DB_VRS_CODE:
                return 3044000;
            case ANDROID_VRS:
                return Build.VERSION.RELEASE;
            case ANDROID_SDK:
                return Build.VERSION.SDK_INT;
            case CLIENT_VRS_CODE:
                return Utils.getVersionCode(RaltaTiaSdk.appContext);
            case COHORT_ID:
                return ConfigManager.getInstance().remoteConfig.config.getStringOr(
                        "cohort_id", "");
            case REPORT_CONFIG_REVISION: {
                JSONObject json = ConfigManager.getInstance().remoteConfig.config.json;
                // Keeps -999 when the key is missing or not an int, or when reading the JSON fails
                // in any other way, since every exception is swallowed.
                int revision = -999;
                try {
                    revision = json.getInt("metaId");
                } catch (Exception e) { }
                return revision;
            }
            case REPORT_CONFIG_ID: {
                JSONObject json = ConfigManager.getInstance().remoteConfig.config.json;
                int configId = -999;
                try {
                    configId = json.getInt("config_id");
                } catch (Exception e) { }
                return configId;
            }
            case CONFIG_HASH:
                return ConfigManager.getInstance().remoteConfig.config.getStringOr(
                        "config_hash", "");
            default:
                break;
        }
        return null;
    }

    /**
     * Helper to convert an enum subclass that implemented FieldKey, to a list of
     * String containing DDL Sql statements, to alter an associated database table by adding
     * new columns/fields
     *
     * @param newVersion - the new version (code) , so that we do not need to add newer upcoming fields
     * @param oldVersion - the old version (code) , so that we do not need to add old obsolete fields
     * @param tableName  - the name of the table to be altered
     * @param columns  - the FieldKey implementing fields array
     * @return a list of String containing DDL Sql statements, to alter an associated table
     */
    public static List<String> buildAddColumnStatements(int newVersion, int oldVersion,
                                                         String tableName,
                                                         FieldKey[] columns) {
        List<String> list = new ArrayList<>();

        for (FieldKey field : columns) {
            // Keeps only columns with oldVersion < version <= newVersion. With old 3030000 and new
            // 3039000 this gives REPORT_CONFIG_REVISION and REPORT_CONFIG_ID (3031000) and
            // CONFIG_HASH (3039000). COHORT_ID (3030000) is skipped because it already existed.
            if (field.getVersion() > newVersion || field.getVersion() <= oldVersion) {
                continue;
            }

            list.add(
                    "alter table " + tableName + " add column " + field.getName() +
                            " " + sqlTypeFor(field.getType())
            );

        }
        return list;
    }

    /**
     * True if c may be part of a Java identifier.
     */
    public static boolean isIdentifierChar(char c) {
        return Character.isJavaIdentifierPart(c);
    }

    public static void handleRoutineCommand(Bundle extras,
                                      RoutineSchedulerApi routineManagerInterface) {

        // A new scheduler is built for each command, with the shared MeasurementExecutor and the
        // given scheduler interface. Nothing is kept between calls.
        AsyncRoutineScheduler scheduler =
                new AsyncRoutineScheduler(MeasurementExecutor.getInstance(),
                        routineManagerInterface);
        String actionName = extras.getString("extras_action_name");

        // Null or empty action names are ignored. The extras Bundle itself must be non-null, since
        // getString is called on it first.
        if (TextUtils.isEmpty(actionName)) {
            // Without an action name the command is discarded.
        } else {
            switch (actionName) {

                case "ACTION_ADD_ROUTINE": {
                    Routine routine = (Routine) extras.getSerializable("extras_routine");
                    scheduler.registerRoutine(routine);
                    break;
                }

                case "ACTION_DELETE_ROUTINE":
                    ArrayList<String> deleteRList = extras.getStringArrayList("extras_routine_name");
                    scheduler.removeRoutines(deleteRList);

                    break;

                case "ACTION_INIT_SDK":
                    // If the Bundle lacks the key, getInt returns 0. This is what happens when
                    // actionToBundle dropped the -10 sentinel.
                    int method = extras.getInt("extras_sdk_method");
                    scheduler.handleSdkMethod(method);
                    break;

                case "ACTION_CANCEL_ALL_JOBS":
                    scheduler.cancelAllJobs();
                    break;

                case "ACTION_CANCEL_ALL_ALARMS":
                    scheduler.stopReceivers();
                    break;

                case "ACTION_DELETE_ALL":
                    scheduler.stopAll();
                    break;

                case "ACTION_REFRESH_SDK_AFTER_UPDATE": {
                    // The order is: clear cached device info, run the UI update routine on the
                    // task runner, refresh the base routines, and only then re-apply the stored
                    // run speed.
                    AppPrefs.DeviceInfoHolder.instance.reset();
                    scheduler.taskRunner.execute(
                            new NamedRoutineTask(
                                    scheduler, RaltaTiaSdk.appContext, "ui_update_routine"
                            ));

                    scheduler.handleEvent(ScheduleEvent.REFRESH_BASE_ROUTINES, null);
                    final boolean enable
                            = AppPrefs.DeviceInfoHolder.instance.getPreferences().getBoolean(
                            "pref_data_collection_enabled", false);

                    // The stored run speed is re-applied only when data collection is enabled in
                    // preferences. A missing "runSpeed" passes -1 to handleSdkMethod.
                    if (enable)
                        scheduler.handleSdkMethod(
                                AppPrefs.DeviceInfoHolder.instance.getPreferences().getInt("runSpeed", -1));
                }
                    break;

                case "ACTION_NEW_EVENT":

                    ArrayList<String> routineNames =
                            extras.getStringArrayList("extras_routine_name");
                    ScheduleEvent event = (ScheduleEvent) extras.getSerializable("extras_event");

                    // A missing event and DEVICE_BOOT are both treated as REFRESH_BASE_ROUTINES,
                    // so a boot is handled as a refresh of the base routines.
                    if (event == null)
                        event = ScheduleEvent.REFRESH_BASE_ROUTINES;
                    else if (event == ScheduleEvent.DEVICE_BOOT)
                        event = ScheduleEvent.REFRESH_BASE_ROUTINES;

                    // The event is delivered once for each routine name. The routine-name list
                    // must be present, because a null list throws when iterated.
                    for (String rName : routineNames) {
                        scheduler.handleEvent(event, rName);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public static ContentValues putValue(ContentValues contentValues, String key, Object value) {

        // Null becomes the empty string. Known boxed types keep their typed put, and any other
        // object is stored as its toString text, for example a java.sql.Time as "HH:mm:ss". The
        // same instance is returned for chaining.
        if (value == null)
            contentValues.put(key, "");

        else if (value instanceof Double)
            contentValues.put(key, (Double) value);

        else if (value instanceof String)
            contentValues.put(key, (String) value);

        else if (value instanceof Float)
            contentValues.put(key, (Float) value);

        else if (value instanceof Boolean)
            contentValues.put(key, (Boolean) value);

        else if (value instanceof Integer)
            contentValues.put(key, (Integer) value);

        else if (value instanceof Long)
            contentValues.put(key, (Long) value);

        else
            contentValues.put(key, value + "");

        return contentValues;
    }

    public static void trimTable(DatabaseProvider provider, String tableName, long numWanted) {

        // With no provider there is nothing to trim, so the call returns at once.
        if (provider == null) {
            return;
        }

        final String sql = "select count(*) from " + tableName;
        // If the count query fails, count stays 0 and the method returns without deleting
        // anything.
        long count = 0L;
        try (SQLiteStatement statement = provider.getDatabase().compileStatement(sql)) {
            count = statement.simpleQueryForLong();
        } catch (Exception e) { }

        if (count <= numWanted) {
            return;
        }

        // The table is cut to half of numWanted by deleting rows whose _id is below that of the
        // row at offset count - keepCount. For example, with count 1000 and numWanted 800,
        // keepCount is 400. The row at offset 600 (the 601st by _id) becomes the cutoff, 600 rows
        // are deleted and the newest 400 remain.
        long keepCount = numWanted / 2;
        String deleteSql = "delete from " + tableName +
                " where _id < " + "(select _id from " + tableName +
                " order by _id asc limit " + (count - keepCount) + ", 1)";
        execSqlQuietly(provider.getDatabase(), deleteSql);

        // VACUUM rebuilds the database file so the space freed by the delete is released. Failures
        // of both statements are swallowed by execSqlQuietly.
        execSqlQuietly(provider.getDatabase(), "vacuum;");


    }

    public static NetworkGeneration mapNetworkTypeToGeneration(int networkType) {
        // HSPAP alone maps to THREE_POINT5_G, and EDGE joins the other 2G types here, unlike in
        // mapNetworkTypeToGroup. TD_SCDMA, GSM and unlisted codes give UNKNOWN.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkGeneration.FOUR_G;

            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkGeneration.THREE_G;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkGeneration.THREE_POINT5_G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkGeneration.THREE_G;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkGeneration.TWO_G;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkGeneration.TWO_G;

            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkGeneration.IWLAN;

            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_GSM:
            default:
                return NetworkGeneration.UNKNOWN;
        }
    }

    public static void execSqlQuietly(SQLiteDatabase database, String sql) {
        // Any exception from execSQL is swallowed, so callers cannot tell whether the statement
        // ran.
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }


    /**
     *
     * @param httpStatusCode - the HTTP status code to classify
     * @return 0 for (http)Success (i.e. httpStatusCode in range [200-299]) or
     * (400-499),
     * and 1 for failure, i.e. 3xx, >= 500 or below 200
     */
    public static int classifyHttpStatus(int httpStatusCode) {
        // Worked cases: 204 gives 0, 301 gives 1, 404 gives 0, 503 gives 1, and 100 gives 1
        // because it falls below every range and reaches the final return.
        if (httpStatusCode >= HttpURLConnection.HTTP_OK
                && httpStatusCode <= 299)
            return 0; //Success, HTTP_200 - 299

        if (httpStatusCode >= 300
                && httpStatusCode <= 399)
            return 1; //failure , HTTP_300 - 399

        if (httpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST //400
                && httpStatusCode <= 499)
            return 0;//Success, HTTP_400 - 499

        return 1; //3xx, >=500
    }

    /**
     * Default report columns. Each constant's name is its column name, its class drives
     * sqlTypeFor, and its version number is compared against old and new versions by
     * buildAddColumnStatements to decide when the column is added.
     */
    public enum ColumnDefinition implements FieldKey {

        APP_VRS_CODE(3000000, String.class),
        DC_VRS_CODE(3000000, String.class),
        DB_VRS_CODE(3003000,String.class),
        ANDROID_VRS(3000000, String.class),
        ANDROID_SDK(3000000, Integer.class),
        CLIENT_VRS_CODE(3029000, Integer.class),
        COHORT_ID(3030000, String.class),
        REPORT_CONFIG_REVISION(3031000, Integer.class),
        REPORT_CONFIG_ID(3031000, Integer.class),
        CONFIG_HASH(3039000, String.class),;

        public final Class columnType;
        public final int columnVersion;

        ColumnDefinition(int version, Class columnType) {
            this.columnType = columnType;
            this.columnVersion = version;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return columnType;
        }

        @Override
        public int getVersion() {
            return columnVersion;
        }
    }
}
