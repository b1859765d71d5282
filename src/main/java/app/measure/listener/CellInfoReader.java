/*
 * Reads UI values out of one MeasurementResult. The constructor pulls one record of each type out
 * of the result's records keyed by class. The getters then read fields from those records, mostly
 * the CellInfoHolder and SignalStrengthSnapshot records. Most getters branch on the ordinal of
 * CommonHelpers.mapRadioTechnology for the current network type to choose which field to read.
 */
package app.measure.listener;

import android.os.Build;

import app.measurement.MeasurementResult;
import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.device.status.CellInfoHolder;
import app.device.status.LocationSnapshot;
import app.device.status.ServiceStateSnapshot;
import app.device.status.SignalStrengthSnapshot;
import app.device.status.NetworkTypeRecord;
import app.device.status.TimeData;
import app.device.status.WifiData;
import app.monitor.Utils;

public class CellInfoReader implements UiMeasurement {
    public final CellInfoHolder telephony;
    /**
     * Holds the ServiceStateSnapshot record taken from the result.
     */
    public final ServiceStateSnapshot cellIdentity;
    public final TimeData simInfo;
    /**
     * Holds the NetworkTypeRecord record taken from the result.
     */
    public final NetworkTypeRecord wifiInfo;
    /**
     * Holds the WifiData record; getWifiValue reads from it.
     */
    public final WifiData networkNames;
    public LocationSnapshot deviceInfo;
    public final SignalStrengthSnapshot signal;

    public CellInfoReader(MeasurementResult result) {
        // Every record is looked up by its exact class key; clz.cast lets null through, so a
        // record stored as null leaves its field null.
        this.telephony = getComponent(result, CellInfoHolder.class);
        this.signal = getComponent(result, SignalStrengthSnapshot.class);
        this.cellIdentity = getComponent(result, ServiceStateSnapshot.class);
        this.simInfo = getComponent(result, TimeData.class);
        this.wifiInfo = getComponent(result, NetworkTypeRecord.class);
        this.networkNames = getComponent(result, WifiData.class);
        this.deviceInfo = getComponent(result, LocationSnapshot.class);
    }

    public final <T extends DataRecord> T getComponent(MeasurementResult result, Class clz) {
        // The unchecked cast to T is only as correct as the class the caller passes; clz.cast
        // throws ClassCastException if the stored record is of another type.
        return (T) clz.cast(result.records.get(clz));
    }


    public int getSignalStrength() {
        // Without a network type there is nothing to map, so this returns 0.
        if (telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT) == null) return 0;

