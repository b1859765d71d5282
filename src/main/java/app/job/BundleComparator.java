/*
 * Contract for deciding whether two Android Bundles count as equal.
 */
package app.job;

import android.os.Bundle;

public interface BundleComparator {
    boolean areEqual(Bundle bundle, Bundle bundle2);
}
