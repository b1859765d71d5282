package app.device.status;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Hands the fused client's location updates to its provider.
 */
public class FusedLocationCallback extends LocationCallback {
    public final FusedLocationProvider provider;

    public FusedLocationCallback(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (result != null) {
            provider.onLocationUpdate(result.getLastLocation());
        }
    }
}
