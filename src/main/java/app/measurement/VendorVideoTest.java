/*
 * Binds a video test to its vendor enum constant and the test name it gives the runner.
 */
package app.measurement;

import app.measurement.MeasurementLauncher.MeasurementType;

public class VendorVideoTest extends VideoTest {

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getVideoTestName() {
        return "VENDOR";
    }
}
