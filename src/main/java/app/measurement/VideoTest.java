/*
 * Sets up and starts a player-based video test. start opens a session only when none is active.
 * setUpTest ends the run at once when the URL is empty or there is no connection. Otherwise it
 * sets the runner's timeouts, starts its progress, countdown, connectivity and traffic threads,
 * and begins playback. The runner plays the video and is also the task's probe. Its sessionInfo
 * supplies the URL, resource ID and timeouts. Subclasses supply the test name and may override
 * setUpTest to find the URL first and then call this version.
 */
package app.measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.sdk.RaltaTiaSdk;
import app.measurement.video.ConnectivityChangeListener;
import app.measurement.video.CountDownRunnable;
import app.measurement.video.GlobalTimeoutRunnable;
import app.player.video.ParsedInfo;
import app.measurement.video.PlaybackStateListener;
import app.measurement.video.PlaybackStateTracker;
import app.measurement.video.TrafficStatsListener;
import app.measurement.video.VideoEvent;
import app.player.video.VideoMetricsTracker;
import app.player.video.VideoRunner;
import app.monitor.ContinuousMonitor;
import app.monitor.HttpClient;
import app.monitor.Utils;
import app.monitor.ThroughputSampler;
import app.monitor.TrafficCounter;
import app.monitor.ThroughputLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VideoTest extends VideoDurationTask {

    /**
     * The player, which is also the task's probe. It hides VideoTask's runner (the collectors'
     * scheduler) in this class only.
     */
    public final VideoRunner runner;

    /**
     * probe and runner are set to the same player object, so the task and this class share one
     * instance.
     */
    public VideoTest() {
        this.probe = this.runner = new VideoRunner();
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        // The superclass start runs first, before the session check.
        super.start(instruction);

        //Only start a session if there is not one active
        if (!sessionActive.get()) {

            //Start a new session
            sessionActive.set(true);
            // These are set before setUpTest because that call may end the run immediately.
            runner.testName = getVideoTestName();
            runner.playerType = "EXO-PLAYER-API";
            runner.testListener = this;

            // Missing session info yields an empty URL, which setUpTest records as EMPTY_URL
            // before finishing at once.
            setUpTest(new ParsedInfo(
                    this.runner.sessionInfo == null ? "" : this.runner.sessionInfo.url),
                    this.runner.sessionInfo == null ? "" : this.runner.sessionInfo.resourceId
            );

        }

    }

    /**
     * Clears the runner's finished flag on every call, so a runner reused for another run starts
     * out unfinished.
     */
    public void setUpTest(ParsedInfo parsedInfo, String resourceId) {
        AtomicBoolean finished = runner.finished;
        finished.set(false);
        // The two early exits each record an event, stop the timers and report the run finished,
        // without starting any thread.
        if (!parsedInfo.hasData()) {
            runner.addEvent("EMPTY_URL", (VideoEvent.Extra[]) null);
            runner.stopTimers();
            runner.notifyFinished();
        } else if (!new HttpClient(RaltaTiaSdk.appContext).isConnected()) {
            runner.addEvent("NO_CONNECTION", (VideoEvent.Extra[]) null);
            runner.stopTimers();
            runner.notifyFinished();
        } else {
            String url = parsedInfo.url;
            runner.resourceUrl = url;
            // uptimeMillis is monotonic, so later durations measured from it are not affected by
            // wall-clock changes.
            runner.startTime = SystemClock.uptimeMillis();
            PlaybackStateListener playerListener = runner.playerListener;
            // When a player listener is set, it must be a PlaybackStateTracker, because it is cast
            // to one to record the resource URL.
            if (playerListener != null) {
                ((PlaybackStateTracker) playerListener).playbackInfo.resource = url;
                VideoMetricsTracker.PlayerState preparingState = VideoMetricsTracker.PlayerState.PLAYER_PREPARING;
            }
            // Start the progress updater unless one is already running
            if (Utils.isThreadDead(runner.progressThread)) {
                runner.progressThread = new Thread(runner.progressUpdater);
                runner.progressThread.setPriority(Thread.MAX_PRIORITY);
                runner.progressThread.setName("PROGRESS-UPDATER-THREAD");
                runner.progressThread.start();
            }
            runner.addEvent("START_INITIALISATION", (VideoEvent.Extra[]) null);
            runner.initialisationStart = SystemClock.uptimeMillis();
            runner.initialise();
            // A new handler thread is created for each setup; the timeout runnables posted to its
            // looper run on it in posting order.
            runner.countDownThread = new HandlerThread("VideoTest-CountDown");
            runner.countDownThread.start();
            long globalTimeout = runner.sessionInfo.globalTimeout;
            // A global timeout of zero or less disables it and records no event; the other three
            // timeouts are recorded in every case.
            if (globalTimeout > 0L) {
                runner.globalTimeout = globalTimeout;
                new Handler(runner.countDownThread.getLooper()).post(new GlobalTimeoutRunnable(runner));
                // The event stores the timeout as an int, so a value above Integer.MAX_VALUE would
                // wrap.
                runner.addEvent("GLOBAL_TIMEOUT", Integer.valueOf((int) globalTimeout));
            }
            runner.initialisationTimeout = runner.sessionInfo.initialisationTimeout;
            runner.addEvent("INITIALISATION_TIMEOUT", Integer.valueOf((int) runner.initialisationTimeout));
            runner.bufferingTimeout = runner.sessionInfo.bufferingTimeout;
            runner.addEvent("BUFFERING_TIMEOUT", Integer.valueOf((int) runner.bufferingTimeout));
            runner.seekingTimeout = runner.sessionInfo.seekingTimeout;
            runner.addEvent("SEEKING_TIMEOUT", Integer.valueOf((int) runner.seekingTimeout));
            new Handler(runner.countDownThread.getLooper()).post(new CountDownRunnable(runner));
            HttpClient networkChecker = new HttpClient(RaltaTiaSdk.appContext);
            ConnectivityChangeListener connectivityListener = new ConnectivityChangeListener(runner);
            runner.connectivityMonitor = new ContinuousMonitor(networkChecker, connectivityListener);
            runner.connectivityMonitor.startThread();
            runner.trafficStatsMonitor = new ThroughputSampler(new TrafficCounter(), new TrafficStatsListener(runner));
            ThroughputSampler trafficStatsMonitor = runner.trafficStatsMonitor;
            Thread trafficThread = trafficStatsMonitor.thread;
            // A new traffic thread starts only if the sampler has none or its thread was
            // interrupted.
            if (trafficThread == null || trafficThread.isInterrupted()) {
                trafficStatsMonitor.thread = new Thread(new ThroughputLogger(trafficStatsMonitor));
                trafficStatsMonitor.thread.setName("TRAFFIC-STATS-THREAD");
                trafficStatsMonitor.thread.start();
            }
            // Playback starts last, after every monitor and timer is already running.
            runner.startPlayback(parsedInfo);
        }
    }


    public abstract String getVideoTestName();
}
