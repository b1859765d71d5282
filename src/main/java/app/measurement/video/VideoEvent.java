package app.measurement.video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a video test, as it goes into the test's event list: its name, the wall-clock time
 * it happened and any extra values.
 */
public class VideoEvent {
    public final String name;
    public final long time;
    public final Extra[] extras;

    public VideoEvent(String name, long time, Extra[] extras) {
        this.name = name;
        this.time = time;
        this.extras = extras;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("time", time);
            if (extras != null) {
                for (Extra extra : extras) {
                    json.put(extra.key, extra.value);
                }
            }
        } catch (JSONException e) {
            // keys are never null and values are numbers or text
        }
        return json;
    }

    public static class Extra {
        public final String key;
        public final Object value;

        public Extra(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
