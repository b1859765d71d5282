package app.remoteconfig;

import org.json.JSONObject;

/**
 * One video test of the remote config's video section. type is the test's weight in percent for
 * the weighted pick; a duration of -1 means the section's test_length.
 */
public class SessionInfo {
    public final String name;
    public final String label;
    public final int type;
    public final long duration;

    public SessionInfo(JSONObject json) {
        name = json.optString("name");
        label = json.optString("label");
        type = json.optInt("type");
        duration = json.optLong("duration", -1L);
    }
}
