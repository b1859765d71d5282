// Stand-in for ExoPlayer 2's DataSpec (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
