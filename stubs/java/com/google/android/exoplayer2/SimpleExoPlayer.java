// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is not served by the registry): only the members the app
// calls. It keeps what it is built with and plays nothing yet.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer {
    public final Context context;
    public final TrackSelector trackSelector;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }
}
