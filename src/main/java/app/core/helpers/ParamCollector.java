/*
 * Resolves one requested parameter, named by a ParamKey, to a value. The value comes from stored
 * preferences, permission measurements, cell info, remote config flags, telephony services, a
 * one-shot location snapshot or a Play services constant. getValue first checks the UTM keys
 * against the preferences store, then dispatches the other keys through a switch. Operator names,
 * the data-subscription MCC/MNC and the location are cached in fields once a non-null value is
 * found, so later calls reuse them. Permission state and roaming are measured again on every call,
 * and keys with nothing to report return null.
 */
package app.core.helpers;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.GoogleApiAvailability;
import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementInstruction;
import app.device.status.CellInfoHolder;
import app.device.status.CellInfoSensor;
import app.device.status.LocationProvider;
import app.device.status.LocationSnapshot;
import app.device.status.PermissionMeasurement;
import app.device.status.PermissionState;
import app.device.status.SubscriptionInfoRecord;
import app.monitor.AppPrefs;
import app.monitor.FieldKey;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ParamCollector {
    /**
     * Permission state from the most recent getSessionValue call; each call overwrites it.
     */
    public PermissionState session;
    public String networkName;
    public String simName;
    /**
     * MCC/MNC text of the default data subscription, left null until one is found, so every
     * TOS_SB_NETWORK_ID request retries the lookup until a value sticks.
     */
    public String mccMnc;
    public LocationSnapshot location;
    public final ParamKey[] utmKeys = {ParamKey.UTM_SOURCE, ParamKey.UTM_MEDIUM, ParamKey.UTM_TERM,
            ParamKey.UTM_CONTENT, ParamKey.UTM_CAMPAIGN};
    /**
     * Used by getValue to test whether a key is one of the five UTM keys.
     */
    public final ArrayList<ParamKey> utmKeyList = new ArrayList<>(Arrays.asList(utmKeys));

    /**
     * Get parameter by given key.
     *
     * @param key Enum value for which key is needed
     * @return Object for key param
     */
    public Object getValue(final ParamKey key) {

        // UTM keys read the string stored under the enum name, or "" when none is stored, and
        // return here, so they never reach the switch below.
        if (utmKeyList.contains(key)) {
            return AppPrefs.DeviceInfoHolder.instance
                    .getPreferences()
                    .getString(key.name(), "");
        }
        switch (key) {
            case UTM_SOURCE: {
                break;
            }
            case UTM_MEDIUM: {
                break;
            }
            case UTM_TERM: {
                break;
            }
            case UTM_CONTENT: {
                break;
            }
            case UTM_CAMPAIGN: {
                break;
            }
            // The three foreground permission keys each run a fresh PermissionMeasurement and look
            // up the manifest permission name, while background location is answered by
            // PermissionManager instead.
            case PM_READ_PHONE_STATE:
                return getSessionValue(Manifest.permission.READ_PHONE_STATE);
            case PM_ACCESS_FINE_LOCATION:
                return getSessionValue(Manifest.permission.ACCESS_FINE_LOCATION);
            case PM_ACCESS_COARSE_LOCATION:
                return getSessionValue(Manifest.permission.ACCESS_COARSE_LOCATION);
            case PM_ACCESS_BACKGROUND_LOCATION:
                return PermissionManager.Holder.INSTANCE.backgroundLocationState();
            // A new cell info sensor is started for every call; a null holder or a non-Boolean
            // field is swallowed, leaving null, and otherwise true or false become 1 or 0.
            case IS_NETWORK_ROAMING: {
                CellInfoSensor cellInfoSensor = new CellInfoSensor();
                cellInfoSensor.start((MeasurementInstruction) null);
                CellInfoHolder dataSource = (CellInfoHolder) cellInfoSensor.getResult();
                Boolean value = null;
                try {
                    value = (Boolean) dataSource.getValue(CellInfoHolder.CellInfoField.IS_NETWORK_ROAMING);
                } catch (ClassCastException | NullPointerException ignore) {
                    // value stays null
                }
                return toInteger(value);
            }
            // These flags default to false when the config key is absent, so they return 0 rather
            // than null.
            case IS_CORE_ENABLED:
                return toInteger(ConfigManager.getInstance().remoteConfig.backgroundConfig.getBoolean("core_enabled", false));

            case IS_SPEED_CELL_ENABLED:
                return toInteger(ConfigManager.getInstance().remoteConfig.backgroundConfig.getBoolean("speed_cell_enabled", false));
            case IS_SPEED_WIFI_ENABLED:
                return toInteger(ConfigManager.getInstance().remoteConfig.backgroundConfig.getBoolean("speed_wifi_enabled", false));
            case TOS_NETWORK_NAME: {
                // A single lookup fills both networkName and simName, so whichever of these two
                // keys is asked first also caches the other.
                if (networkName == null) loadOperatorNames();
                return networkName;
            }
            case TOS_NETWORK_NAME_SIM: {
                if (simName == null) loadOperatorNames();
                return simName;
            }
            case TOS_SB_NETWORK_ID: {
                if (mccMnc == null) {
                    // getDefaultDataSubscriptionId needs API 24 (N), so older devices always get
                    // null here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return mccMnc;
                    }
                    // Without phone state permission the lookup is skipped and null is returned.
                    if (PermissionManager.Holder.INSTANCE.hasPhoneState()) {
                        try {
                            SubscriptionManager subscriptionManager = (SubscriptionManager) RaltaTiaSdk.appContext
                                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            if (subscriptionManager == null) {
                                return mccMnc;
                            }
                            SubscriptionInfo sim =
                                    subscriptionManager
                                            .getActiveSubscriptionInfo(SubscriptionManager
                                                    .getDefaultDataSubscriptionId());
                            // StringBuilder turns a null into the text "null". For example, if
                            // mccMncOf gives null, mccMnc becomes "null" and is reset to null
                            // here, keeping the field unset so the next call retries.
                            if (sim != null) {
                                StringBuilder networkId = new StringBuilder();
                                networkId.append(SubscriptionInfoRecord.mccMncOf(sim));
                                mccMnc = networkId.toString();
                                if (mccMnc.equals("null")) {
                                    mccMnc = null;
                                }
                            }
                        } catch (NoClassDefFoundError e) {
                            // subscription API not available
                        }
                    }
                }
                return mccMnc;
            }
            // Both coordinates come from the same cached snapshot; with no snapshot the case
            // breaks out to the final return null.
            case TOS_LATITUDE: {
                LocationSnapshot locationSnapshot = getLocation();
                if (locationSnapshot != null) {
                    return Double.valueOf(locationSnapshot.getLastLocation().latitude);
                }
                break;
            }
            case TOS_LONGITUDE: {
                LocationSnapshot locationSnapshot = getLocation();
                if (locationSnapshot != null) {
                    return Double.valueOf(locationSnapshot.getLastLocation().longitude);
                }
                break;
            }
            // A constant from the bundled client library, returned without querying the device.
            case TOS_GOOGLE_PLAY_SERVICES_VERSION:
                return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    public final void loadOperatorNames() {
        TelephonyManager tpm = (TelephonyManager) RaltaTiaSdk.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        networkName = tpm.getNetworkOperatorName();
        simName = tpm.getSimOperatorName();
    }

    /**
     * Runs the location provider once (start, then stop) and keeps the snapshot it returns; a null
     * result leaves the field null, so the next call tries again.
     */
    public final LocationSnapshot getLocation() {
        if (location == null) {
            LocationProvider locationProvider = new LocationProvider();
            locationProvider.start((MeasurementInstruction) null);
            location = locationProvider.stop();
        }
        return location;
    }

    /**
     * Maps true to 1 and false to 0, and passes null through as null.
     */
    public static Integer toInteger(Boolean value) {
        if (value == null) {
            return null;
        } else {
            return value ? 1 : 0;
        }
    }

    /**
     * Each call runs a new measurement and stores its permissionState in session; the return of
     * getResult is not used, and the value is read from that field by permission name.
     */
    public final Object getSessionValue(String permission) {

        PermissionMeasurement m = new PermissionMeasurement();
        m.start((MeasurementInstruction) null);
        m.getResult();
        session = m.permissionState;
        return session.getByName(permission);
    }

    /**
     * Enum for keys of params.
     */
    public enum ParamKey implements FieldKey {
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),

        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),

        IS_NETWORK_ROAMING(3028000, Boolean.class),

        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),

        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class),
        TOS_GOOGLE_PLAY_SERVICES_VERSION(3033000, Integer.class);

        public final int sdkVersion;
        public final Class type;

        ParamKey(int sdkVersion, Class type) {
            this.sdkVersion = sdkVersion;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getVersion() {
            return sdkVersion;
        }

        @Override
        public Class getType() {
            return this.type;
        }
    }
}
