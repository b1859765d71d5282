// Stand-in for ExoPlayer 2's TransferListener (ExoPlayer is not served by the registry): only the members the app
// calls.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);
}
