package app.ipc;

import app.speedtest.result.TestState;

/**
 * Receives each speed test result the publisher builds, together with its test phase.
 */
public interface ServiceMarker {
    void onSpeedTestResult(SpeedTestResult result, TestState state);
}
