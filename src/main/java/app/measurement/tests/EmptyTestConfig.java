package app.measurement.tests;

import org.json.JSONObject;

/**
 * The test used when the udp section has none: no server, so the test sends nothing.
 */
public class EmptyTestConfig extends TestConfig {

    public EmptyTestConfig() {
        super(new JSONObject(), false, false, false);
    }
}
