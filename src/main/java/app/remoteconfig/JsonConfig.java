package app.remoteconfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSONObject. The getters return a default instead of throwing on a missing or mistyped
 * key.
 */
public class JsonConfig {
    public JSONObject json;

    public JsonConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * Catches every exception, so a null json also yields the given default.
     */
    public boolean getBoolean(String key, boolean value) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return value;
        }
    }

    public String getStringOrEmpty(String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * Returns a new empty object on a missing key, so chained lookups need no null check.
     */
    public JSONObject getObject(String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Returns a new empty array on a missing key, so loops over it simply run zero times.
     */
    public JSONArray getArray(String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public String getStringOr(String key, String value) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return value;
        }
    }
}
