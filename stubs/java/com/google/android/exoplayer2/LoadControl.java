// Stand-in for ExoPlayer 2's LoadControl (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2;

public interface LoadControl {
}
