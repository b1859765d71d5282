package app.remoteconfig;

import android.os.Bundle;

import app.job.BundleComparator;

import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

/**
 * Bundle equality is decided entirely by RemoteConfigRetryJobService.areBundlesEqual.
 */
public class RetryJobHandler implements BundleComparator {
    @Override
    public boolean areEqual(Bundle b1, Bundle b2) {
        return RemoteConfigRetryJobService.areBundlesEqual(b1, b2);
    }
}
