// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is not served by the registry): only the members the
// app calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
