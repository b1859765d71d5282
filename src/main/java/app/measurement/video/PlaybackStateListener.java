package app.measurement.video;

import com.google.android.exoplayer2.Player;

/**
 * What a video runner hears from its player.
 */
public interface PlaybackStateListener extends Player.EventListener {
}
