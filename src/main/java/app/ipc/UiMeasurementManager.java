/*
 * Runs one round of UI measurements, sends the result to listeners, and switches location updates
 * to a source picked by remote config. notifyListeners starts every probe in the shared static
 * array and gathers their non-null results into one MeasurementResult. It wraps that result in a
 * CellInfoReader inside a UiFieldsForOs and hands it to each registered listener. requestUpdate
 * acts only while the running flag is true: it clears the flag, registers this object as a
 * LocationListener on a background thread, and shuts down the scheduled executor field. The flag
 * and the listener set are concurrent types, so calls from different threads may overlap.
 */
package app.ipc;

import android.content.Context;

import app.sdk.RaltaTiaSdk;
import app.measure.listener.CellInfoReader;
import app.measure.listener.UiFieldsListener;
import app.measurement.MeasurementResult;
import app.measurement.api.CollectorMarker;
import app.device.status.CellInfoSensor;
import app.device.status.FusedLocationCallback;
import app.device.status.FusedLocationProvider;
import app.device.status.LocationListener;
import app.device.status.LocationProvider;
import app.device.status.LocationProvider2;
import app.device.status.LocationSettings;
import app.device.status.LocationSource;
import app.device.status.NetworkTypeMonitor;
import app.device.status.ServiceStateMeasurement;
import app.device.status.SignalStrengthProvider;
import app.device.status.TimeFixedLocation;
import app.device.status.TimeProbe;
import app.device.status.WifiScanner;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects a set of measurements for the UI and hands them to the registered listeners.
 */
public class UiMeasurementManager implements LocationListener {
    /**
     * Gate for requestUpdate; only a caller that finds it true does any work.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Set<UiFieldsListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Static, so every manager instance starts and reads the same probe objects and sees results
     * left by other rounds.
     */
    public static final CollectorMarker[] measurementProbes = new CollectorMarker[]{
            new SignalStrengthProvider(),
            new CellInfoSensor(),
            new WifiScanner(),
            new NetworkTypeMonitor(),
            new ServiceStateMeasurement(),
            new TimeProbe(),
            new LocationProvider(),
    };
    /**
     * Holds the result of the most recent notifyListeners call; each call replaces it.
     */
    public MeasurementResult result;
    public ScheduledExecutorService executor;

    /**
     * iterate through the data probes, collect their results and pass them to the listeners
     */
    public void notifyListeners() {
        // All probes are started before any result is read, and each is started with a null
        // argument.
        for (CollectorMarker probe : measurementProbes) {
            probe.start(null);
        }
        final MeasurementResult.Builder builder = MeasurementResult.newBuilder();
        // Probes that return null are skipped, so the built result contains only the records that
        // were produced.
        for (CollectorMarker probe : measurementProbes) {
            if (probe.getResult() != null) builder.add(probe.getResult());
        }
        builder.setName("ui-update-measurement");
        result = builder.build();
        // The same fields object goes to every listener; a listener added during the loop may or
        // may not see it, because the copy-on-write set iterates over a snapshot.
        UiFieldsForOs fields = new UiFieldsForOs(new CellInfoReader(result));
        for (UiFieldsListener listener : listeners) {
            listener.onUiFieldsReady(fields);
        }
    }

    public void requestUpdate() {
        // getAndSet(false) reads and clears the flag in one atomic step, so when two threads call
        // at once only one starts the background task.
        if (running.getAndSet(false)) {
            ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
            requestExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    RemoteConfigStore remoteConfig = ConfigManager.getInstance().remoteConfig;
                    LocationSource locationSource;
                    // The remote flag defaults to false, so the fused provider is used only when
                    // the config sets the key to true; otherwise the LocationProvider2 singleton
                    // is used.
                    if (remoteConfig.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
                        Context context = RaltaTiaSdk.appContext;
                        AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
                        PermissionManager permissionManager = PermissionManager.Holder.INSTANCE;
                        FusedLocationProvider fusedProvider = FusedLocationProvider.InstanceHolder.INSTANCE;
                        locationSource = fusedProvider;
                        // initialise the fused provider only once
                        if (fusedProvider.fusedLocationClient == null) {
                            fusedProvider.permissionManager = permissionManager;
                            fusedProvider.locationSettings = new LocationSettings();
                            fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                            fusedProvider.settingsClient = new SettingsClient(context);
                            fusedProvider.appPrefs = prefs;
                            fusedProvider.remoteConfig = remoteConfig;
                            // savedLocation is read only after appPrefs is assigned on the line
                            // above.
                            fusedProvider.savedLocation = fusedProvider.appPrefs.getSavedLocation();
                            fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                            // startLocationUpdates() is called only after every field above has been assigned.
                            fusedProvider.startLocationUpdates();
                        }
                    } else {
                        locationSource = LocationProvider2.LocationHolder.instance;
                    }
                    // This manager is passed as the LocationListener, so updates arrive in
                    // onLocationChanged.
                    locationSource.addListener(UiMeasurementManager.this);
                }
            });
            // shutdown still lets the task submitted above run, but the executor accepts no more
            // work and its thread ends when that task finishes.
            requestExecutor.shutdown();
            // shutdownNow stops the scheduled executor held in the field and interrupts its
            // running tasks.
            executor.shutdownNow();
        }
    }

    public void addListener(UiFieldsListener listener) {
        String message = "addListener " + listener;
        // Null listeners are ignored, and the set keeps only one copy of a listener that is added
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onLocationChanged(TimeFixedLocation location) {
    }
}
