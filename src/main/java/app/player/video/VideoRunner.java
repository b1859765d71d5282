package app.player.video;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.measurement.video.PlaybackStateListener;
import app.measurement.video.PlaybackStateTracker;
import app.measurement.video.TrafficStatsListener;
import app.measurement.video.VideoEvent;
import app.monitor.ContinuousMonitor;
import app.monitor.ThroughputSampler;
import app.monitor.TrafficSample;
import app.monitor.Utils;
import app.sdk.RaltaTiaSdk;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;

import org.json.JSONArray;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays one video test on the player and measures it. The video test sets it up and starts it;
 * it ends when the listener stops it at the test length, at the end of the media, on a player
 * error or on a timeout. Its figures then go into the tracker's VideoMeasurementResult and the
 * tracker's listeners are told. Times are SystemClock.uptimeMillis, as the video test sets them.
 */
public class VideoRunner extends DurationTask implements TransferListener {
    public static final int TIMEOUT_GLOBAL = 1;
    public static final int TIMEOUT_INITIALISATION = 2;
    public static final int TIMEOUT_BUFFERING = 3;

    public String testName;
    public String playerType;
    public DurationListener testListener;
    public final AtomicBoolean finished = new AtomicBoolean(true);
    public String resourceUrl;
    public long startTime;
    public long initialisationStart;
    public PlaybackStateListener playerListener = new PlaybackStateTracker(this);
    public Thread progressThread;
    public HandlerThread countDownThread;
    public long globalTimeout;
    public long initialisationTimeout;
    public long bufferingTimeout;
    public long seekingTimeout;
    public ContinuousMonitor connectivityMonitor;
    public ThroughputSampler trafficStatsMonitor;
    public SimpleExoPlayer player;
    public JSONArray events = new JSONArray();
    public JSONArray trafficSamples = new JSONArray();
    public final AtomicLong bytesRead = new AtomicLong();

