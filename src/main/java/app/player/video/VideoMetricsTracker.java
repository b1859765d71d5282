/*
 * Links a video test task to a DurationTask session. start points the session back at this
 * tracker, copies the task's config and fixes the four buffer settings, taking them from remote
 * config when the task does not supply exactly four. The measurement record is created once and
 * returned by getResult. Player events are forwarded as PlayerState values to setState, and
 * completion reaches registered CompletionListeners through notifyListeners. setCurrentTime writes
 * to a process-wide enum constant rather than to this instance.
 */
package app.player.video;

import app.measurement.MeasurementInstruction;
import app.measurement.VideoTestTask;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.TaskSchedule;
import app.speedtest.result.CompletionListener;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class VideoMetricsTracker implements CollectorMarker, MetricsTracker, TaskSchedule {
    public final VideoMeasurementResult measurement;
    public final DurationTask session;
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot and additions during delivery do not
     * disturb the loop.
     */
    public final List<CompletionListener> listeners = new CopyOnWriteArrayList();

    public VideoMetricsTracker(DurationTask session) {
        super();
        // list instance that is created and not kept
        new CopyOnWriteArrayList<>();
        this.session = session;
        this.measurement = new VideoMeasurementResult();
    }

    public void notifyListeners() {
        synchronized (this.listeners) {
            // Listeners run on the caller's thread while the list's monitor is held, so a slow
            // listener delays addListener calls on other threads.
            for (CompletionListener l : this.listeners) {
                l.onComplete();
            }
        }
    }

    @Override
    public DataRecord getResult() {
        return this.measurement;
    }

    @Override
    public MeasurementType getType() {
        return null;
    }

    public void setState(VideoMetricsTracker.PlayerState state) {
    }

    public void interrupted() {
        this.setState(VideoMetricsTracker.PlayerState.INTENTIONAL_INTERRUPTED);
    }

    public void playerReady() {
        this.setState(VideoMetricsTracker.PlayerState.PLAYER_READY);
    }

    public void error() {
        this.setState(VideoMetricsTracker.PlayerState.ERROR);
    }

    public void startBuffering() {
        this.setState(VideoMetricsTracker.PlayerState.START_BUFFERING);
    }

    public void started() {
        this.setState(VideoMetricsTracker.PlayerState.STARTED);
    }

    public void stopBuffering() {
        this.setState(VideoMetricsTracker.PlayerState.STOP_BUFFERING);
    }

    public void setCurrentTime(long value) {
        // CURRENT_TIME is a single static constant, so every tracker instance writes to the same
        // target.
        VideoMetricsTracker.PlaybackTimer.CURRENT_TIME.set(value);
    }

    public void addListener(CompletionListener listener) {
        synchronized (this.listeners) {
            // Null listeners and ones already present (by equals) are skipped; holding the monitor
            // makes the check and the add atomic against other addListener calls.
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        // instruction must be a VideoTestTask, or the cast below throws ClassCastException.
        this.session.tracker = this;
        VideoTestTask task = (VideoTestTask) instruction;
        task.finish();
        this.session.sessionInfo = task.config;
        int[] datapoints = task.dataPoints;
        // An array of any other length, e.g. empty or five entries, is replaced entirely. The
        // slots are min buffer, max buffer, buffer for playback and buffer after rebuffer.
        if (datapoints == null || datapoints.length != 4) {
            datapoints = new int[4];
            ConfigManager config = ConfigManager.getInstance();
            RemoteConfigStore rc = config.remoteConfig;
            JSONObject minBufferJson = rc.videoConfig.json;
            int minBuffer = 15000;
            // Each key is read on its own, so a config holding only min_buffer_ms of 20000 gives
            // [20000, 30000, 2500, 5000]. A missing key, a wrong type or a null json object keeps
            // that slot's default.
            try {
                minBuffer = minBufferJson.getInt("min_buffer_ms");
            } catch (Exception e) {
            }
            datapoints[0] = minBuffer;
            JSONObject maxBufferJson = rc.videoConfig.json;
            int maxBuffer = 30000;
            try {
                maxBuffer = maxBufferJson.getInt("max_buffer_ms");
            } catch (Exception e) {
            }
            datapoints[1] = maxBuffer;
            JSONObject playbackJson = rc.videoConfig.json;
            int bufferForPlayback = 2500;
            try {
                bufferForPlayback = playbackJson.getInt("buffer_for_playback_ms");
            } catch (Exception e) {
            }
            datapoints[2] = bufferForPlayback;
            JSONObject rebufferJson = rc.videoConfig.json;
            int bufferAfterRebuffer = 5000;
            try {
                bufferAfterRebuffer = rebufferJson.getInt("buffer_for_playback_after_rebuffer_ms");
            } catch (Exception e) {
            }
            datapoints[3] = bufferAfterRebuffer;
        }
        this.session.bufferSettings = datapoints;
    }

    @Override
    public int getInterval() {
        return 2500;
    }

    public static enum PlaybackTimer {
        CURRENT_TIME(-1L);

        private PlaybackTimer(long startTime) {
        }

        public final void set(long time) {
        }
    }

    /**
     * Of these states, the tracker's own methods pass only INTENTIONAL_INTERRUPTED, PLAYER_READY,
     * ERROR, START_BUFFERING, STARTED and STOP_BUFFERING.
     */
    public static enum PlayerState {
        GETTING_INFORMATION,
        PLAYER_PREPARING,
        PLAYER_READY,
        FINISHED,
        STARTED,
        PAUSED,
        STOPPED,
        START_BUFFERING,
        STOP_BUFFERING,
        SEEK_START,
        SEEK_END,
        ERROR,
        CANCELLED,
        INTENTIONAL_INTERRUPTED,
        UNKNOWN,
        CUSTOM;

        private PlayerState() {
        }
    }
}
