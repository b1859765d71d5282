/*
 * Adds TD-SCDMA cell fields to the CellInfoRecord JSON, tagged with type "tdscdma". Identity
 * fields are cid, cpid, lac, uarfcn, mcc and mnc; signal fields are asu, dbm, level and rscp. A
 * JSONException keeps the keys already put and skips the rest.
 */
package app.device.status;

import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;

import app.sdk.BuildInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TdscdmaCellRecord extends CellInfoRecord {

	public TdscdmaCellRecord(CellInfoTdscdma record, BuildInfo deviceInfo) {
		super(record, deviceInfo);
		try {
			CellIdentityTdscdma cellIdentity= record.getCellIdentity();
			CellSignalStrengthTdscdma cellSignalStrength=record.getCellSignalStrength();

			json.put("type","tdscdma");
			json.put("cid", cellIdentity.getCid());
			
			json.put("cpid", cellIdentity.getCpid());
			json.put("lac", cellIdentity.getLac());
			json.put("uarfcn", cellIdentity.getUarfcn());
			
			// A null code is written as JSON null, because put with null would drop the key.
			json.put("mcc", cellIdentity.getMccString()!=null ? cellIdentity.getMccString() : JSONObject.NULL);
			
			json.put("mnc", cellIdentity.getMncString()!=null ? cellIdentity.getMncString() : JSONObject.NULL);
			
			json.put("asu",cellSignalStrength.getAsuLevel());
			
			json.put("dbm",cellSignalStrength.getDbm());
			
			json.put("level",cellSignalStrength.getLevel());
			
			json.put("rscp",cellSignalStrength.getRscp());
			

		} catch (JSONException exc) {
			// the fields added so far are kept
		}
	}
}
