/*
 * Base for per-cell JSON records: the constructor writes the registration flag, the timestamp and,
 * from Android P on, the connection status into json, and subclasses add their own keys to the
 * same object afterwards.
 */
package app.device.status;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.BuildInfo;

/**
 * Common JSON fields of a cell info record.
 */
public abstract class CellInfoRecord {

    public JSONObject json = new JSONObject();
    public BuildInfo deviceInfo;

    @SuppressLint("NewApi")
    public CellInfoRecord(CellInfo pi, BuildInfo deviceInfo) {
        // Assigned before the puts because isAndroidP on the last put reads deviceInfo; all
        // version checks here follow this BuildInfo, not Build.VERSION directly.
        this.deviceInfo = deviceInfo;

        // A failing put is swallowed, so any later keys are simply absent from json.
        try {
            json.put("registered", pi.isRegistered());
            json.put("timestamp", pi.getTimeStamp());
            json.put("connection_status", isAndroidP() ? pi.getCellConnectionStatus() : JSONObject.NULL );
        } catch (JSONException e) {
        }
    }
    public boolean isAndroidN() {
        return deviceInfo.getSdkVersion() >= Build.VERSION_CODES.N;
    }
    public boolean isAndroidO() {
        return deviceInfo.getSdkVersion() >= Build.VERSION_CODES.O;
    }
    public boolean isAndroidP() {
        return deviceInfo.getSdkVersion() >= Build.VERSION_CODES.P;
    }
}
