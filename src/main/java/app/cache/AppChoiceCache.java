/*
 * Keeps an ordered list of chosen app names both in memory and in a SQLite table that has a name
 * column and an order column, where writing an existing name replaces its row. ensureInitialized
 * must run before the static database is used. It creates the singleton, opens the database,
 * renumbers legacy rows whose orders sum to zero, seeds the table on first use and loads the
 * in-memory list. The database, helper and singleton are static and shared by every caller, and
 * most reads and writes lock on the database object.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.helpers.CommonHelpers;
import app.util.LogUtil;
import app.map.support.AppPreferences;
import app.model.AppInfo;
import app.model.repository.AppEntry;
import app.model.repository.AppRepository;
import app.monitor.FieldKey;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * Stores the apps chosen by the user for the current session as well as future sessions.
 * It does this by storing each app's name in a SQLite database along with an order (or rank) to
 * store the ordered list of apps.
 * <p/>
 * Note: No checking is done to verify if the name is valid. The caller must ensure this.
 */
public class AppChoiceCache {

    /**
     * Column definitions handed to the shared schema helpers; each constant carries a value type
     * and a number that getVersion reports.
     */
    public enum CacheColumn implements FieldKey {
        KEY_NAME(String.class, 1),
        KEY_ORDER(Integer.class, 2);

        public final Class valueType;
        public final int columnId;

        CacheColumn(final Class type, final int id) {
            this.valueType = type;
            this.columnId = id;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return valueType;
        }

        /**
         * Returns the column id, so KEY_NAME reports 1 and KEY_ORDER reports 2.
         */
        @Override
        public int getVersion() {
            return columnId;
        }
    }

    public static AppChoiceCache instance;

    public List<String> choices = new ArrayList<>();
    /**
     * Shared by all instances; stays null until ensureInitialized opens it.
     */
    public static SQLiteDatabase database;
    public static CacheHelper helper;

    public static final String[] DEFAULT_APPS = {"Youtube", "Facebook", "WhatsApp"};
    /**
     * Null until ensureInitialized reads the stored preference, which defaults to true when
     * absent.
     */
    public Boolean firstUse;

    public AppChoiceCache() {
        // Only the static helper is created here; the database itself opens later, in
        // ensureInitialized.
        helper = new CacheHelper(Application.instance());
    }

