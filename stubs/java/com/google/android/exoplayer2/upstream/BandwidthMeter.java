// Stand-in for ExoPlayer 2's BandwidthMeter (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
