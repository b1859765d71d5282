package app.remoteconfig;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.sdk.RaltaTiaSdk;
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

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the config request from the client's base URL, client credentials and device details, and
 * sends it.
 */
public class ConfigDownloader implements ConfigDownloadSource {
    public final ClientSettings clientSettings;
    public final NetworkIdentity networkIdentity;
    public final Context context;
    public final DeviceInfo deviceInfo;

    public ConfigDownloader(Context applicationContext, ClientSettings settings, NetworkIdentity networkIdentity, DeviceInfo deviceInfo) {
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
        HttpUrl url;

        // these run speeds also send the device id and the last location with the request
        switch (deviceInfo.getRunSpeed()) {
            case 1:
            case 2:
            case 3:
            case 4:
                HttpUrl.Builder urlBuilder = buildRequest(clientSettings.getBaseUrl());
                urlBuilder.addQueryParameter(DeviceInfo.InfoKey.DEVICE_ID_TIME.name().toLowerCase(),
                        deviceInfo.getInfo(DeviceInfo.InfoKey.DEVICE_ID_TIME));
                urlBuilder.addQueryParameter(DeviceInfo.InfoKey.DEVICE_ID.name().toLowerCase(),
                        deviceInfo.getInfo(DeviceInfo.InfoKey.DEVICE_ID));

                {
                    RemoteConfigStore remoteConfig = ConfigManager.getInstance().remoteConfig;
                    LocationSource source;
                    // The location source depends on the background flag
                    // fused_location_provider_enabled, which defaults to false.
                    if (remoteConfig.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
                        Context appContext = RaltaTiaSdk.appContext;
                        AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
                        PermissionManager permissions = PermissionManager.Holder.INSTANCE;
                        FusedLocationProvider fusedSource = FusedLocationProvider.InstanceHolder.INSTANCE;
                        source = fusedSource;
                        // set up the fused location source on first use and start it
                        if (fusedSource.fusedLocationClient == null) {
                            fusedSource.permissionManager = permissions;
                            fusedSource.locationSettings = new LocationSettings();
                            fusedSource.fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext);
                            fusedSource.settingsClient = new SettingsClient(appContext);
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
                        urlBuilder.addQueryParameter("latitude", df.format(location.latitude));
                        urlBuilder.addQueryParameter("longitude", df.format(location.longitude));
                    }
                    url = urlBuilder.build();
                    break;
                }

            default:
                url = buildRequest(clientSettings.getBaseUrl()).build();
                break;
        }

        // Both credentials come from ClientSettings and are sent as headers on every request.
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.addHeader("X-CLIENT-ID", clientSettings.clientId);
        request.addHeader("X-CLIENT-SECRET", clientSettings.clientSecret);
        request.addHeader("Accept", "application/json; version=1.0");
        request.get();

        Request requestWrapper = request.build();

        // The thread is registered with Threads only around the blocking call.
        Threads.Holder.instance.register(Thread.currentThread());
        OkHttpClient.Builder clientBuilder = RaltaTiaSdk.getHttpClient().newBuilder();
        // Both durations set on the client builder are 3000 ms.
        clientBuilder.readTimeout(3000L, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(3000L, TimeUnit.MILLISECONDS);

        Response response = clientBuilder.build().newCall(requestWrapper).execute();
        Threads.Holder.instance.unregister(Thread.currentThread());

        return new ConfigResponse(response);
    }

    /**
     * Adds path config/back and the query parameters shared by every run speed. Operator codes are
     * cached in networkIdentity, so TelephonyManager is queried only while a field is null. An
     * unavailable service caches the empty string.
     */
    public HttpUrl.Builder buildRequest(String host) {

        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(host).newBuilder();
            urlBuilder.addPathSegments("config/back");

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
            urlBuilder.addQueryParameter("network_id", networkIdentity.networkOperator);

            if (networkIdentity.simOperator == null) {
                if (context != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        simOperator = telephonyManager.getSimOperator();
                    }
                }
                networkIdentity.simOperator = simOperator;
            }
            urlBuilder.addQueryParameter("network_id_sim", networkIdentity.simOperator);

            urlBuilder.addQueryParameter(DeviceInfo.InfoKey.MODEL.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.MODEL));
            urlBuilder.addQueryParameter(
                    DeviceInfo.InfoKey.PACKAGE_NAME.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.PACKAGE_NAME));
            urlBuilder.addQueryParameter(CommonHelpers.ColumnDefinition.DC_VRS_CODE.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.DC_VRS_CODE)));
            urlBuilder.addQueryParameter(CommonHelpers.ColumnDefinition.CLIENT_VRS_CODE.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.CLIENT_VRS_CODE)));
            urlBuilder.addQueryParameter(CommonHelpers.ColumnDefinition.ANDROID_SDK.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.ANDROID_SDK)));
            urlBuilder.addQueryParameter(DeviceInfo.InfoKey.ANDROID_TARGET_SDK.name().toLowerCase(),
                    deviceInfo.getInfo(DeviceInfo.InfoKey.ANDROID_TARGET_SDK));
            urlBuilder.addQueryParameter(CommonHelpers.ColumnDefinition.CONFIG_HASH.name().toLowerCase(),
                    String.valueOf(CommonHelpers.getColumnVersion(CommonHelpers.ColumnDefinition.CONFIG_HASH)));

            return urlBuilder;
        } catch (NullPointerException ignored) {
            return null;
        }
    }
}
