/*
 * Maps a video test to its enum constant and to the name string the runner reports; all test
 * behaviour comes from VideoTest.
 */
package app.measurement;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Video test for Netflix
 */
public class NetflixVideoTest extends VideoTest {


    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getVideoTestName() {
        return "NETFLIX";
    }
}
