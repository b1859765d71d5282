/*
 * Attaches a session config and data points to a copied or newly named instruction; the copy
 * constructor leaves both fields null.
 */
package app.measurement;

import app.measurement.api.Measurement;
import app.remoteconfig.SessionInfo;

public class VideoTestTask extends MeasurementInstruction {


    public SessionInfo getConfig() {
        return config;
    }

    public SessionInfo config;
    public int[] dataPoints;


    public VideoTestTask(MeasurementInstruction original) {
        super(original);


    }


    /**
     * config must be non-null, because its name becomes the instruction's name.
     */
    public VideoTestTask(Measurement measurement, String paramsString, boolean enabled, SessionInfo config) {
        super(
                config.name,
                measurement,
                enabled
        );
        this.config = config;
        this.dataPoints = null;

    }

    public void finish() {
    }
}
