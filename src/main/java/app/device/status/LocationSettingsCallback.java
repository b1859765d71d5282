/*
 * Receives the result of the settings check started by LocationProvider2.requestLocationUpdates
 * and stores its status in the provider's settingsState. It then uses the fused API's last known
 * location if that fix is within the configured maximum age. Otherwise, with a connected client,
 * it starts continuous updates that arrive in the provider's onLocationChanged.
 */
package app.device.status;

import android.location.Location;

import app.remoteconfig.RemoteConfigStore;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;

public class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
	public final LocationProvider2 provider;

	public LocationSettingsCallback(LocationProvider2 provider) {
		super();
		this.provider = provider;
	}

	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		// The status is stored first, so settingsState reflects it when the request is chosen
		// below.
		provider.settingsState.setStatus(locationSettingsResult.getStatus());
		if (provider.permissionChecker.hasLocation()) {
			Location lastLocation = provider.fusedApi.getLastLocation(provider.client);
			TimeFixedLocation loc2 = lastLocation != null ? new TimeFixedLocation(
					lastLocation) : null;
			// A stale fix is discarded, so live updates are requested instead of serving old data.
			if (loc2 != null
					&& !LocationRequestFactory.isFresh(loc2,
					((RemoteConfigStore) provider.config).getLocationMaxAgeMs()))
				loc2 = null;
			if (loc2 != null) {
				provider.onLocationUpdate(loc2);
			} else if (provider.permissionChecker.hasLocation()) {
				if (provider.client == null || !provider.client.isConnected()) {
					// client not created or not connected yet: nothing to request
				} else {
					boolean highAccuracyAllowed = provider.settingsState.isEnabled(provider.permissionChecker);
					boolean restricted = provider.settingsState.settingsRestricted.get();
					// The high-accuracy request is used only when settingsState allows it and
					// settings are not restricted; otherwise the default request is used. The
					// provider itself is the update listener.
					provider.fusedApi.requestLocationUpdates(provider.client,
							highAccuracyAllowed && !restricted
									? provider.getHighAccuracyRequest() : provider.getDefaultRequest(),
									provider);
				}
			}
		}
		
	}
}
