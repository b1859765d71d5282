/*
 * Reads and writes user settings as key/value pairs in one private SharedPreferences file named
 * "preferences". That file is fetched from the application object on every call rather than held
 * in a field. getInstance hands out one lazily created shared instance, and the three enums map
 * settings to the int codes that are actually stored. Getters supply a default when a key is
 * absent, and the int-backed getters turn unknown stored codes back into a default constant.
 * Setters write through commit, so each write blocks until the value is persisted and reports its
 * result synchronously.
 */
package app.map.support;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * Class for storing User Settings in shared preferences.
 */
public class AppPreferences {
    /**
     * Created on the first getInstance call; being public, it can also be read or replaced
     * directly without going through the getter.
     */
    public static AppPreferences instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each create and publish
     * their own instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * The int value is what is stored under pref_map_filter; getMapFilter maps it back with a
     * switch rather than by ordinal.
     */
    public enum MapFilter {
        ALL(0), BEST(1), WORST(2);        // Declaring Enum constants
        public int value;

        private MapFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes stored under pref_data_collection_frequency and read back by
     * getDataCollectionFrequency.
     */
    public enum DataCollectionFrequency {
        LOW(0), NORMAL(1), HIGH(2);        // Declaring Enum constants
        public int value;

        private DataCollectionFrequency(int value) {
            this.value = value;
        }

        /**
         * Any code outside 0 to 2, such as 7, resolves to NORMAL, which matches the getter's
         * default when the key is absent.
         */
        public static DataCollectionFrequency fromValue(int value) {
            switch (value) {
                case 0:
                    return LOW;
                case 1:
                    return NORMAL;
                case 2:
                    return HIGH;
                default:
                    return NORMAL;
            }
        }
    }

    /**
     * Codes 0 to 4 are written by setSelectedTheme and mapped back by getSelectedTheme.
     */
    public enum ColorTheme {
        NORMAL(0), COLOR_BLIND_RED(1), COLOR_BLIND_BLUE(2), COLOR_BLIND_GREEN(3), COLOR_BLIND_MONOCHROME(4);
        public int value;
        private ColorTheme(int value) {
            this.value = value;
        }
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isHolidaysMode() {
        return getPreferences().getBoolean("pref_holidays_mode", true);
    }

    public boolean hasUserAgreedToCollectData() {
        return getPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false);
    }

    public boolean hasSeenAgreementActivity() {
        return getPreferences().getBoolean("pref_has_user_seen_agreement_activity", false);
    }

    public boolean isDataCollectionEnabled() {
        return getPreferences().getBoolean("pref_data_collection_enabled", false);
    }

