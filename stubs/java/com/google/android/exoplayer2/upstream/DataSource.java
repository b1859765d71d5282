// Stand-in for ExoPlayer 2's DataSource (ExoPlayer is not served by the registry): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; returns the length of the data, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
