package app.remoteconfig;

import org.json.JSONObject;

/**
 * A SessionInfo built from an empty object, returned when no video test can be picked.
 */
public class FallbackSpeedTest extends SessionInfo {

    public FallbackSpeedTest() {
        super(new JSONObject());
    }
}