        int networkType = getNetworkType();
        // API 17+ with populated cell info: prefer the cell signal strength readings
        if (Build.VERSION.SDK_INT > 16
                && (Boolean) telephony.getValue(CellInfoHolder.CellInfoField.CI_POPULATED)) {
            switch (CommonHelpers.mapRadioTechnology(networkType).ordinal()) {
                case 0:
                case 1:
                    return getCellInt(CellInfoHolder.CellInfoField.CS_EVDO_DBM);
                case 2:
                    // A cell GSM dBm reading is used only when it is below -1; otherwise the
                    // reading is converted from the signal strength value as value*2-113, so 15
                    // gives -83.
                    if (getCellInt(CellInfoHolder.CellInfoField.CS_GSM_DBM).intValue() < -1) {
                        return getCellInt(CellInfoHolder.CellInfoField.CS_GSM_DBM);
                    }
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
                case 3:
                    return getCellInt(CellInfoHolder.CellInfoField.CS_CDMA_DBM);
                case 4:
                    if (Build.VERSION.SDK_INT > 18) {
                        // The WCDMA cell reading is used only when it lies in (-113, -2]: -90 is
                        // returned as is, while -1 or -120 falls back to the value*2-113 formula.
                        if (getCellInt(CellInfoHolder.CellInfoField.CS_WCDMA_DBM).intValue() <= -2 && getCellInt(CellInfoHolder.CellInfoField.CS_WCDMA_DBM).intValue() > -113) {
                            return getCellInt(CellInfoHolder.CellInfoField.CS_WCDMA_DBM);
                        }
                        return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
                    }
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
                case 5: {
                    int rsrp = getSignalInt(SignalStrengthSnapshot.SignalStrengthField.LTE_RSRP);
                    // An LTE_RSRP of -1 counts as absent, and the cell LTE dBm is used in its
                    // place.
                    return rsrp == -1 ? getCellInt(CellInfoHolder.CellInfoField.CS_LTE_DBM).intValue() : rsrp;
                }
                default:
                    // Unmatched ordinals give 0 on this path, while the fallback path below uses
                    // the GSM formula for them.
                    return 0;
            }
        } else {
            // fall back to the signal strength readings
            switch (CommonHelpers.mapRadioTechnology(networkType).ordinal()) {
                case 0:
                case 1:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.EVDO_DBM);
                case 2:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
                case 3:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.CDMA_DBM);
                case 4:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
                case 5:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.LTE_RSRP);
                default:
                    return getSignalInt(SignalStrengthSnapshot.SignalStrengthField.GSM_SIGNAL_STRENGTH) * 2 - 113;
            }
        }
    }

    public final int getNetworkType() {
        Object networkType = telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT);
        // -1 is the value used when no network type was recorded.
        return networkType != null ? (Integer) networkType : -1;
    }

    public final String getString(CellInfoHolder.CellInfoField key) {
        return (String) telephony.getValue(key);
    }

    public final Integer getCellInt(CellInfoHolder.CellInfoField key) {
        // Utils.asInt converts the raw field value; the Integer it returns is unboxed wherever a
        // caller returns int.
        return Utils.asInt(telephony.getValue(key));
    }

    public final int getSignalInt(SignalStrengthSnapshot.SignalStrengthField key) {
        return Utils.asInt(signal.getValue(key));
    }

    /**
     * Returns 140 for ordinals 1, 3 and 5, and 113 for ordinals 0, 2 and 4, for any other ordinal
     * and when no network type is present.
     */
    public final int getSignalDbm() {
        Integer networkType = (Integer) telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT);
        if (networkType == null) return 113;
        switch (CommonHelpers.mapRadioTechnology(networkType).ordinal()) {
            case 0:
                return 113;
            case 1:
                return 140;
            case 2:
                return 113;
            case 3:
                return 140;
            case 4:
                return 113;
            case 5:
                return 140;
            default:
                return 113;
        }
    }

    public String getNetworkId() {
        // Prefers NETWORK_ID and reads NETWORK_ID_SIM only when NETWORK_ID is null.
        return getString(getString(CellInfoHolder.CellInfoField.NETWORK_ID) != null ? CellInfoHolder.CellInfoField.NETWORK_ID : CellInfoHolder.CellInfoField.NETWORK_ID_SIM);
    }

    public final Integer getLac (int networkType){
        // Ordinals 0 and 2 read GSM_LAC, 1 and 3 read CDMA_NET_ID, 4 reads WCDMA_LAC and 5 reads
        // LTE_TAC; any other ordinal also reads GSM_LAC.
        switch (CommonHelpers.mapRadioTechnology(networkType).ordinal()) {
            case 0:
                return getCellInt(CellInfoHolder.CellInfoField.GSM_LAC);
            case 1:
                return getCellInt(CellInfoHolder.CellInfoField.CDMA_NET_ID);
            case 2:
                return getCellInt(CellInfoHolder.CellInfoField.GSM_LAC);
            case 3:
                return getCellInt(CellInfoHolder.CellInfoField.CDMA_NET_ID);
            case 4:
                return getCellInt(CellInfoHolder.CellInfoField.WCDMA_LAC);
            case 5:
                return getCellInt(CellInfoHolder.CellInfoField.LTE_TAC);
            default:
                return getCellInt(CellInfoHolder.CellInfoField.GSM_LAC);
        }
    }

    public String getWifiValue(WifiData.WifiField key) {
        // Utils.asString converts whatever raw value the WifiData record stores for the key.
        return Utils.asString(networkNames.getValue(key));
    }
}
