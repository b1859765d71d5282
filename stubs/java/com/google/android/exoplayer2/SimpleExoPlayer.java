// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is not served by the registry): only the members the app
// calls. It renders nothing, but it really loads the media: prepare() fetches the media source's URI over HTTP
// through its data source (which tells its TransferListener every byte read) and takes the duration from the MP4
// 'mvhd' box, which must lie in the first megabyte (a "fast start" MP4). The bytes loaded stand for the same share
// of the duration; while playWhenReady is set, the position moves on in real time (SystemClock.elapsedRealtime)
// over what is loaded. States as the real player reports them: BUFFERING after prepare and whenever the position
// reaches the end of what is loaded, READY once bufferForPlaybackMs (after a stall
// bufferForPlaybackAfterRebufferMs) is loaded ahead or the whole file is in, ENDED at the duration, IDLE after
// stop. Loading pauses while more than maxBufferMs is loaded ahead. A failed load or a file without a duration is
// reported through onPlayerError. Listeners are called on the player's own threads.
package com.google.android.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int HEAD_LIMIT = 1 << 20;

    public final DefaultLoadControl loadControl;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream head = new ByteArrayOutputStream();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean hasBeenReady;
    private boolean loadComplete;
    private long durationMs = TIME_UNSET;
    private long contentLength = -1;
    private long bytesLoaded;
    private long positionMs;
    private volatile boolean stopped;

    SimpleExoPlayer(DefaultLoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final ProgressiveMediaSource source = (ProgressiveMediaSource) mediaSource;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(source);
            }
        }, "ExoPlayer:Loader").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "ExoPlayer:Playback").start();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public synchronized long getCurrentPosition() {
        return positionMs;
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    public synchronized long getBufferedPosition() {
        if (durationMs == TIME_UNSET || contentLength <= 0) {
            return 0;
        }
        return loadComplete ? durationMs : Math.min(durationMs, bytesLoaded * durationMs / contentLength);
    }

    public void stop() {
        stopped = true;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void load(ProgressiveMediaSource source) {
        DataSource dataSource = source.dataSourceFactory.createDataSource();
        try {
            long length = dataSource.open(new DataSpec(source.uri));
            synchronized (this) {
                contentLength = length;
            }
            byte[] buffer = new byte[16 * 1024];
            while (!stopped) {
                synchronized (this) {
                    if (durationMs != TIME_UNSET && getBufferedPosition() - positionMs > loadControl.maxBufferMs) {
                        wait(20);
                        continue;
                    }
                }
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                synchronized (this) {
                    bytesLoaded += read;
                    if (durationMs == TIME_UNSET && head.size() < HEAD_LIMIT) {
                        head.write(buffer, 0, read);
                        durationMs = findDuration(head.toByteArray());
                    }
                }
            }
            synchronized (this) {
                loadComplete = !stopped;
                if (loadComplete && contentLength <= 0) {
                    contentLength = bytesLoaded;
                }
                if (loadComplete && durationMs == TIME_UNSET) {
                    throw new IOException("No duration found in the media");
                }
            }
        } catch (IOException e) {
            fail(e);
        } catch (InterruptedException e) {
            // stop ends the loading
        } finally {
            dataSource.close();
        }
    }

    private void play() {
        long lastTick = SystemClock.elapsedRealtime();
        while (!stopped) {
            int newState = -1;
            synchronized (this) {
                long now = SystemClock.elapsedRealtime();
                long elapsed = now - lastTick;
                lastTick = now;
                long buffered = getBufferedPosition();
                if (durationMs != TIME_UNSET && state == STATE_BUFFERING) {
                    long needed = hasBeenReady ? loadControl.bufferForPlaybackAfterRebufferMs : loadControl.bufferForPlaybackMs;
                    if (loadComplete || buffered - positionMs >= needed) {
                        hasBeenReady = true;
                        newState = STATE_READY;
                    }
                } else if (state == STATE_READY && playWhenReady) {
                    positionMs = Math.min(positionMs + elapsed, buffered);
                    if (positionMs >= durationMs) {
                        newState = STATE_ENDED;
                    } else if (!loadComplete && positionMs >= buffered) {
                        newState = STATE_BUFFERING;
                    }
                }
            }
            if (newState != -1) {
                setState(newState);
                if (newState == STATE_ENDED) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void setState(int newState) {
        boolean play;
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
            play = playWhenReady;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(play, newState);
        }
    }

    private void fail(IOException e) {
        stopped = true;
        synchronized (this) {
            state = STATE_IDLE;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerError(ExoPlaybackException.createForSource(e));
        }
    }

    /**
     * The duration in the 'mvhd' box (version 0 or 1) in milliseconds, or TIME_UNSET while none is
     * found.
     */
    private static long findDuration(byte[] data) {
        for (int i = 0; i + 8 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int version = data[i + 4];
                ByteBuffer box = ByteBuffer.wrap(data, i + 8, data.length - i - 8);
                if (box.remaining() < (version == 1 ? 28 : 16)) {
                    return TIME_UNSET;
                }
                long timescale;
                long duration;
                if (version == 1) {
                    box.getLong();
                    box.getLong();
                    timescale = box.getInt() & 0xffffffffL;
                    duration = box.getLong();
                } else {
                    box.getInt();
                    box.getInt();
                    timescale = box.getInt() & 0xffffffffL;
                    duration = box.getInt() & 0xffffffffL;
                }
                return timescale > 0 ? duration * 1000 / timescale : TIME_UNSET;
            }
        }
        return TIME_UNSET;
    }
}
