// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is not served by the registry): only the members the
// app calls. It keeps the track selection factory it is given.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
