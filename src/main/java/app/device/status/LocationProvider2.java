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

import c.c.a.c.e.m.e_2;
import c.c.a.c.h.e.a0;
import c.c.a.c.h.e.j0;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One location client is shared by all listeners. It and its callback thread are released 5 s
 * after the last listener leaves, unless a listener arrives first.
 */
public class LocationProvider2 extends LocationRequestFactory implements
		e_2.b_2, e_2.c_2, c.c.a.c.i.c_2 {

	public Context context;
	public e_2.a_2 clientBuilder;
	public e_2 client;
	public ContextHolder prefs;
	public PermissionManager permissionChecker;

	public AtomicBoolean removalPending = new AtomicBoolean(false);
	public Runnable removeTask = new Runnable() {
		@Override
		public void run() {
			removalPending.set(false);
			// Nothing is released if a listener was registered after the release was posted.
			if (listeners.isEmpty()) {
				if (client != null && (client.d() || client.e())) {
					fusedApi.a(client, LocationProvider2.this);
					client.b();
				}
				// Clearing the field lets the next createClient start a fresh thread.
				if (handlerThread != null) {
					handlerThread.quit();
					handlerThread = null;
				}
			}
		}
	};

	public j0 fusedApi;
	public a0 settingsApi;
	
	public LocationProvider2(Context context, AppPrefs appPrefs, RemoteConfigApi remoteConfigApi, e_2.a_2 clientBuilder,
                            ContextHolder prefs, PermissionManager permissionChecker, j0 fusedApi, a0 settingsApi) {
		super(remoteConfigApi, appPrefs);
		this.context = context;
		this.clientBuilder = clientBuilder;
		this.prefs = prefs;
		this.permissionChecker = permissionChecker;
        this.fusedApi = fusedApi;
        this.settingsApi = settingsApi;
        // The client stays null without a context or location permission, and connectClient
        // retries creating it.
        client = createClient();
		if (client != null) {
			if (client.d()) {
				requestLocationUpdates();
			} else if (!client.e()) {
				client.a();
			}
		}
	}

	public static final class LocationHolder {
		public static final LocationProvider2 instance = new LocationProvider2(
				RaltaTiaSdk.appContext,
				AppPrefs.DeviceInfoHolder.instance,
				ConfigManager.getInstance().remoteConfig,
				new e_2.a_2(RaltaTiaSdk.appContext),
				new ContextHolder(RaltaTiaSdk.appContext),
				PermissionManager.Holder.INSTANCE,
				c.c.a.c.i.d_2.d,
				c.c.a.c.i.d_2.e);
	}

	@Override
	public synchronized void addListener(LocationListener listener) {

		// Cancels a pending release so the new listener keeps the client.
		removalPending.set(false);
		if (handlerThread != null) {
			Looper looper = handlerThread.getLooper();
			if (looper != null) {
				Handler handler = new Handler(handlerThread.getLooper());
				handler.removeCallbacks(removeTask);
			}
		}
		// A listener that is already present is not added twice.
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
		// Without a callback thread nothing is posted, yet removalPending stays true until the
		// next add or createClient.
		if (handlerThread == null)
			return;
		Looper looper = handlerThread.getLooper();
		if (looper != null && !alreadyPending) {
			Handler handler = new Handler(handlerThread.getLooper());
			handler.postDelayed(removeTask, 5000L);
		}
	}

	@Override
	public TimeFixedLocation getLastLocation() {
		return lastLocation;
	}

	public void connectClient() {
		if (isFresh(lastLocation,
				((RemoteConfigStore) config).getLocationMaxAgeMs())) {
			notifyListeners();
			return;
		}
		if (client == null) {
			client = createClient();
			if (client == null) {
				return;
			}
		}

		if (client.d()) {
			requestLocationUpdates();
		} else if (!client.e()) {
			client.a();
		}
	}
	
	public e_2 createClient() {
		if (context == null) {
			return null;
		}
		if (!permissionChecker.hasLocation()) {
			return null;
		}

		if (handlerThread == null) {
			handlerThread = new HandlerThread("LocationCallback");
			handlerThread.start();
		}
		Handler handler = new Handler(handlerThread.getLooper());
		// A pending release must not tear down the client being built.
		removalPending.set(false);
		handler.removeCallbacks(removeTask);

		// registers this as connection callback and failure listener, adds the location API
		// and delivers the callbacks on the handler thread
		e_2.a_2 builder = clientBuilder;
		builder.a(this);
		b.s.y.a(this, "Listener must not be null");
		builder.p.add(this);
		builder.a((c.c.a.c.e.m.a_2) c.c.a.c.i.d_2.c_4);
		Handler callbackHandler = new Handler(handlerThread.getLooper());
		b.s.y.a(callbackHandler, "Handler must not be null");
		builder.l = callbackHandler.getLooper();
		return builder.a();
	}

	@Override
	public void a(c.c.a.c.e.b_2 connectionResult) {
	}

	@Override
	public void c(int i) {
	}

	/**
	 * Null locations are ignored.
	 */
	public void a(Location location2) {
		if (location2 == null)
			return;
		onLocationUpdate2(new TimeFixedLocation(location2));
	}

	public void requestLocationUpdates() {

		if (!permissionChecker.hasLocation()) {
			return;
		}

		final e_2 client = this.client;
        a0 settingsClient = settingsApi;
		final c.c.a.c.i.e_2.a_2 builder = new c.c.a.c.i.e_2.a_2();
		// request priorities: 102 balanced power, 104 low power, 105 no power, 100 high accuracy
		builder.a(createRequest(102));
		builder.a(createRequest(104));
		builder.a(createRequest(105));
		final boolean balancePowerEnabled = settingsState
				.isEnabled(permissionChecker);
		// High accuracy is requested only when settingsState allows it.
		if (balancePowerEnabled) {
			builder.a(createRequest(100));
		}
        c.c.a.c.i.e_2 locationSettingsRequest = builder.a();
		settingsClient.a(client, locationSettingsRequest).a(
				new LocationSettingsCallback(this));
	}

	@Override
	public void b(Bundle bundle) {
		int mode = 0;
		Context context = prefs.context;
		if (context != null) {
			// Any nonzero location_mode counts as enabled.
			if (Build.VERSION.SDK_INT >= 19) {
				try {
					mode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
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
				// Before API 19, location counts as enabled when any provider is allowed.
				mode = !TextUtils.isEmpty(locationProviders) ? 1 : 0;
			}
		}
		settingsState.mLocationEnabled.set(mode != 0);
		// The settings check runs again here with the flag just stored.
		requestLocationUpdates();
	}

	@Override
	public boolean isLocationEnabled() {
		return settingsState.mLocationEnabled.get();
	}

	public void onLocationUpdate2(TimeFixedLocation location2) {
		lastLocation = location2;
		if (lastLocation != null
				&& System.currentTimeMillis() > (lastTime + 10000L)) {
			lastTime = System.currentTimeMillis();
			provider.report(lastLocation);
		}
		notifyListeners();
	}

}
