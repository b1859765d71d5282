/*
 * Adds 5G NR cell fields to the JSON that CellInfoRecord starts, tagged with type "nr". Identity
 * fields are nci, nr_arfcn, mcc, mnc, pci and tac. Signal fields are asu, dbm, level, and the CSI
 * and SS RSRP, RSRQ and SINR values. Keys are put in order, so a JSONException keeps the earlier
 * keys and skips the rest.
 */
package app.device.status;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

import app.sdk.BuildInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NrCellRecord extends CellInfoRecord {
	
	/**
	 * The record's getters return the base identity and strength types, so both are cast to their
	 * NR forms.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	public NrCellRecord(CellInfoNr record, BuildInfo deviceInfo) {
		super(record, deviceInfo);
		try {
			CellIdentityNr cellIdentity= (CellIdentityNr) record.getCellIdentity();
			CellSignalStrengthNr cellSignalStrength=(CellSignalStrengthNr) record.getCellSignalStrength();

			json.put("type","nr");
			
			json.put("nci", cellIdentity.getNci());
			
			json.put("nr_arfcn", cellIdentity.getNrarfcn());
			
			// Without the null check, put with a null value would remove the key. This way an
			// absent code shows up as an explicit JSON null.
			json.put("mcc", cellIdentity.getMccString()!=null ? cellIdentity.getMccString() : JSONObject.NULL);
			
			json.put("mnc", cellIdentity.getMncString()!=null ? cellIdentity.getMncString() : JSONObject.NULL);
			
			json.put("pci", cellIdentity.getPci());
			
			json.put("tac", cellIdentity.getTac());
			
			json.put("asu",cellSignalStrength.getAsuLevel());
			
			json.put("csi_rsrp",cellSignalStrength.getCsiRsrp());
			
			json.put("csi_rsrq",cellSignalStrength.getCsiRsrq());
			
			json.put("csi_sinr",cellSignalStrength.getCsiSinr());
			
			json.put("dbm",cellSignalStrength.getDbm());
			
			json.put("level",cellSignalStrength.getLevel());
			
			json.put("ss_rsrp",cellSignalStrength.getSsRsrp());
			
			json.put("ss_rsrq",cellSignalStrength.getSsRsrq());
			
			json.put("ss_sinr",cellSignalStrength.getSsSinr());

		} catch (JSONException exc) {
			// the fields added so far are kept
		}
	}
}
