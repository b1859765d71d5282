/*
 * Implements BundleComparator by passing both bundles to PeriodicJobService.areBundlesEqual and
 * returning its answer unchanged.
 */
package app.sdk.core.schedule.timebased;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.job.BundleComparator;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

@SuppressLint("NewApi")
public class PeriodicJobAdapter implements BundleComparator {
    @Override
    public boolean areEqual(Bundle first, Bundle second) {
        return PeriodicJobService.areBundlesEqual(first, second);
    }
}
