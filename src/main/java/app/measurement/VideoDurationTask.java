/*
 * Video task that stops playback after a set length. start takes the length from the session's
 * duration, or from the remote video config's "test_length" when that duration is -1, with 10000
 * ms if the key is missing. onTick stops playback, releases the player and finishes the test once
 * a tick reaches that length.
 */
package app.measurement;

import app.player.video.DurationTask;
import app.player.video.VideoRunner;
import app.remoteconfig.ConfigManager;

import org.json.JSONObject;

public class VideoDurationTask extends VideoTask implements DurationTask.DurationListener {

    public long durationMs;
    public boolean started = false;

    @Override
    public void start(final MeasurementInstruction instruction) {
        super.start(instruction);

        // While another video session is active, the parent start did nothing, so no length is set
        // either.
        if (sessionActive.get()) {
            return;
        }
        // The tracker has put the task's video test into the probe.
        final long rawDuration = probe.sessionInfo.duration;


        if (rawDuration == -1) {
            ConfigManager configManager = ConfigManager.getInstance();

            JSONObject json = configManager.remoteConfig.videoConfig.json;

            int mediaTestDuration = 10000;

            try {
                mediaTestDuration = json.getInt("test_length");
            } catch (Exception e) {
                // the default stays
            }

            this.durationMs = mediaTestDuration;
        } else {
            this.durationMs = rawDuration;
        }



        // The probe is told the length, and the stop guard is reset for this run.
        probe.testLength = durationMs;
        started = false;
    }

    @Override
    public void onTick(long ms) {
        // Ticks of 0 or less never stop the test, and the started flag lets the stop sequence run
        // only once. With a length of 10000, a tick of 9990 does nothing, 10000 stops the test and
        // 10010 is ignored.
        if (ms > 0 && ms >= durationMs) {

            if (!started) {
                started = true;
                VideoRunner probe = (VideoRunner) this.probe;
                probe.stopPlayback();
                probe.releasePlayer();
                probe.finishTest();
            }
        }

    }
}
