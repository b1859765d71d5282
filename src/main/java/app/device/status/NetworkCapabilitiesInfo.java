package app.device.status;

import android.content.ContentValues;

import java.io.Serializable;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Snapshot of the active network's capabilities and transports. Fields are Boolean so that null
 * can mark a flag as not read. That happens when no capabilities were returned or the API level is
 * too low for that flag.
 */
public class NetworkCapabilitiesInfo implements DataRecord, Serializable {

    // Capabilities
    /**
     * Indicates this is a captive portal.
     */
    public Boolean captivePortal; // 17

    /**
     * Indicates that this network has CBS.
     */
    public Boolean cbsAvailable; // 5

    /**
     * Indicates that this network has DUN.
     */
    public Boolean dunAvailable; // 2

    /**
     * Indicates that this network has EIMS.
     */
    public Boolean eimsAvailable; // 10

    /**
     * Indicates that this network is available to foreground apps.
     */
    public Boolean foregroundApps; // 19

    /**
     * Indicates that this network has FOTA.
     */
    public Boolean fotaAvailable; // 3

    /**
     * Indicates that this network has IA.
     */
    public Boolean iaAvailable; // 7

    /**
     * Indicates that this network has IMS.
     */
    public Boolean imsAvailable; // 4

    /**
     * Indicates that this network is able to reach the Internet.
     */
    public Boolean internetAvailable; // 12

    /**
     * Indicates that this network has MMS.
     */
    public Boolean mmsAvailable; // 0

    /**
     * Indicates this network is not congested.
     */
    public Boolean notCongested; // 20

    /**
     * Indicates this network is not metered.
     */
    public Boolean notMetered; // 11

    /**
     * Indicates that this network is not restricted.
     */
    public Boolean notRestricted; // 13

    /**
     * Indicates that this network is not roaming.
     */
    public Boolean notRoaming; // 18

    /**
     * Indicates that this network is not suspended
     */
    public Boolean notSuspended; // 21

    /**
     * Indicates that this network is not a VPN.
     */
    public Boolean notVpn; // 15

    /**
     * Indicates that this network has RCS.
     */
    public Boolean rcsAvailable; // 8

    /**
     * Indicates that this network has SUPL.
     */
    public Boolean suplAvailable; // 1

    /**
     * Indicates that this network is trusted
     */
    public Boolean trusted; // 14

    /**
     * Indicates that connectivity on this network was validated.
     */
    public Boolean validated; // 16

    /**
     * Indicates that this network has WIFI-P2P.
     */
    public Boolean wifiP2pAvailable; // 6

    /**
     * Indicates that this network has XCAP.
     */
    public Boolean xcapAvailable; // 9
    // Transports

    /**
     * Indicates this network uses a Bluetooth transport.
     */
    public Boolean transportBluetooth; // 2

    /**
     * Indicates this network uses a Cellular transport.
     */
    public Boolean transportCellular; // 0

    /**
     * Indicates this network uses an Ethernet transport.
     */
    public Boolean transportEthernet; // 3

    /**
     * Indicates this network uses a LoWPAN transport.
     */
    public Boolean transportLowpan; // 6

    /**
     * Indicates this network uses a VPN transport.
     */
    public Boolean transportVpn; // 4

    /**
     * Indicates this network uses a Wi-Fi transport.
     */
    public Boolean transportWifi; // 1

    /**
     * Indicates this network uses a Wi-Fi Aware transport.
     */
    public Boolean transportWifiAware; // 5


