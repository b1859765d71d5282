package app.device.status;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.TelephonyManager;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Network and serving-cell values of one telephony manager: the operator and network type read
 * when it is made, the cell identity and signal from setCellInfo.
 */
public class CellInfoHolder implements DataRecord {
    public final Map<CellInfoField, Object> values = new EnumMap<>(CellInfoField.class);
    public String networkName;
    public String networkNameSim;

    @SuppressLint("MissingPermission")
    public CellInfoHolder(TelephonyManager telephonyManager) {
        values.put(CellInfoField.CI_POPULATED, false);
        if (telephonyManager == null) {
            return;
        }
        networkName = telephonyManager.getNetworkOperatorName();
        networkNameSim = telephonyManager.getSimOperatorName();
        values.put(CellInfoField.NETWORK_NAME, networkName);
        values.put(CellInfoField.NETWORK_NAME_SIM, networkNameSim);
        values.put(CellInfoField.NETWORK_ID, telephonyManager.getNetworkOperator());
        values.put(CellInfoField.NETWORK_ID_SIM, telephonyManager.getSimOperator());
        values.put(CellInfoField.IS_NETWORK_ROAMING, telephonyManager.isNetworkRoaming());
        // From API 30 (network type) and 31 (call state) these need READ_PHONE_STATE.
        try {
            int networkType = telephonyManager.getNetworkType();
            values.put(CellInfoField.NETWORK_TYPE_INT, networkType);
            values.put(CellInfoField.NETWORK_TYPE, CommonHelpers.networkTypeName(networkType));
        } catch (SecurityException e) {
        }
        try {
            values.put(CellInfoField.CALL_STATE, telephonyManager.getCallState());
        } catch (SecurityException e) {
        }
    }

    /**
     * Takes identity and signal of the first registered (serving) cell of the list.
     */
    public void setCellInfo(List<CellInfo> cells) {
        for (CellInfo cell : cells) {
            if (!cell.isRegistered()) {
                continue;
            }
            if (cell instanceof CellInfoGsm) {
                CellIdentityGsm identity = ((CellInfoGsm) cell).getCellIdentity();
                values.put(CellInfoField.GSM_LAC, identity.getLac());
                values.put(CellInfoField.GSM_CID, identity.getCid());
                values.put(CellInfoField.CS_GSM_DBM, ((CellInfoGsm) cell).getCellSignalStrength().getDbm());
            } else if (cell instanceof CellInfoLte) {
                CellIdentityLte identity = ((CellInfoLte) cell).getCellIdentity();
                values.put(CellInfoField.LTE_TAC, identity.getTac());
                values.put(CellInfoField.LTE_CI, identity.getCi());
                values.put(CellInfoField.LTE_PCI, identity.getPci());
                values.put(CellInfoField.CS_LTE_DBM, ((CellInfoLte) cell).getCellSignalStrength().getDbm());
            } else if (cell instanceof CellInfoCdma) {
                CellIdentityCdma identity = ((CellInfoCdma) cell).getCellIdentity();
                CellSignalStrengthCdma signal = ((CellInfoCdma) cell).getCellSignalStrength();
                values.put(CellInfoField.CDMA_NET_ID, identity.getNetworkId());
                values.put(CellInfoField.CDMA_SYS_ID, identity.getSystemId());
                values.put(CellInfoField.CDMA_BSID, identity.getBasestationId());
                values.put(CellInfoField.CDMA_LAT, identity.getLatitude());
                values.put(CellInfoField.CDMA_LNG, identity.getLongitude());
                values.put(CellInfoField.CS_CDMA_DBM, signal.getCdmaDbm());
                values.put(CellInfoField.CS_CDMA_ASU, signal.getAsuLevel());
                values.put(CellInfoField.CS_CDMA_ECIO, signal.getCdmaEcio());
                values.put(CellInfoField.CS_EVDO_DBM, signal.getEvdoDbm());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
                CellIdentityWcdma identity = ((CellInfoWcdma) cell).getCellIdentity();
                values.put(CellInfoField.WCDMA_LAC, identity.getLac());
                values.put(CellInfoField.WCDMA_CID, identity.getCid());
                values.put(CellInfoField.CS_WCDMA_DBM, ((CellInfoWcdma) cell).getCellSignalStrength().getDbm());
            } else {
                continue;
            }
            values.put(CellInfoField.CI_POPULATED, true);
            return;
        }
    }

    public Object getValue(FieldKey key) {
        return values.get(key);
    }

    /**
     * Name of the network type (e.g. "LTE"), null while unknown.
     */
    public String getNetworkType() {
        return (String) values.get(CellInfoField.NETWORK_TYPE);
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (CellInfoField field : CellInfoField.values()) {
            CommonHelpers.putValue(contentValues, field.name(), values.get(field));
        }
        return contentValues;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public enum CellInfoField implements FieldKey {
        NETWORK_TYPE(3000000, String.class),
        NETWORK_TYPE_INT(3000000, Integer.class),
        CALL_STATE(3000000, Integer.class),
        NETWORK_ID(3000000, String.class),
        NETWORK_ID_SIM(3000000, String.class),
        NETWORK_NAME(3000000, String.class),
        NETWORK_NAME_SIM(3000000, String.class),
        IS_NETWORK_ROAMING(3000000, Boolean.class),
        CI_POPULATED(3000000, Boolean.class),
        GSM_LAC(3000000, Integer.class),
        GSM_CID(3000000, Integer.class),
        WCDMA_LAC(3000000, Integer.class),
        WCDMA_CID(3000000, Integer.class),
        LTE_TAC(3000000, Integer.class),
        LTE_CI(3000000, Integer.class),
        LTE_PCI(3000000, Integer.class),
        CDMA_NET_ID(3000000, Integer.class),
        CDMA_SYS_ID(3000000, Integer.class),
        CDMA_BSID(3000000, Integer.class),
        CDMA_LAT(3000000, Integer.class),
        CDMA_LNG(3000000, Integer.class),
        CS_GSM_DBM(3000000, Integer.class),
        CS_WCDMA_DBM(3000000, Integer.class),
        CS_LTE_DBM(3000000, Integer.class),
        CS_CDMA_DBM(3000000, Integer.class),
        CS_CDMA_ASU(3000000, Integer.class),
        CS_CDMA_ECIO(3000000, Integer.class),
        CS_EVDO_DBM(3000000, Integer.class);

        public final int version;
        public final Class valueType;

        CellInfoField(int version, Class valueType) {
            this.version = version;
            this.valueType = valueType;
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
