package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.performance.PerformanceLevel;
import app.map.model.rating.RatingCalculator;
import app.util.ResourceIdCache;

/**
 * An app of the catalogue (res/raw/app_catalogue.json) with the thresholds of its usage profile.
 */
public class AppInfo {
    /** Key stored in the app choice cache, e.g. "Youtube". */
    public String name;
    public String title;
    public String packageName;
    public String iconName;
    public RatingCalculator ratings;
    /** What users do with the app, graded in the experience survey. */
    public List<AppActivity> activities = new ArrayList<>();

    public static class AppActivity {
        public String name;
    }

    public AppInfo(JSONObject json, Map<String, RatingCalculator> profiles) throws JSONException {
        name = json.getString("name");
        title = json.getString("title");
        packageName = json.getString("package");
        iconName = json.getString("icon");
        ratings = profiles.get(json.getString("usage"));
        JSONArray array = json.getJSONArray("activities");
        for (int i = 0; i < array.length(); i++) {
            AppActivity activity = new AppActivity();
            activity.name = array.getString(i);
            activities.add(activity);
        }
    }

    public String getIconName() {
        return iconName;
    }

    public int getLogoResource(Context context) {
        return ResourceIdCache.getResourceId(iconName, Drawable.class, context);
    }

    public PerformanceLevel performanceFor(SpeedTestResult result) {
        return performanceFor(ratings, result);
    }

    /**
     * The weakest of the download, upload and ping levels.
     */
    public static PerformanceLevel performanceFor(RatingCalculator ratings, SpeedTestResult result) {
        PerformanceLevel download = ratings.downloadLevel(result);
        PerformanceLevel upload = ratings.uploadLevel(result);
        PerformanceLevel ping = ratings.pingLevel(result);
        return PerformanceLevel.values()[Math.max(download.ordinal(), Math.max(upload.ordinal(), ping.ordinal()))];
    }
}
