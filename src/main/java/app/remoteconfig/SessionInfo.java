package app.remoteconfig;

import org.json.JSONObject;

/**
 * One video test of the remote config's video section. type is the test's weight in percent for
 * the weighted pick; a duration of -1 means the section's test_length. url is the media URL, or
 * for the tests that first load an info page the video id that goes into the page's URL;
 * resource_id names the video; info_url, when set, is the info page's URL pattern in place of the test's own
 * host. The timeouts are in ms, 0 turning one off.
 */
public class SessionInfo {
    public final String name;
    public final String label;
    public final int type;
    public final long duration;
    public final String url;
    public final String resourceId;
    public final String infoUrl;
    public final long globalTimeout;
    public final long initialisationTimeout;
    public final long bufferingTimeout;
    public final long seekingTimeout;

    public SessionInfo(JSONObject json) {
        name = json.optString("name");
        label = json.optString("label");
        type = json.optInt("type");
        duration = json.optLong("duration", -1L);
        url = json.optString("url");
        resourceId = json.optString("resource_id");
        infoUrl = json.optString("info_url");
        globalTimeout = json.optLong("global_timeout", 60000L);
        initialisationTimeout = json.optLong("initialisation_timeout", 15000L);
        bufferingTimeout = json.optLong("buffering_timeout", 15000L);
        seekingTimeout = json.optLong("seeking_timeout", 15000L);
    }
}
