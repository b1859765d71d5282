package app.model.repository;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.cache.AppChoiceCache;
import app.data.performance.PerformanceLevel;
import app.map.model.rating.RatingCalculator;
import app.model.AppInfo;
import app.model.SpeedTestResult;
import app.monitor.StreamUtils;
import app.util.AppUtils;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The app catalogue and the general rating thresholds, read once from res/raw/app_catalogue.json,
 * and the user's chosen apps kept by AppChoiceCache.
 */
public class AppRepository {

    public static RatingCalculator ratingCalculator;
    public static List<AppInfo> apps;

    public static synchronized void init(Context context) {
        if (apps != null) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(R.raw.app_catalogue)) {
            JSONObject catalogue = new JSONObject(StreamUtils.readFully(in));
            JSONObject profilesJson = catalogue.getJSONObject("profiles");
            Map<String, RatingCalculator> profiles = new HashMap<>();
            for (Iterator<String> keys = profilesJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                profiles.put(key, new RatingCalculator(profilesJson.getJSONObject(key)));
            }
            List<AppInfo> list = new ArrayList<>();
            JSONArray array = catalogue.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                list.add(new AppInfo(array.getJSONObject(i), profiles));
            }
            ratingCalculator = profiles.get("general");
            apps = list;
        } catch (IOException | JSONException e) {
            // The catalogue ships with the app, so it can only fail if the resource is broken.
            throw new IllegalStateException(e);
        }
    }

    public static List<AppEntry> getAllApps(Context context) {
        init(context);
        List<AppEntry> entries = new ArrayList<>();
        for (AppInfo app : apps) {
            entries.add(new AppEntry(app, -1));
        }
        return entries;
    }

    /**
     * The chosen apps in the user's order; position is the index in this list.
     */
    public static List<AppEntry> getAppPerformances(Context context) {
        init(context);
        AppChoiceCache.ensureInitialized();
        List<AppEntry> entries = new ArrayList<>();
        for (String name : AppChoiceCache.instance.choices) {
            for (AppInfo app : apps) {
                if (app.name.equals(name)) {
                    AppEntry entry = new AppEntry(app, entries.size());
                    entry.isDefault = Arrays.asList(AppChoiceCache.DEFAULT_APPS).contains(name);
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * Catalogue apps that have a launcher entry on this device.
     */
    public static List<AppEntry> getInstalledApps(Context context) {
        init(context);
        List<String> packages = AppUtils.getLauncherPackageNames();
        List<AppEntry> entries = new ArrayList<>();
        for (AppInfo app : apps) {
            if (packages.contains(app.packageName)) {
                entries.add(new AppEntry(app, -1));
            }
        }
        return entries;
    }

    /**
     * Overall level of a result against the general thresholds, e.g. for its map marker.
     */
    public static PerformanceLevel find(Context context, SpeedTestResult result) {
        init(context);
        return AppInfo.performanceFor(ratingCalculator, result);
    }
}
