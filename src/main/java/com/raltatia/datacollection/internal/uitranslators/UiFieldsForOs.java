package com.raltatia.datacollection.internal.uitranslators;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.measure.listener.CellInfoReader;
import app.core.helpers.CommonHelpers;
import app.device.status.CellInfoHolder;
import app.device.status.ServiceStateSnapshot;
import app.device.status.TimeFixedLocation;
import app.device.status.WifiData;
import app.monitor.NetworkGeneration;
import app.monitor.RadioTechnology;
import app.monitor.Utils;
import app.util.LogUtil;

@Keep
public class UiFieldsForOs extends UiFieldsOfNeighbourCellsForOs implements Parcelable {

    public static final Parcelable.Creator<UiFieldsForOs> CREATOR = new Parcelable.Creator<UiFieldsForOs>() {
        public UiFieldsForOs createFromParcel(Parcel in) {
            return new UiFieldsForOs(in);
        }

        public UiFieldsForOs[] newArray(int size) {
            return new UiFieldsForOs[size];
        }
    };

    /**
     * Stored in both latitude and longitude when no location fix is available.
     */
    public static final int INVALID_LOC_VALUE = -1;

    public final double mLongitude;
    public final String mMacAddress;
    public final String mCapabilities;
    public final long mTime;
    public final String mWifiBSSID;
    public final String mWifiSSID;
    public final int mWifiIP;
    public final int mMcc;
    public final int mNetworkConnectionType;
    public final boolean mWifiConnected;
    public final String mNetworkName;
    public final NetworkGeneration mNetworkGeneration;
    public final RadioTechnology mStrengthType;
    public final double mLatitude;

    public UiFieldsForOs(CellInfoReader uiFields) {
        super(uiFields);
        mWifiSSID = uiFields.getWifiValue(WifiData.WifiField.WF_SSID);
        mWifiBSSID = uiFields.getWifiValue(WifiData.WifiField.WF_BSSID);
        mWifiIP = Utils.asInt(uiFields.networkNames.getValue(WifiData.WifiField.WF_IP));
        mMacAddress = uiFields.getWifiValue(WifiData.WifiField.WF_MAC_ADDRESS);
        mCapabilities = uiFields.getWifiValue(WifiData.WifiField.WF_CAPABILITIES);

        // The MCC is the first three characters of the network ID, so "23415" gives 234. A null,
        // shorter or non-numeric ID leaves the MCC at 0.
        String networkId = uiFields.getNetworkId();
        int   mcc      = 0;

        if (networkId != null && networkId.length() >= 3) {
            try {
                mcc = Integer.parseInt(networkId.substring(0, 3));
            } catch (Exception ignore) {
            }
        }
        mMcc = mcc;

        mTime = uiFields.simInfo.getTimestamp();
        mNetworkConnectionType = uiFields.wifiInfo.getConnectionType();
        // isConnected returns a nullable Boolean, and null counts as not connected.
        mWifiConnected = uiFields.wifiInfo.isConnected() != null ? uiFields.wifiInfo.isConnected() : false;

        // Uses the network's name if present and falls back to the SIM's name. The result may
        // still be null.
        CellInfoHolder.CellInfoField name = CellInfoHolder.CellInfoField.NETWORK_NAME;
        if (uiFields.getString(name) == null) {
            name = CellInfoHolder.CellInfoField.NETWORK_NAME_SIM;
        }
        String networkName  = uiFields.getString(name);
        mNetworkName = networkName;

        Object networkTypeObj = uiFields.telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT);
        Object ssStateObj     = uiFields.cellIdentity.getValue(  ServiceStateSnapshot.ServiceStateField.SS_STATE);

        NetworkGeneration generation;
        // Service state takes precedence over network type. States 1, 2 and 3 map to fixed
        // generations, and any other state derives the generation from the network type. If either
        // value is missing, the generation is UNKNOWN.
        if (networkTypeObj != null && ssStateObj != null) {
            int type    = (Integer) networkTypeObj;
            int ssState = (Integer) ssStateObj;

            switch (ssState) {
                case 1:
                    generation = NetworkGeneration.OUT_OF_SERVICE;
                    break;
                case 3:
                    generation = NetworkGeneration.CELL_RADIO_OFF;
                    break;
                case 2:
                    generation = NetworkGeneration.EMERGENCY_CALLS_ONLY;
                    break;
                default:
                    generation = CommonHelpers.mapNetworkTypeToGeneration(type);
                    break;
            }
        } else {
            generation = NetworkGeneration.UNKNOWN;
        }
        mNetworkGeneration = generation;

