/*
 * Adds WCDMA cell fields to the CellInfoRecord JSON, tagged with type "wcdma". When isAndroidP()
 * holds, mcc and mnc come from the string getters, with JSON null for absent values; otherwise
 * they come from the integer getters. uarfcn is written only when isAndroidN() holds, and is JSON
 * null otherwise.
 */
package app.device.status;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import app.sdk.BuildInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaCellRecord extends CellInfoRecord {

	/**
	 * Lint's NewApi check is suppressed because the version-gated getters are guarded by
	 * isAndroidP() and isAndroidN() rather than by direct SDK_INT checks.
	 */
	@SuppressLint("NewApi")
	public WcdmaCellRecord(CellInfoWcdma record, BuildInfo deviceInfo) {
		super(record, deviceInfo);
		try {
			CellIdentityWcdma cellIdentity= record.getCellIdentity();
			CellSignalStrengthWcdma cellSignalStrength=record.getCellSignalStrength();

			json.put("type","wcdma");
			json.put("mcc", isAndroidP() ? (cellIdentity.getMccString()!=null ? cellIdentity.getMccString() : JSONObject.NULL) : cellIdentity.getMcc());
			json.put("mnc", isAndroidP() ? (cellIdentity.getMncString()!=null ? cellIdentity.getMncString() : JSONObject.NULL) : cellIdentity.getMnc());
			json.put("cid", cellIdentity.getCid());
			json.put("asu",cellSignalStrength.getAsuLevel());
			json.put("dbm",cellSignalStrength.getDbm());
			json.put("level",cellSignalStrength.getLevel());
			// A JSONException at any put keeps the keys already added and skips the rest.
			json.put("uarfcn", isAndroidN() ? cellIdentity.getUarfcn() : JSONObject.NULL);
		} catch (JSONException exc) {
			// the fields added so far are kept
		}
	}
}
