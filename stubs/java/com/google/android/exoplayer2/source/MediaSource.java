// Stand-in for ExoPlayer 2's MediaSource (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
