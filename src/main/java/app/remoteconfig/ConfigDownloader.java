package app.remoteconfig;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.SdkCore;
import app.device.status.FusedLocationCallback;
import app.device.status.FusedLocationProvider;
import app.device.status.TimeFixedLocation;
import app.device.status.LocationProvider2;
import app.device.status.LocationSettings;
import app.device.status.LocationSource;
import app.core.helpers.CommonHelpers;
import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.monitor.Threads;
import app.permission.PermissionManager;
import app.settings.ClientSettings;
import app.settings.Settings2;

import f.b0;
import f.s;
import f.v;
import f.x;
import f.y;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Builds the config request from the client's base URL, client credentials and device details, and
 * sends it.
 */
public class ConfigDownloader implements ConfigDownloadSource {
    public final Settings2 clientSettings;
    public final NetworkIdentity networkIdentity;
    public final Context context;
    public final DeviceInfo deviceInfo;

    public ConfigDownloader(Context applicationContext, Settings2 settings, NetworkIdentity networkIdentity, DeviceInfo deviceInfo) {
        this.clientSettings = settings;
        this.networkIdentity = networkIdentity;
        this.context = applicationContext;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Returns the raw response without checking its status. Network errors propagate as
     * IOException to the caller.
     */
    public ConfigResponse download() throws IOException {
        s url;

        // these run speeds also send the device id and the last location with the request
        switch (deviceInfo.getRunSpeed()) {
            case 1:
            case 2:
            case 3:
            case 4:
                s.a_2 urlBuilder = buildRequest(((ClientSettings) clientSettings).getBaseUrl());
                urlBuilder.a(DeviceInfo.InfoKey.DEVICE_ID_TIME.name().toLowerCase(),
                        deviceInfo.getInfo(DeviceInfo.InfoKey.DEVICE_ID_TIME));
                urlBuilder.a(DeviceInfo.InfoKey.DEVICE_ID.name().toLowerCase(),
                        deviceInfo.getInfo(DeviceInfo.InfoKey.DEVICE_ID));

                {
                    RemoteConfigStore remoteConfig = ConfigManager.getInstance().remoteConfig;
                    LocationSource source;
                    // The location source depends on the background flag
                    // fused_location_provider_enabled, which defaults to false.
                    if (remoteConfig.backgroundConfig.getBooleanOr("fused_location_provider_enabled", false)) {
                        Context appContext = SdkCore.appContext;
                        AppPrefs appPrefs = AppPrefs.SingletonHolder.instance;
                        PermissionManager permissions = PermissionManager.Holder.INSTANCE;
                        FusedLocationProvider fusedSource = FusedLocationProvider.InstanceHolder.INSTANCE;
                        source = fusedSource;
                        // set up the fused location source on first use and start it
                        if (fusedSource.fusedLocationClient == null) {
                            fusedSource.permissionManager = permissions;
                            fusedSource.locationSettings = new LocationSettings();
                            fusedSource.fusedLocationClient = c.c.a.c.i.d_2.a(appContext);
                            fusedSource.settingsClient = new c.c.a.c.i.i(appContext);
                            fusedSource.appPrefs = appPrefs;
                            fusedSource.remoteConfig = remoteConfig;
                            fusedSource.savedLocation = fusedSource.appPrefs.getSavedLocation();
                            fusedSource.locationCallback = new FusedLocationCallback(fusedSource);
                            fusedSource.startLocationUpdates();
                        }
                    } else {
                        source = LocationProvider2.LocationHolder.instance;
                    }

                    // Without a last location, the latitude and longitude parameters are left out.
                    TimeFixedLocation location = source.getLastLocation();
                    if (location != null) {
                        // Rounds to at most four decimals, e.g. 51.507351 becomes 51.5074. The
                        // decimal separator follows the default locale.
                        DecimalFormat df = new DecimalFormat("#.####");
                        urlBuilder.a("latitude", df.format(location.latitude));
                        urlBuilder.a("longitude", df.format(location.longitude));
                    }
                    url = urlBuilder.a();
                    break;
                }

            default:
                url = buildRequest(((ClientSettings) clientSettings).getBaseUrl()).a();
                break;
        }

        // Both credentials come from ClientSettings and are sent as headers on every request.
        y.a_2 request = new y.a_2();
        request.a(url);
        request.c_4.a("X-CLIENT-ID", ((ClientSettings) clientSettings).clientId);
        request.c_4.a("X-CLIENT-SECRET", ((ClientSettings) clientSettings).clientSecret);
        request.c_4.a("Accept", "application/json; version=1.0");
        request.b();

        y requestWrapper = request.a();

        // The thread is registered with Threads only around the blocking call.
        Threads.Holder.instance.register(Thread.currentThread());
        v.b_2 clientBuilder = SdkCore.getInstance().httpClientBuilder();
        // Both durations set on the client builder are 3000 ms.
        clientBuilder.b(3000L, TimeUnit.MILLISECONDS);
        clientBuilder.a(3000L, TimeUnit.MILLISECONDS);

        b0 response = ((x) clientBuilder.a().a(requestWrapper)).a();
        Threads.Holder.instance.unregister(Thread.currentThread());

        return new ConfigResponse(response);
    }

    /**
     * Adds path config/back and the query parameters shared by every run speed. Operator codes are
     * cached in networkIdentity, so TelephonyManager is queried only while a field is null. An
     * unavailable service caches the empty string.
     */
    public s.a_2 buildRequest(String host) {

        try {
            s.a_2 urlBuilder = s.c(host).f();
            urlBuilder.a("config/back");

            String simOperator = "";
            if (networkIdentity.networkOperator == null) {
                TelephonyManager telephonyManager;
                String networkOperator;
                if (context != null && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null) {
                    networkOperator = telephonyManager.getNetworkOperator();
                } else {
                    networkOperator = "";
                }
                networkIdentity.networkOperator = networkOperator;
            }
            urlBuilder.a("network_id", networkIdentity.networkOperator);

            if (networkIdentity.simOperator == null) {
                if (context != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        simOperator = telephonyManager.getSimOperator();
                    }
                }
                networkIdentity.simOperator = simOperator;
            }
            urlBuilder.a("network_id_sim", networkIdentity.simOperator);

            urlBuilder.a(DeviceInfo.InfoKey.MODEL.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.MODEL));
            urlBuilder.a(
                    DeviceInfo.InfoKey.PACKAGE_NAME.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.PACKAGE_NAME));
            urlBuilder.a(CommonHelpers.ColumnDefinition.DC_VRS_CODE.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.DC_VRS_CODE)));
            urlBuilder.a(CommonHelpers.ColumnDefinition.CLIENT_VRS_CODE.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.CLIENT_VRS_CODE)));
            urlBuilder.a(CommonHelpers.ColumnDefinition.ANDROID_SDK.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.ANDROID_SDK)));
            urlBuilder.a(DeviceInfo.InfoKey.ANDROID_TARGET_SDK.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.ANDROID_TARGET_SDK));
            urlBuilder.a(CommonHelpers.ColumnDefinition.CONFIG_HASH.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.CONFIG_HASH)));

            return urlBuilder;
        } catch (NullPointerException ignored) {
            return null;
        }
    }
}
