package app.player.video;

import app.remoteconfig.SessionInfo;

/**
 * A player test that runs for testLength milliseconds of playback, with the video test it plays
 * (sessionInfo), the buffer settings it plays with (min buffer, max buffer, buffer for playback,
 * buffer after rebuffer, in ms) and the tracker that receives its result.
 */
public abstract class DurationTask {
    public long testLength;
    public VideoMetricsTracker tracker;
    public SessionInfo sessionInfo;
    public int[] bufferSettings;
    public String url;
    public String currentSpeed;

    /**
     * Told the playback position (ms) while the test runs.
     */
    public interface DurationListener {
        void onTick(long ms);
    }
}
