/*
 * Derives cell readings from a CellInfoReader into final fields: cid, lac and psc values chosen by
 * radio technology, the raw signal, a bar count and a percentage computed from two signal
 * readings, and the network id and type name. Most choices switch on the ordinal of
 * CommonHelpers.mapRadioTechnology, so reordering RadioTechnology constants would change which
 * cell fields are read. UiFieldsForOs extends this class and writes these fields before its own.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.measure.listener.CellInfoReader;
import app.measure.listener.UiMeasurement;
import app.core.helpers.CommonHelpers;
import app.device.status.CellInfoHolder;
import app.device.status.ServiceStateSnapshot;
import app.monitor.RadioTechnology;
import app.util.LogUtil;

@Keep
public class UiFieldsOfNeighbourCellsForOs implements Parcelable {

    public static final Parcelable.Creator<UiFieldsOfNeighbourCellsForOs> CREATOR = new Parcelable.Creator<UiFieldsOfNeighbourCellsForOs>() {
        public UiFieldsOfNeighbourCellsForOs createFromParcel(Parcel in) {
            return new UiFieldsOfNeighbourCellsForOs(in);
        }

        public UiFieldsOfNeighbourCellsForOs[] newArray(int size) {
            return new UiFieldsOfNeighbourCellsForOs[size];
        }
    };

    public final String mNetworkId;
    public final String mNetworkTypeDetailed;
    /**
     * -1 unless the radio technology matches one of the cases in the constructor.
     */
    public final int mOldCid;
    public final int mOldLac;
    public final int mOldPsc;
    public final int mSignalStrength;
    public final int mSignalStrengthBars;
    public final int mSignalStrengthPercent;

    public UiFieldsOfNeighbourCellsForOs(UiMeasurement uiFields) {

        // The cast throws ClassCastException if given any other UiMeasurement type.
        CellInfoReader in = (CellInfoReader) uiFields;

        int networkType = in.getNetworkType();

        int cid = -1;
        // Ordinals 1 and 3 read CDMA_BSID, 2 reads GSM_CID and 5 reads LTE_CI. WCDMA reads
        // WCDMA_CID only when CI_POPULATED is true, and that flag is read only for WCDMA because
        // && short-circuits.
        switch (CommonHelpers.mapRadioTechnology(networkType).ordinal()) {
            case 1:
            case 3:
                cid = in.getCellInt(CellInfoHolder.CellInfoField.CDMA_BSID);
                break;
            case 2:
                cid = in.getCellInt(CellInfoHolder.CellInfoField.GSM_CID);
                break;
            case 5:
                cid = in.getCellInt(CellInfoHolder.CellInfoField.LTE_CI);
                break;
            default:
                if (CommonHelpers.mapRadioTechnology(networkType) == RadioTechnology.WCDMA
                        && (Boolean) in.telephony.getValue(CellInfoHolder.CellInfoField.CI_POPULATED)) {
                    cid = in.getCellInt(CellInfoHolder.CellInfoField.WCDMA_CID);
                }
                break;
        }
        this.mOldCid = cid;

        int lac;
        int networkType2 = in.getNetworkType();

        int apiVersion = Build.VERSION.SDK_INT;
        // On API 16 or lower, || short-circuits and CI_POPULATED is not read. In that case, or
        // when the flag is false, ordinals 4 and 5 both read GSM_LAC and other technologies use
        // getLac. When the flag is true on newer APIs, every technology uses getLac.
        if ((apiVersion <= 16) || !(Boolean) in.telephony.getValue(CellInfoHolder.CellInfoField.CI_POPULATED)) {

            int techId = CommonHelpers.mapRadioTechnology(networkType2).ordinal();
            if (techId == 4) {
                lac = in.getCellInt(CellInfoHolder.CellInfoField.GSM_LAC);
            } else if (techId == 5) {
                lac = in.getCellInt(CellInfoHolder.CellInfoField.GSM_LAC);
            } else {
                lac = in.getLac(networkType2);
            }
        } else {
            lac = in.getLac(networkType2);
        }

        this.mOldLac = lac;

        int psc = -1;

        int techId = CommonHelpers.mapRadioTechnology(in.getNetworkType()).ordinal();
        // Ordinals 1 and 3 read CDMA_SYS_ID and 5 reads LTE_PCI; any other technology leaves -1.
        switch (techId) {
            case 1:
                psc = in.getCellInt(CellInfoHolder.CellInfoField.CDMA_SYS_ID);
                break;
            case 5:
                psc = in.getCellInt(CellInfoHolder.CellInfoField.LTE_PCI);
                break;
            case 3:
                psc = in.getCellInt(CellInfoHolder.CellInfoField.CDMA_SYS_ID);
                break;
        }
        this.mOldPsc = psc;
        this.mSignalStrength = in.getSignalStrength();

        // The bar score averages the two signal readings; for getSignalStrength 9 and getSignalDbm
        // 3, strength is 6.0, which fails the < 6 test and lands on 3 bars.
        float strength = (float) (in.getSignalStrength() + in.getSignalDbm()) / 2.0f;

        ServiceStateSnapshot.ServiceStateField field = ServiceStateSnapshot.ServiceStateField.SS_STATE;
        Integer state = (Integer) in.cellIdentity.getValue(field);
        int barsCount = 0;

        // Bars are computed only when SS_STATE is present and 0; negative scores give 0, scores
        // above 90 give 6, and the ladder below assigns 0 to 6 bars at thresholds 2, 3, 6, 8, 14
        // and 18.
        if (state != null && state == 0) {
            if (strength < 0.0f) {
                barsCount = 0;
            } else if (strength > 90.0f) {
                barsCount = 6;
            } else if (strength < 2.0f) {
                barsCount = 0;
            } else if (strength < 3.0f) {
                barsCount = 1;
            } else if (strength < 6.0f) {
                barsCount = 2;
            } else if (strength < 8.0f) {
                barsCount = 3;
            } else if (strength < 14.0f) {
                barsCount = 4;
            } else if (strength < 18.0f) {
                barsCount = 5;
            } else {
                barsCount = 6;
            }
        }
        this.mSignalStrengthBars = barsCount;
        int signalDbm = in.getSignalDbm();
        // value is the sum of both readings divided by signalDbm; with getSignalStrength 50 and
        // signalDbm -100 it is -50 / -100 = 0.5, result is 16.5, and 66.438561898 × log10(16.5) ≈
        // 80.9 rounds to 81 percent.
        double value = ((double) (in.getSignalStrength() + signalDbm) * 1.0d) / ((double) signalDbm);

        float result = (float) ((31.0d * value) + 1.0d);
        // A result below 1, which comes from a negative value, gives 0; larger results are clamped
        // to 100 before rounding. A signalDbm of 0 divides by zero in double arithmetic and yields
        // an infinity or NaN instead of an exception.
        if (result < 1.0f) {
            this.mSignalStrengthPercent = 0;
        } else {
            this.mSignalStrengthPercent = (int) Math.round(Math.max(0.0d, Math.min(66.438561898d * Math.log10(result), 100.0d)));
        }

        CellInfoHolder.CellInfoField name = CellInfoHolder.CellInfoField.NETWORK_ID;
        // Uses the SIM-side network id when the network one is absent; the value may still be
        // null.
        if (in.getString(name) == null) {
            name = CellInfoHolder.CellInfoField.NETWORK_ID_SIM;
        }
        String netId = in.getString(name);
        this.mNetworkId = netId;

        Object value2 = in.cellIdentity.getValue(ServiceStateSnapshot.ServiceStateField.SS_STATE);
        String netType;
        // The type name is filled only when SS_STATE is 0; otherwise it is the empty string, not
        // null.
        if (value2 == null || ((Integer) value2).intValue() != 0) {
            netType = "";
        } else {
            int netTypeInt = ((Integer) in.telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT)).intValue();
            netType = CommonHelpers.networkTypeName(netTypeInt);
        }
        this.mNetworkTypeDetailed = netType;
    }

    public String getNetworkId() {
        return this.mNetworkId;
    }

    public String getNetworkTypeDetailed() {
        return this.mNetworkTypeDetailed;
    }

    public int getOldCid() {
        return this.mOldCid;
    }

    public int getOldLac() {
        return this.mOldLac;
    }

    public int getOldPsc() {
        return this.mOldPsc;
    }

    public int getSignalStrengthDbm() {
        return this.mSignalStrength;
    }

    public int getSignalStrengthPercent() {
        return this.mSignalStrengthPercent;
    }

    public int getStrengthBars() {
        return this.mSignalStrengthBars;
    }

    public String toString() {
        StringBuilder sb = LogUtil.newBuilder("UiFieldsOfNeighbourCellsForOs{mNetworkId='");
        LogUtil.appendField(sb, this.mNetworkId, '\'', ", mNetworkTypeDetailed='");
        LogUtil.appendField(sb, this.mNetworkTypeDetailed, '\'', ", mSignalStrengthBars=");
        sb.append(this.mSignalStrengthBars);
        sb.append(", mSignalStrengthPercent=");
        sb.append(this.mSignalStrengthPercent);
        sb.append(", mOldLac=");
        sb.append(this.mOldLac);
        sb.append(", mOldPsc=");
        sb.append(this.mOldPsc);
        sb.append(", mOldCid=");
        sb.append(this.mOldCid);
        sb.append(", mSignalStrength=");
        sb.append(this.mSignalStrength);
        sb.append('}');
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declarations; the Parcel constructor reads in this
     * same order, and UiFieldsForOs writes its own fields after these.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mNetworkId);
        dest.writeString(this.mNetworkTypeDetailed);
        dest.writeInt(this.mSignalStrengthBars);
        dest.writeInt(this.mSignalStrengthPercent);
        dest.writeInt(this.mOldLac);
        dest.writeInt(this.mOldPsc);
        dest.writeInt(this.mOldCid);
        dest.writeInt(this.mSignalStrength);
    }

    public UiFieldsOfNeighbourCellsForOs(Parcel in) {
        this.mNetworkId = in.readString();
        this.mNetworkTypeDetailed = in.readString();
        this.mSignalStrengthBars = in.readInt();
        this.mSignalStrengthPercent = in.readInt();
        this.mOldLac = in.readInt();
        this.mOldPsc = in.readInt();
        this.mOldCid = in.readInt();
        this.mSignalStrength = in.readInt();
    }
}