    public void setDataCollectionEnabled(boolean v) {
        getPreferences().edit().putBoolean("pref_data_collection_enabled", v).commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until something writes false
     * under this key.
     */
    public boolean isFirstTimeLaunch() {
        return getPreferences().getBoolean("pref_is_first_time_launch", true);
    }

    public boolean isMonsterEnabled() {
        return getPreferences().getBoolean("pref_monster_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        // Skips the write when the stored value already equals the requested one. Because
        // isMonsterEnabled defaults to true, setMonsterEnabled(true) on a fresh install writes
        // nothing.
        if (isMonsterEnabled() && enabled) {
            return;
        } else if (!isMonsterEnabled() && !enabled) {
            return;
        }

        getPreferences().edit().putBoolean("pref_monster_enabled", enabled).commit();
    }

    public void setMonsterTipsEnabled(boolean enabled) {
        // Compares against the combined monster-and-tips flag, not the tips key alone. With the
        // monster disabled the combined value is false, so setMonsterTipsEnabled(false) returns
        // without writing even when the tips key itself is true.
        if (isMonsterAndTipsEnabled() && enabled) {
            return;
        } else if (!isMonsterAndTipsEnabled() && !enabled) {
            return;
        }

        getPreferences().edit().putBoolean("pref_monster_tips_enabled", enabled).commit();
    }

    public DataCollectionFrequency getDataCollectionFrequency() {
        // An absent key reads as NORMAL's code 1, and fromValue maps every other code, known or
        // not, to a constant.
        int v = getPreferences().getInt("pref_data_collection_frequency", DataCollectionFrequency.NORMAL.value);
        return DataCollectionFrequency.fromValue(v);
    }

    public MapFilter getMapFilter() {
        // An absent key and an unknown code both end up as ALL.
        int filter = getPreferences().getInt("pref_map_filter", MapFilter.ALL.value);
        MapFilter mapFilter;
        switch (filter) {
            case 0:
                mapFilter = MapFilter.ALL;
                break;
            case 1:
                mapFilter = MapFilter.BEST;
                break;
            case 2:
                mapFilter = MapFilter.WORST;
                break;
            default:
                mapFilter = MapFilter.ALL;
                break;
        }
        return mapFilter;
    }

    public ColorTheme getSelectedTheme() {
        // Any code outside 0 to 4 falls back to NORMAL, the same as an absent key.
        int filter = getPreferences().getInt("pref_selected_theme", ColorTheme.NORMAL.value);
        ColorTheme selectedTheme;
        switch (filter) {
            case 0:
                selectedTheme = ColorTheme.NORMAL;
                break;
            case 1:
                selectedTheme = ColorTheme.COLOR_BLIND_RED;
                break;
            case 2:
                selectedTheme = ColorTheme.COLOR_BLIND_BLUE;
                break;
            case 3:
                selectedTheme = ColorTheme.COLOR_BLIND_GREEN;
                break;
            case 4:
                selectedTheme = ColorTheme.COLOR_BLIND_MONOCHROME;
                break;
            default:
                selectedTheme = ColorTheme.NORMAL;
                break;
        }
        return selectedTheme;
    }

    public boolean hasSeenAllMonsterDialogs() {
        // True only when all seven dialog keys are true, for example after markPreferenceTrue has
        // been called for each. The && chain stops reading at the first dialog that has not been
        // seen.
        return getPreferences().getBoolean("pref_monster_dialog_welcome", false) &&
                getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false) &&
                getPreferences().getBoolean("pref_monster_dialog_apps", false) &&
                getPreferences().getBoolean("pref_monster_dialog_dashboard", false) &&
                getPreferences().getBoolean("pref_monster_dialog_history", false) &&
                getPreferences().getBoolean("pref_monster_dialog_app_performance", false) &&
                getPreferences().getBoolean("pref_monster_dialog_app_chooser", false);
    }

    public boolean isMonsterAndTipsEnabled() {
        // Tips count as on only while the monster itself is on; the tips key alone defaults to
        // true.
        return isMonsterEnabled() && getPreferences().getBoolean("pref_monster_tips_enabled", true);
    }

    public boolean isSwipeMenuEnabled() {
        return getPreferences().getBoolean("pref_swipe_menu", false);
    }

    public boolean isSwipeTabsEnabled() {
        return getPreferences().getBoolean("pref_swipe_tabs", false);
    }

    public void setMonsterPosition(int position) {
        // Negative positions are ignored and leave the stored position unchanged; zero is still
        // written.
        if (position < 0) {
            return;
        }

        getPreferences().edit().putInt("pref_monster_position", position).commit();
    }

    public void setMonsterDialogRated() {
        getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).commit();
    }

    public void setMeteoricExperienceOn(boolean v) {
        getPreferences().edit().putBoolean("pref_is_meteoric_experience_on", v).commit();
    }

    public void setSelectedTheme(ColorTheme selectedTheme) {
        // Stores the enum's code, not its name or ordinal. A null theme throws
        // NullPointerException on the field access.
        getPreferences().edit().putInt("pref_selected_theme", selectedTheme.value).commit();
    }

    /**
     * Writes true under whatever key the caller passes; nothing checks that it is a key this class
     * reads.
     */
    public void markPreferenceTrue(String p) {
        getPreferences().edit().putBoolean(p, true).commit();
    }

    public boolean isUpdateHackDone() {
        return getPreferences().getBoolean("pref_update_hack_done", false);
    }

    /**
     * A user who launched an older version before, which had no update step.
     */
    public boolean isUpgrade() {
        // True when an earlier launch stored pref_is_first_time_launch as false but
        // pref_update_hack_done is still unset. A fresh install gives false, because the
        // first-launch default is true.
        return !isFirstTimeLaunch() && !isUpdateHackDone();
    }

    public SharedPreferences getPreferences() {
        // Looked up on each call. getSharedPreferences returns the same object for the same name
        // within a process, so a commit made through one call is visible to the next.
        return Application.instance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
}
