/*
 * Copies each progress update's url and current speed into the shared DurationTask; average speed
 * and finish events are dropped.
 */
package app.player.video;

import app.monitor.ProgressListener;

public class ProgressListenerAdapter implements ProgressListener {

    public final DurationTask session;

    public ProgressListenerAdapter(DurationTask session) {
        this.session = session;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(String url, String currentSpeed, String averageSpeed) {
        session.url = url;
        session.currentSpeed = currentSpeed;
    }
}
