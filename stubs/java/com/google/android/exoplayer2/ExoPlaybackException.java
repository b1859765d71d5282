// Stand-in for ExoPlayer 2's ExoPlaybackException (ExoPlayer is not served by the registry): only the members the
// app calls. The stand-in player raises it when loading the media fails.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