    /**
     * Writes one entry per NetworkCapabilityField, keyed by the constant name, with null fields
     * passed on as null. A constant without a matching case gets a null value.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (NetworkCapabilityField field : NetworkCapabilityField.values()) {
            String key = field.getName();
            Object value = null;

            switch (field) {
                // Capability flags. The NOT_ keys are negative: true means, for example, that the
                // network is not metered or not roaming.
                case NC_IS_CAPTIVE_PORTAL:
                    value = captivePortal;
                    break;
                case NC_IS_CBS_AVAILABLE:
                    value = cbsAvailable;
                    break;
                case NC_IS_DUN_AVAILABLE:
                    value = dunAvailable;
                    break;
                case NC_IS_EIMS_AVAILABLE:
                    value = eimsAvailable;
                    break;
                case NC_IS_FOREGROUND_APPS:
                    value = foregroundApps;
                    break;
                case NC_IS_FOTA_AVAILABLE:
                    value = fotaAvailable;
                    break;
                case NC_IS_IA_AVAILABLE:
                    value = iaAvailable;
                    break;
                case NC_IS_IMS_AVAILABLE:
                    value = imsAvailable;
                    break;
                case NC_IS_INTERNET_AVAILABLE:
                    value = internetAvailable;
                    break;
                case NC_IS_MMS_AVAILABLE:
                    value = mmsAvailable;
                    break;
                case NC_IS_RCS_AVAILABLE:
                    value = rcsAvailable;
                    break;
                case NC_IS_SUPL_AVAILABLE:
                    value = suplAvailable;
                    break;
                case NC_IS_WIFI_P2P_AVAILABLE:
                    value = wifiP2pAvailable;
                    break;
                case NC_IS_XCAP_AVAILABLE:
                    value = xcapAvailable;
                    break;
                case NC_IS_NOT_CONGESTED:
                    value = notCongested;
                    break;
                case NC_IS_NOT_METERED:
                    value = notMetered;
                    break;
                case NC_IS_NOT_RESTRICTED:
                    value = notRestricted;
                    break;
                case NC_IS_NOT_ROAMING:
                    value = notRoaming;
                    break;
                case NC_IS_NOT_SUSPENDED:
                    value = notSuspended;
                    break;
                case NC_IS_NOT_VPN:
                    value = notVpn;
                    break;
                case NC_IS_TRUSTED:
                    value = trusted;
                    break;
                case NC_IS_VALIDATED:
                    value = validated;
                    break;
                // Transport flags. Each is read on its own, so more than one can be true at once.
                case NC_IS_TRANSPORT_BLUETOOTH:
                    value = transportBluetooth;
                    break;
                case NC_IS_TRANSPORT_CELLULAR:
                    value = transportCellular;
                    break;
                case NC_IS_TRANSPORT_ETHERNET:
                    value = transportEthernet;
                    break;
                case NC_IS_TRANSPORT_LOWPAN:
                    value = transportLowpan;
                    break;
                case NC_IS_TRANSPORT_VPN:
                    value = transportVpn;
                    break;
                case NC_IS_TRANSPORT_WIFI:
                    value = transportWifi;
                    break;
                case NC_IS_TRANSPORT_WIFI_AWARE:
                    value = transportWifiAware;
                    break;
            }

            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    /**
     * Capabilities raise no scheduling event. This returns null, not EMPTY.
     */
    @Override
    public ScheduleEvent getEvent() {
        return null;
    }

    /**
     * Column keys, all Boolean and all introduced at version 3040000. The constant name is the
     * stored key, so renaming a constant changes the column.
     */
    public enum NetworkCapabilityField implements FieldKey {
        NC_IS_CAPTIVE_PORTAL(3040000, Boolean.class),
        NC_IS_CBS_AVAILABLE(3040000, Boolean.class),
        NC_IS_DUN_AVAILABLE(3040000, Boolean.class),
        NC_IS_EIMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_FOREGROUND_APPS(3040000, Boolean.class),
        NC_IS_FOTA_AVAILABLE(3040000, Boolean.class),
        NC_IS_IA_AVAILABLE(3040000, Boolean.class),
        NC_IS_IMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_INTERNET_AVAILABLE(3040000, Boolean.class),
        NC_IS_MMS_AVAILABLE(3040000, Boolean.class),
        NC_IS_RCS_AVAILABLE(3040000, Boolean.class),
        NC_IS_SUPL_AVAILABLE(3040000, Boolean.class),
        NC_IS_WIFI_P2P_AVAILABLE(3040000, Boolean.class),
        NC_IS_XCAP_AVAILABLE(3040000, Boolean.class),
        NC_IS_NOT_CONGESTED(3040000, Boolean.class),
        NC_IS_NOT_METERED(3040000, Boolean.class),
        NC_IS_NOT_RESTRICTED(3040000, Boolean.class),
        NC_IS_NOT_ROAMING(3040000, Boolean.class),
        NC_IS_NOT_SUSPENDED(3040000, Boolean.class),
        NC_IS_NOT_VPN(3040000, Boolean.class),
        NC_IS_TRUSTED(3040000, Boolean.class),
        NC_IS_VALIDATED(3040000, Boolean.class),
        NC_IS_TRANSPORT_BLUETOOTH(3040000, Boolean.class),
        NC_IS_TRANSPORT_CELLULAR(3040000, Boolean.class),
        NC_IS_TRANSPORT_ETHERNET(3040000, Boolean.class),
        NC_IS_TRANSPORT_LOWPAN(3040000, Boolean.class),
        NC_IS_TRANSPORT_VPN(3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI(3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI_AWARE(3040000, Boolean.class);

        public final int version;
        public final Class valueType;

        NetworkCapabilityField(int version, Class valueType) {
            this.valueType = valueType;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return valueType;
        }

        @Override
        public int getVersion() {
            return version;
        }
    }

}
