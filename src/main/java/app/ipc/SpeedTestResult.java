/*
 * Holds one speed test's measurements and network context and moves them across binder calls as a
 * Parcelable. writeToParcel and the Parcel constructor handle every field in one fixed sequence,
 * which differs from the declaration order. CREATOR rebuilds instances through that constructor.
 * toString lists the fields for logging.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTestResult implements android.os.Parcelable {
    /**
     * Used by the callback stub to rebuild a result read from a parcel; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<SpeedTestResult> CREATOR = new Creator<SpeedTestResult>() {
        @Override
        public SpeedTestResult createFromParcel(Parcel in) {
            return new SpeedTestResult(in);
        }

        @Override
        public SpeedTestResult[] newArray(int size) {
            return new SpeedTestResult[size];
        }
    };

    /**
     * The thread counts are declared first but are written and read near the end of the parcel,
     * after instructionName.
     */
    public int downloadThreadCount;
    public int uploadThreadCount;
    public long downloadSpeed;
    public long uploadSpeed;
    public int overallUnreliability;
    public int minMedianLatency;
    public int networkConnectionType;
    public long downloadFileSize;
    public long uploadFileSize;
    public float httpSuccessRatio;
    /**
     * The three has-read flags travel as single bytes, 1 for true and 0 for false.
     */
    public boolean hasReadDownloadSpeed;
    public boolean hasReadUploadSpeed;
    public boolean hasReadLatestLatency;
    public long trimmedDownloadSpeed;
    public long trimmedUploadSpeed;
    public double latitude;
    public double longitude;

    public String networkName;
    public String networkType;
    public String networkNameSim;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public String instructionName;
    public String downloadHost;
    public String uploadHost;
    public int networkConnectionTypeInt;


    /**
     * Empty constructor for building a result field by field; every number starts at zero, every
     * flag at false and every string at null.
     */
    public SpeedTestResult() {
    }

    @Override
    public String toString() {
        // Output keys carry an m prefix that the fields do not have, and strings are wrapped in
        // single quotes; a null string prints as null.
        StringBuilder sb = new StringBuilder("SpeedTestResult{mDownloadSpeed=");
        sb.append(downloadSpeed);
        sb.append(", mUploadSpeed=").append(uploadSpeed);
        sb.append(", mOverallUnreliability=").append(overallUnreliability);
        sb.append(", mMinMedianLatency=").append(minMedianLatency);
        sb.append(", mNetworkConnectionType=").append(networkConnectionType);
        sb.append(", mDownloadFileSize=").append(downloadFileSize);
        sb.append(", mUploadFileSize=").append(uploadFileSize);
        sb.append(", mHttpSuccessRatio=").append(httpSuccessRatio);
        sb.append(", mHasReadUploadSpeed=").append(hasReadUploadSpeed);
        sb.append(", mHasReadDownloadSpeed=").append(hasReadDownloadSpeed);
        sb.append(", mHasReadLatestLatency=").append(hasReadLatestLatency);
        sb.append(", mTrimmedDownloadSpeed=").append(trimmedDownloadSpeed);
        sb.append(", mTrimmedUploadSpeed=").append(trimmedUploadSpeed);
        sb.append(", mLatitude=").append(latitude);
        sb.append(", mLongitude=").append(longitude);
        sb.append(", mNetworkName='");
        sb.append(networkName).append('\'').append(", mNetworkType='");
        sb.append(networkType).append('\'').append(", mNetworkNameSim='");
        sb.append(networkNameSim).append('\'').append(", mPublicIp='");
        sb.append(publicIp).append('\'').append(", mInternalIp='");
        sb.append(internalIp).append('\'').append(", mSsid='");
        sb.append(ssid).append('\'').append(", mNetworkConnectionTypeInt=");
        sb.append(networkConnectionTypeInt);
        sb.append(", mInstructionName='");
        sb.append(instructionName).append('\'').append(", mUploadThreadCount=");
        sb.append(uploadThreadCount);
        sb.append(", mDownloadThreadCount=");
        sb.append(downloadThreadCount);
        sb.append(", mDownloadHost='");
        sb.append(downloadHost).append('\'').append(", mUploadHost='").append(uploadHost)
                .append('\'').append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returning 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(downloadSpeed);
        parcel.writeLong(uploadSpeed);
        parcel.writeInt(overallUnreliability);
        parcel.writeInt(minMedianLatency);
        parcel.writeInt(networkConnectionType);
        parcel.writeLong(downloadFileSize);
        parcel.writeLong(uploadFileSize);
        parcel.writeFloat(httpSuccessRatio);
        // Upload's flag is written before download's, the reverse of their declaration order; the
        // constructor reads them the same way.
        parcel.writeByte((byte) (hasReadUploadSpeed ? 1 : 0));
        parcel.writeByte((byte) (hasReadDownloadSpeed ? 1 : 0));
        parcel.writeByte((byte) (hasReadLatestLatency ? 1 : 0));
        parcel.writeLong(trimmedDownloadSpeed);
        parcel.writeLong(trimmedUploadSpeed);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(networkName);
        parcel.writeString(networkType);
        parcel.writeString(networkNameSim);
        parcel.writeString(publicIp);
        parcel.writeString(internalIp);
        parcel.writeString(ssid);
        // networkConnectionTypeInt sits between ssid and instructionName in the parcel, apart from
        // networkConnectionType, which is written earlier.
        parcel.writeInt(networkConnectionTypeInt);
        parcel.writeString(instructionName);
        parcel.writeInt(downloadThreadCount);
        parcel.writeInt(uploadThreadCount);
        // The two host strings are the last values in the parcel.
        parcel.writeString(downloadHost);
        parcel.writeString(uploadHost);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the result.
     */
    public SpeedTestResult(Parcel parcel) {
        downloadSpeed = parcel.readLong();
        uploadSpeed = parcel.readLong();
        overallUnreliability = parcel.readInt();
        minMedianLatency = parcel.readInt();
        networkConnectionType = parcel.readInt();
        downloadFileSize = parcel.readLong();
        uploadFileSize = parcel.readLong();
        httpSuccessRatio = parcel.readFloat();
        // Any non-zero byte reads as true, so a written 1 gives true and a written 0 gives false.
        hasReadUploadSpeed = parcel.readByte() != 0;
        hasReadDownloadSpeed = parcel.readByte() != 0;
        hasReadLatestLatency = parcel.readByte() != 0;
        trimmedDownloadSpeed = parcel.readLong();
        trimmedUploadSpeed = parcel.readLong();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        networkName = parcel.readString();
        networkType = parcel.readString();
        networkNameSim = parcel.readString();
        publicIp = parcel.readString();
        internalIp = parcel.readString();
        ssid = parcel.readString();
        networkConnectionTypeInt = parcel.readInt();
        instructionName = parcel.readString();
        downloadThreadCount = parcel.readInt();
        uploadThreadCount = parcel.readInt();
        downloadHost = parcel.readString();
        uploadHost = parcel.readString();
    }
}
