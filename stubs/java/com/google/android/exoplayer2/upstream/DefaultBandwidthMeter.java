// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (ExoPlayer is not served by the registry): only the members the
// app calls.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
