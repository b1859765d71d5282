/*
 * Callback receiving a speed result together with the test state reached.
 */
package app.speedtest.result;

public interface StateListener {
    void onStateChanged(SpeedResult result, TestState testState);
}
