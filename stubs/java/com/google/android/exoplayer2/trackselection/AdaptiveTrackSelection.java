// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (ExoPlayer is not served by the registry): only the members the
// app calls. The stand-in player plays its one stream, so the factory's adaptation settings are not kept.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

public class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter, int minDurationForQualityIncreaseMs,
                int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction,
                float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs,
                Clock clock) {
        }
    }
}
