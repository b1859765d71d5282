// Stand-in for ExoPlayer 2's Clock (ExoPlayer is not served by the registry): only the members the app calls.
// DEFAULT reads the device's elapsed-realtime clock.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
