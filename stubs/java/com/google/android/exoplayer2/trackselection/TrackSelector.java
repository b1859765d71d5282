// Stand-in for ExoPlayer 2's TrackSelector (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
