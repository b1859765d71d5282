package app.measurement.video;

import android.os.SystemClock;

import app.player.video.PlaybackData;
import app.player.video.VideoRunner;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Turns the player's states into one run's playback figures: startupDelay from the start of the
 * initialisation to the first buffering, bufferDelay from there to the first ready state
 * (frameTime counts from the test's start to it), and every later buffering as a stall whose
 * time adds to stallTime. The end of the media, or a player error, ends the test.
 */
public class PlaybackStateTracker implements PlaybackStateListener {
    public final VideoRunner runner;
    public final PlaybackData playbackInfo = new PlaybackData();
    public boolean ready;
    public long bufferingStart = -1;
    public int stallCount;

    public PlaybackStateTracker(VideoRunner runner) {
        this.runner = runner;
        // measured from the start, so a run without stalls or other events shows 0
        playbackInfo.stallTime = 0;
        playbackInfo.eventTime = 0;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        long now = SystemClock.uptimeMillis();
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (bufferingStart < 0) {
                    bufferingStart = now;
                    if (ready) {
                        stallCount++;
                        runner.addEvent("STALL_START", (VideoEvent.Extra[]) null);
                    } else {
                        playbackInfo.startupDelay = now - runner.initialisationStart;
                    }
                }
                break;
            case Player.STATE_READY:
                if (!ready) {
                    ready = true;
                    playbackInfo.bufferDelay = bufferingStart >= 0 ? now - bufferingStart : 0;
                    playbackInfo.frameTime = now - runner.startTime;
                    runner.addEvent("FIRST_FRAME", (VideoEvent.Extra[]) null);
                } else if (bufferingStart >= 0) {
                    playbackInfo.stallTime += now - bufferingStart;
                    runner.addEvent("STALL_END", (VideoEvent.Extra[]) null);
                }
                bufferingStart = -1;
                break;
            case Player.STATE_ENDED:
                runner.stopTest(0, "ENDED");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        runner.stopTest(0, "PLAYER_ERROR");
    }
}