    public static class CacheHelper extends SQLiteOpenHelper {
        public CacheHelper(Context context) {
            // Schema version 2; opening a database stored with another version triggers onUpgrade
            // or onDowngrade.
            super(context, "app_choice_cache", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql());
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade runs the same add-column statements as an upgrade instead of removing
            // anything.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Builds statements from the two version numbers and the column list, then executes
            // each in turn; no rows are dropped or rewritten here.
            List<String> columns = CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, "app_choice_cache", CacheColumn.values());
            for (String query : columns) {
                db.execSQL(query);
            }
        }
    }

    public static String createTableSql() {
        // The unique name constraint with ON CONFLICT REPLACE turns any insert of an existing name
        // into a replacement of that row, so each name appears at most once.
        return LogUtil.newBuilder("create table app_choice_cache (")
                .append(CommonHelpers.columnsDefinition(CacheColumn.values()))
                .append(", UNIQUE(")
                .append(CacheColumn.KEY_NAME)
                .append(") ON CONFLICT REPLACE )")
                .toString();
    }

    /**
     * Deletes table rows only; the in-memory choices list keeps its contents.
     */
    public static void clearTable() {
        try {
            synchronized (database) {
                if (database != null) {
                    database.execSQL("delete from app_choice_cache");
                }
            }
        } catch (Exception e) {
            CommonHelpers.logError("AppChoiceCache", e);
        }
    }

    /**
     * Initializes the cache and, on first use, fills it with default app choices.
     */
    public static void ensureInitialized() {
        // Double-checked locking: the outer check skips the lock once both exist, and the inner
        // checks stop two threads from each creating an instance or opening the database.
        if (instance == null || database == null) {
            synchronized (AppChoiceCache.class) {
                if (instance == null) {
                    instance = new AppChoiceCache();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                    // Runs once, right after the database opens and before any choices are read.
                    normalizeOrder();
                }
            }
        }

        // Read lazily and cached on the instance; later calls use the cached value, not the
        // preference.
        if (instance.firstUse == null) {
            instance.firstUse = AppPreferences.getInstance().getPreferences().getBoolean("app_choice_cache_first_use", true);
        }

        // On first use the table contents are replaced by seed choices.
        if (instance.firstUse) {
            clearTable();
            List<String> packageNames = new ArrayList<>();
            AppRepository.init(Application.instance());
            List<AppInfo> apps = AppRepository.apps;
            int found = 0;
            List<String> launcherPackageNames = AppUtils.getLauncherPackageNames();
            // Takes repository apps whose package is in the launcher list, in repository order,
            // and stops after three (the length of DEFAULT_APPS); the app's name is stored, not
            // its package.
            for (AppInfo appInfo : apps) {
                if (launcherPackageNames.contains(appInfo.packageName)) {
                    packageNames.add(appInfo.name);
                    found++;
                } else {
                    continue;
                }

                if (found == DEFAULT_APPS.length) {
                    break;
                }
            }

            // fill up with default apps
            if (found < DEFAULT_APPS.length) {
                // Pads from the start of DEFAULT_APPS: with one app found, Youtube and Facebook
                // are added, giving three entries. A padded name equal to a found name ends up as
                // a single row once saved.
                for (int index = 0; index < DEFAULT_APPS.length - found; index++) {
                    packageNames.add(DEFAULT_APPS[index]);
                }
            }

            instance.choices = packageNames;
            instance.saveChoices();
            // The flag is committed synchronously, so a later start skips the seeding branch.
            AppPreferences.getInstance().getPreferences().edit().putBoolean("app_choice_cache_first_use", false).commit();
            instance.firstUse = false;
        } else {
            instance.loadChoices();
        }

        // Reloads from the table in order, so the in-memory list matches what was actually stored.
        instance.loadChoices();
    }

    /**
     * Assigns sequential orders to the stored choices when all stored orders are zero.
     */
    public static void normalizeOrder() {
        // Assumes the name is the first column and the order the second in the table layout.
        List<String> results = new ArrayList<>();
        synchronized (database) {
            Cursor c = database.rawQuery("select * from app_choice_cache", null);
            try {
                if (c.moveToFirst()) {
                    int order = 0;
                    int totalOrder = 0;
                    do {
                        results.add(c.getString(0));
                        totalOrder += c.getInt(1);
                    } while (c.moveToNext());

                    // Renumbering happens only when the stored orders sum to zero, for example
                    // when all are zero; rows A, B and C then get 0, 1 and 2 in cursor order. Any
                    // nonzero sum leaves the rows untouched.
                    if (totalOrder == 0) {
                        for (String result : results) {
                            StringBuilder query = new StringBuilder("update ");
                            query.append("app_choice_cache");
                            query.append(" set ");
                            query.append(CacheColumn.KEY_ORDER.name()).append("=?");
                            query.append(" where ");
                            query.append(CacheColumn.KEY_NAME.name()).append("=?");

                            database.execSQL(query.toString(), new Object[]{String.valueOf(order), String.valueOf(result)});
                            order++;
                        }
                    }
                }
            } catch (Exception e) {
                CommonHelpers.logError("AppChoiceCache", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * @return -1 if the specified <tt>appIdentifier</tt> does not exist in the cache.
     */
    public int getOrder(String appIdentifier) {
        // Opens and loads the cache first, so the static database is available for the query.
        AppChoiceCache.ensureInitialized();
        StringBuilder query = new StringBuilder("select ");
        query.append(CacheColumn.KEY_ORDER.name());
        query.append(" from ");
        query.append("app_choice_cache");
        query.append(" where ");
        query.append(CacheColumn.KEY_NAME.name()).append("=?");
        query.append(" limit 1");
        // The identifier is bound as a parameter; String.valueOf turns a null identifier into the
        // text "null".
        Cursor c = database.rawQuery(query.toString(), new String[]{String.valueOf(appIdentifier)});
        int order = -1;
        try {
            if (c.moveToFirst()) {
                order = c.getInt(0);
            }
        } catch (Exception e) {
            CommonHelpers.logError("AppChoiceCache", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return order;
    }

    /**
     * Rebuilds the table from the non-null entries, numbered without gaps: entries a, null, b get
     * orders 0 and 1. A null array leaves the table unchanged.
     */
    public static void saveResults(AppEntry[] results) {
        if (results != null) {
            clearTable();
            int order = 0;
            for (int index = 0; index < results.length; index++) {
                if (results[index] != null) {
                    AppChoiceCache.addChoice(results[index].info.name, order);
                    order++;
                }
            }
        }
    }

    /**
     * Replaces choices with the rows by ascending order. On error the list keeps whatever was read
     * before the error.
     */
    public final void loadChoices() {
        synchronized (database) {
            choices.clear();
            Cursor c = null;
            try {
                // Rows come back sorted by the order column ascending, and the name is read from
                // the first column.
                c = database.rawQuery("select * from app_choice_cache order by " + CacheColumn.KEY_ORDER.name(), null);
                if (c.moveToFirst()) {
                    do {
                        choices.add(c.getString(0));
                    } while (c.moveToNext());
                }
            } catch (SQLiteCantOpenDatabaseException e) {
                CommonHelpers.logError("AppChoiceCache", e);
            } catch (Exception e) {
                CommonHelpers.logError("AppChoiceCache", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public final void saveChoices() {
        int order = 0;
        // Orders follow list position starting at 0; names already stored get their new order, and
        // stored names missing from the list keep their rows.
        for (String choice : choices) {
            ContentValues values = new ContentValues();
            values.put(CacheColumn.KEY_NAME.name(), choice);
            values.put(CacheColumn.KEY_ORDER.name(), order++);
            synchronized (database) {
                if (database != null) {
                    database.insertWithOnConflict("app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    /**
     * Writes or replaces one row with the given order, then appends the name to the in-memory
     * list.
     */
    public static void addChoice(String choice, int order) {
        AppChoiceCache.ensureInitialized();
        // add/update to persistent cache
        ContentValues values = new ContentValues();
        values.put(CacheColumn.KEY_NAME.name(), choice);
        values.put(CacheColumn.KEY_ORDER.name(), order);
        synchronized (database) {
            // This second call reloads the in-memory list from the table before the insert, so the
            // append below puts the new name after the stored ones.
            ensureInitialized();
            database.insertWithOnConflict("app_choice_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        instance.choices.add(choice);
    }
}
