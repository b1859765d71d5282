/*
 * Keeps one Google Play services location client alive while listeners are registered, and shares
 * the latest fix with them. addListener registers a listener and calls connectClient.
 * connectClient either serves a fresh cached fix or creates and connects a GoogleApiClient.
 * onConnected reads the system location mode and calls requestLocationUpdates, whose settings
 * check ends in LocationSettingsCallback, which feeds fixes back through onLocationUpdate. When
 * the last listener leaves, removeTask runs five seconds later on the handler thread to stop
 * updates, disconnect the client and quit the thread, unless a listener arrives first. The
 * listener list, lastLocation, settingsState, config and handlerThread are inherited state that
 * LocationSettingsCallback also reads.
 */
package app.device.status;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.sdk.RaltaTiaSdk;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigApi;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.monitor.LocationCheckMonitor;
import app.schedule.monitor.SignificantChangeMonitor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsApi;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationProvider2 extends LocationRequestFactory implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener, LocationSource {

	public Context context;
	public GoogleApiClient.Builder clientBuilder;
	public GoogleApiClient client;
	public ContextHolder prefs;
	public PermissionManager permissionChecker;

	/**
	 * True from the moment the last listener leaves until removeTask runs, or until addListener or
	 * createClient clears it. It stops removeListener from posting a second delayed release.
	 */
	public AtomicBoolean removalPending = new AtomicBoolean(false);
	public Runnable removeTask = new Runnable() {
		@Override
		public void run() {
			// Runs under the provider's lock, so it cannot interleave with addListener or
			// removeListener. It checks the list again because a listener may have been added
			// during the delay.
			synchronized (LocationProvider2.this) {
			removalPending.set(false);
			if (listeners.isEmpty()) {
				if (client != null && (client.isConnected() || client.isConnecting())) {
					fusedApi.removeLocationUpdates(client, LocationProvider2.this);
					client.disconnect();
				}
				// The client is dropped even when it never connected, so the next connectClient
				// builds a new one through createClient.
				client = null;
				if (handlerThread != null) {
					handlerThread.quit();
					handlerThread = null;
				}
			}
			}
		}
	};

	public FusedLocationProviderApi fusedApi;
	public SettingsApi settingsApi;
	
	public LocationProvider2(Context context, AppPrefs appPrefs, RemoteConfigApi remoteConfigApi, GoogleApiClient.Builder clientBuilder,
                            ContextHolder prefs, PermissionManager permissionChecker, FusedLocationProviderApi fusedApi, SettingsApi settingsApi) {
		super(remoteConfigApi, appPrefs);
		this.context = context;
		this.clientBuilder = clientBuilder;
		this.prefs = prefs;
		this.permissionChecker = permissionChecker;
        this.fusedApi = fusedApi;
        this.settingsApi = settingsApi;
        // The constructor connects at once. Without location permission, createClient returns null
        // and nothing happens until a listener calls connectClient.
        client = createClient();
		if (client != null) {
			if (client.isConnected()) {
				requestLocationUpdates();
			} else if (!client.isConnecting()) {
				client.connect();
			}
		}
	}

	public static final class LocationHolder {
		/**
		 * Lazy-holder singleton: the instance is built with the SDK application context and the
		 * platform fused-location and settings APIs the first time LocationHolder is used.
		 */
		public static final LocationProvider2 instance = new LocationProvider2(
				RaltaTiaSdk.appContext,
				AppPrefs.DeviceInfoHolder.instance,
				ConfigManager.getInstance().remoteConfig,
				new GoogleApiClient.Builder(RaltaTiaSdk.appContext),
				new ContextHolder(RaltaTiaSdk.appContext),
				PermissionManager.Holder.INSTANCE,
				LocationServices.FusedLocationApi,
				LocationServices.SettingsApi);
	}

	@Override
	public synchronized void addListener(LocationListener listener) {

		// A new listener cancels any pending release. Clearing the flag and removing removeTask
		// from the thread's queue keeps the current client alive.
		removalPending.set(false);
		if (handlerThread != null) {
			Looper looper = handlerThread.getLooper();
			if (looper != null) {
				// A Handler on the same looper shares its message queue, so removeCallbacks
				// reaches the task that removeListener posted.
				Handler handler = new Handler(handlerThread.getLooper());
				handler.removeCallbacks(removeTask);
			}
		}
		// Duplicates are ignored, so a listener is notified once per update.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		connectClient();
	}

	@Override
	public synchronized void removeListener(LocationListener listener) {

		listeners.remove(listener);
		if (!listeners.isEmpty())
			return;
		// the delayed release is posted only once while it is pending
		boolean alreadyPending = removalPending.getAndSet(true);
		// The flag stays set when there is no handler thread, until createClient or addListener
		// clears it.
		if (handlerThread == null)
			return;
		Looper looper = handlerThread.getLooper();
		if (looper != null && !alreadyPending) {
			Handler handler = new Handler(handlerThread.getLooper());
			// A listener that is removed and added again within 5000 ms keeps the connected client
			// and its running updates.
			handler.postDelayed(removeTask, 5000L);
		}
	}

	@Override
	public TimeFixedLocation getLastLocation() {
		return lastLocation;
	}

	public void connectClient() {
		// When the cached fix is younger than the configured maximum age, listeners get it at once
		// and no client work is done.
		if (isFresh(lastLocation,
				((RemoteConfigStore) config).getLocationMaxAgeMs())) {
			notifyListeners();
			return;
		}
		if (client == null) {
			client = createClient();
			// createClient returns null when there is no context or no location permission.
			// Listeners then get nothing until a later call succeeds.
			if (client == null) {
				return;
			}
		}

		// A connected client goes straight to the settings check. A client that is still
		// connecting is left alone, because onConnected will call requestLocationUpdates.
		if (client.isConnected()) {
			requestLocationUpdates();
		} else if (!client.isConnecting()) {
			client.connect();
		}
	}
	
	public GoogleApiClient createClient() {
		if (context == null) {
			return null;
		}
		if (!permissionChecker.hasLocation()) {
			return null;
		}

		// The thread is created once and reused. removeTask quits it and clears the field, so the
		// next createClient starts a new one.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("LocationCallback");
			handlerThread.start();
		}
		Handler handler = new Handler(handlerThread.getLooper());
		// Building a client cancels a pending release, just as addListener does.
		removalPending.set(false);
		handler.removeCallbacks(removeTask);

		// registers this as connection callback and failure listener, adds the location API
		// and delivers the callbacks on the handler thread
		GoogleApiClient.Builder builder = clientBuilder;
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		builder.addApi(LocationServices.API);
		Handler callbackHandler = new Handler(handlerThread.getLooper());
		builder.setHandler(callbackHandler);
		return builder.build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onLocationChanged(Location location2) {
		if (location2 == null)
			return;
		onLocationUpdate(new TimeFixedLocation(location2));
	}

	/**
	 * The settings request always includes balanced, low-power and no-power requests, and adds
	 * high accuracy only when settingsState allows it. The result arrives asynchronously in
	 * LocationSettingsCallback, which chooses between the last known fix and live updates.
	 */
	public void requestLocationUpdates() {

		if (!permissionChecker.hasLocation()) {
			return;
		}

		final GoogleApiClient client = this.client;
        SettingsApi settingsClient = settingsApi;
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(createRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
		builder.addLocationRequest(createRequest(LocationRequest.PRIORITY_LOW_POWER));
		builder.addLocationRequest(createRequest(LocationRequest.PRIORITY_NO_POWER));
		final boolean balancePowerEnabled = settingsState
				.isEnabled(permissionChecker);
		if (balancePowerEnabled) {
			builder.addLocationRequest(createRequest(LocationRequest.PRIORITY_HIGH_ACCURACY));
		}
        LocationSettingsRequest locationSettingsRequest = builder.build();
		settingsClient.checkLocationSettings(client, locationSettingsRequest).setResultCallback(
				new LocationSettingsCallback(this));
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Mode 0 means location is off. On API 19 and later, any nonzero LOCATION_MODE counts as
		// enabled. Older releases count location as enabled when the allowed-providers string is
		// non-empty; for example "gps,network" gives 1.
		int mode = 0;
		Context context = prefs.context;
		if (context != null) {
			if (Build.VERSION.SDK_INT >= 19) {
				try {
					mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				} catch (Settings.SettingNotFoundException exc) {
					// setting missing: location counts as disabled
				}
			} else {
				String locationProviders = "";
				try {
					locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(),
							android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				} catch (Exception exc) {
					// providers unreadable: location counts as disabled
				}
				mode = !TextUtils.isEmpty(locationProviders) ? 1 : 0;
			}
		}
		// The flag is stored before the settings check starts, so isLocationEnabled already
		// reflects the current mode.
		settingsState.mLocationEnabled.set(mode != 0);
		requestLocationUpdates();
	}

	@Override
	public boolean isLocationEnabled() {
		return settingsState.mLocationEnabled.get();
	}

	/**
	 * Every fix becomes lastLocation and reaches the listeners, but provider.report is throttled
	 * to one call per 10000 ms. For example, after a report at 0 s, fixes at 4 s and 11 s produce
	 * a report only at 11 s.
	 */
	public void onLocationUpdate(TimeFixedLocation location2) {
		lastLocation = location2;
		if (lastLocation != null
				&& System.currentTimeMillis() > (lastTime + 10000L)) {
			lastTime = System.currentTimeMillis();
			provider.report(lastLocation);
		}
		notifyListeners();
		// A new location may end a wait for a recent one or be a significant change.
		LocationCheckMonitor.SingletonHolder.instance.checkLocation();
		SignificantChangeMonitor.getInstance().checkSignificantChange();
	}

}