        mStrengthType = CommonHelpers.mapRadioTechnology(
                (Integer) uiFields.telephony.getValue(CellInfoHolder.CellInfoField.NETWORK_TYPE_INT));

        TimeFixedLocation location = uiFields.deviceInfo.getLastLocation();
        // Both coordinates come from the same fix, so they are either both set or both
        // INVALID_LOC_VALUE.
        mLatitude  = location != null ? location.latitude : INVALID_LOC_VALUE;
        mLongitude = location != null ? location.longitude : INVALID_LOC_VALUE;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public int getMcc() {
        return this.mMcc;
    }

    public int getNetworkConnectionType() {
        return this.mNetworkConnectionType;
    }

    public NetworkGeneration getNetworkGeneration() {
        return this.mNetworkGeneration;
    }

    public String getNetworkName() {
        return this.mNetworkName;
    }

    public RadioTechnology getStrengthType() {
        return this.mStrengthType;
    }

    public long getTime() {
        return this.mTime;
    }

    public String getWifiBssid() {
        return this.mWifiBSSID;
    }

    public String getWifiCapabilities() {
        return this.mCapabilities;
    }

    public int getWifiIp() {
        return this.mWifiIP;
    }

    public String getWifiMac() {
        return this.mMacAddress;
    }

    public String getWifiSsid() {
        return this.mWifiSSID;
    }

    public boolean isWifiConnected() {
        return this.mWifiConnected;
    }

    public String toString() {
        StringBuilder sb = LogUtil.startBuilder("UiFieldsForOs{mLongitude=");
        sb.append(this.mLongitude);
        sb.append(", mMacAddress='");
        LogUtil.appendField(sb, this.mMacAddress, '\'', ", mCapabilities='");
        LogUtil.appendField(sb, this.mCapabilities, '\'', ", mTime=");
        sb.append(this.mTime);
        sb.append(", mWifiBSSID='");
        LogUtil.appendField(sb, this.mWifiBSSID, '\'', ", mWifiSSID='");
        LogUtil.appendField(sb, this.mWifiSSID, '\'', ", mWifiIP=");
        sb.append(this.mWifiIP);
        sb.append(", mMcc=");
        sb.append(this.mMcc);
        sb.append(", mNetworkConnectionType=");
        sb.append(this.mNetworkConnectionType);
        sb.append(", mWifiConnected=");
        sb.append(this.mWifiConnected);
        sb.append(", mNetworkName='");
        LogUtil.appendField(sb, this.mNetworkName, '\'', ", mNetworkGeneration=");
        sb.append(this.mNetworkGeneration);
        sb.append(", mStrengthType=");
        sb.append(this.mStrengthType);
        sb.append(", mLatitude=");
        sb.append(this.mLatitude);
        sb.append('}');
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly, after the superclass's fields. Moving
     * or adding a field on only one side shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.mLongitude);
        dest.writeString(this.mMacAddress);
        dest.writeString(this.mCapabilities);
        dest.writeLong(this.mTime);
        dest.writeString(this.mWifiBSSID);
        dest.writeString(this.mWifiSSID);
        dest.writeInt(this.mWifiIP);
        dest.writeInt(this.mMcc);
        dest.writeInt(this.mNetworkConnectionType);
        // The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (this.mWifiConnected ? 1 : 0));
        dest.writeString(this.mNetworkName);
        // Enums travel by name. If a constant is renamed, valueOf throws when reading a parcel
        // that carries the old name.
        dest.writeString(this.mNetworkGeneration.name());
        dest.writeString(this.mStrengthType.name());
        dest.writeDouble(this.mLatitude);
    }

    public UiFieldsForOs(Parcel in) {
        // The superclass reads its fields first, mirroring the order in writeToParcel.
        super(in);
        this.mLongitude = in.readDouble();
        this.mMacAddress = in.readString();
        this.mCapabilities = in.readString();
        this.mTime = in.readLong();
        this.mWifiBSSID = in.readString();
        this.mWifiSSID = in.readString();
        this.mWifiIP = in.readInt();
        this.mMcc = in.readInt();
        this.mNetworkConnectionType = in.readInt();
        this.mWifiConnected = in.readByte() != 0;
        this.mNetworkName = in.readString();
        this.mNetworkGeneration = NetworkGeneration.valueOf(in.readString());
        this.mStrengthType = RadioTechnology.valueOf(in.readString());
        this.mLatitude = in.readDouble();
    }
}