    /**
     * Tells the test listener the playback position every 100 ms until the test has finished.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            while (!finished.get() && !Thread.currentThread().isInterrupted()) {
                SimpleExoPlayer current = player;
                if (current != null && testListener != null) {
                    testListener.onTick(current.getCurrentPosition());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    public PlaybackData getPlaybackData() {
        return ((PlaybackStateTracker) playerListener).playbackInfo;
    }

    public synchronized void addEvent(String name, VideoEvent.Extra[] extras) {
        events.put(new VideoEvent(name, System.currentTimeMillis(), extras).toJson());
    }

    public void addEvent(String name, Integer value) {
        addEvent(name, new VideoEvent.Extra[]{new VideoEvent.Extra("value", value)});
    }

    public synchronized void addTraffic(TrafficSample sample) {
        trafficSamples.put(Utils.toJson(sample));
    }

    /**
     * Builds the player with the buffer settings and this runner's player listener.
     */
    public synchronized void initialise() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(
                new DefaultBandwidthMeter(), 10000, 25000, 25000, 0.75F, 0.75F, 2000L, Clock.DEFAULT));
        player = ExoPlayerFactory.newSimpleInstance(RaltaTiaSdk.appContext, trackSelector,
                new DefaultLoadControl.Builder().setBufferDurationsMs(bufferSettings[0], bufferSettings[1],
                        bufferSettings[2], bufferSettings[3]).createDefaultLoadControl());
        player.addListener(playerListener);
    }

    /**
     * Plays the URL found for the test; the bytes the player reads are counted here.
     */
    public synchronized void startPlayback(ParsedInfo parsedInfo) {
        PlaybackData data = getPlaybackData();
        data.resource = parsedInfo.url;
        Uri uri = Uri.parse(parsedInfo.url);
        data.host = uri.getHost() != null ? uri.getHost() : "";
        try {
            data.ip = InetAddress.getByName(data.host).getHostAddress();
        } catch (IOException e) {
            // the player reports the failure to load
        }
        player.setPlayWhenReady(true);
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(playerType, this))
                .createMediaSource(uri));
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        bytesRead.addAndGet(bytesTransferred);
    }

    /**
     * Takes the media's duration and its bitrate (the bytes read over the media time they cover)
     * from the player, then stops it.
     */
    public synchronized void stopPlayback() {
        if (player == null) {
            return;
        }
        PlaybackData data = getPlaybackData();
        if (player.getDuration() > 0) {
            data.duration = player.getDuration();
        }
        long buffered = player.getBufferedPosition();
        if (buffered > 0) {
            data.bitrate = bytesRead.get() * 8000 / buffered;
        }
        player.stop();
    }

    public synchronized void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Ends a running test for a reason other than its length: the end of the media, a player
     * error (timeoutReason 0) or one of the timeouts.
     */
    public synchronized void stopTest(int timeoutReason, String event) {
        if (finished.get()) {
            return;
        }
        getPlaybackData().timeoutReason = timeoutReason;
        addEvent(event, (VideoEvent.Extra[]) null);
        stopPlayback();
        releasePlayer();
        finishTest();
    }

    public void finishTest() {
        if (finished.get()) {
            return;
        }
        stopTimers();
        getPlaybackData().totalTime = SystemClock.uptimeMillis() - startTime;
        notifyFinished();
    }

    /**
     * The progress thread is not interrupted when the test ends on it: the tracker's listeners
     * still run on it.
     */
    public void stopTimers() {
        if (progressThread != null && progressThread != Thread.currentThread()) {
            progressThread.interrupt();
        }
        progressThread = null;
        if (countDownThread != null) {
            countDownThread.quit();
        }
        if (connectivityMonitor != null) {
            connectivityMonitor.stopThread();
        }
        if (trafficStatsMonitor != null) {
            trafficStatsMonitor.stop();
        }
    }

    /**
     * Puts this run's figures into the tracker's result, makes the runner ready for the next run
     * and tells the tracker's listeners. Only the first call of a run does this.
     */
    public void notifyFinished() {
        if (finished.getAndSet(true)) {
            return;
        }
        PlaybackStateTracker state = (PlaybackStateTracker) playerListener;
        PlaybackData data = state.playbackInfo;
        VideoMetricsTracker resultTracker = tracker;
        synchronized (this) {
            data.events = events.toString();
            data.trafficEvents = trafficSamples.toString();
            data.platformName = testName;
            data.requestedLength = testLength;
            playerListener = new PlaybackStateTracker(this);
            events = new JSONArray();
            trafficSamples = new JSONArray();
            bytesRead.set(0);
        }
        VideoFullInfo info = new VideoInfoConverter().convert(data);
        VideoMeasurementResult result = resultTracker.measurement;
        result.initialisationTime = data.startupDelay;
        result.timeToFirstFrame = data.frameTime;
        result.bufferingTime = data.stallTime;
        result.bufferingCounter = state.stallCount;
        result.seekingTime = data.seekingTime;
        result.events = data.events;
        result.trafficEvents = data.trafficEvents;
        result.platform = data.platformName;
        result.interfaceName = data.interfaceName;
        result.resource = data.resource;
        result.resourceDuration = data.duration;
        result.networkChanged = data.networkChanged;
        result.ip = data.ip;
        result.host = data.host;
        result.testDuration = data.totalTime;
        result.bitrate = data.bitrate;
        result.mime = data.mime;
        result.videoHeight = data.videoHeight;
        result.videoWidth = data.videoWidth;
        result.codec = data.codec;
        result.profile = data.profile;
        result.level = data.level;
        result.initialBufferTime = info.initialBufferTime;
        result.stallingRatio = info.stallingRatio;
        result.videoPlayDuration = info.videoPlayDuration;
        result.videoResolution = info.videoResolution;
        result.videoCode = info.videoCode;
        result.videoCodeProfile = info.videoCodeProfile;
        result.timeoutReason = data.timeoutReason;
        result.requestedVideoLength = data.requestedLength;
        result.qualityChanged = data.qualityChanged;
        result.requestedQuality = data.requestedQuality;
        resultTracker.notifyListeners();
    }
}
