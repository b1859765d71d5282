/*
 * Adds LTE identity and signal-strength fields to the base JSON and marks type as lte. Each newer
 * accessor is gated on the SDK level taken from BuildInfo.
 */
package app.device.status;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.BuildInfo;

public class LteCellInfo extends CellInfoRecord {

    @SuppressLint("NewApi")
    public LteCellInfo(CellInfoLte pi, BuildInfo deviceInfo) {
        super(pi, deviceInfo);
        CellIdentityLte ci = pi.getCellIdentity();
        CellSignalStrengthLte ss = pi.getCellSignalStrength();
        try {
            json.put("type", "lte");
            Object mcc = isAndroidP() ? ci.getMccString() : Integer.valueOf(ci.getMcc()); // (android version P) CellIdentityLte.getMcc() is deprecated.
            // On P the string MCC can be null for an unknown value; it is stored as
            // JSONObject.NULL so the key stays present. Before P, the integer getter's value is
            // boxed instead.
            json.put("mcc", mcc == null ? JSONObject.NULL : mcc);
            Object mnc = isAndroidP() ? ci.getMncString() : Integer.valueOf(ci.getMnc()); // (android version P) CellIdentityLte.getMnc() is deprecated.
            json.put("mnc", mnc == null ? JSONObject.NULL : mnc);
            json.put("dbm", ss.getDbm());
            json.put("level", ss.getLevel());
            json.put("ci", ci.getCi());
            json.put("tac", ci.getTac());
            json.put("pci", ci.getPci());
            json.put("timing_advance", ss.getTimingAdvance());
            // Values whose accessors need a newer API level are written as JSONObject.NULL: N for
            // the channel number, O for RSRP, RSSNR and RSRQ, and P for bandwidth.
            json.put("erfcn", isAndroidN() ? ci.getEarfcn() : JSONObject.NULL);
            json.put("bandwidth", isAndroidP() ? ci.getBandwidth() : JSONObject.NULL);
            json.put("rsrp", isAndroidO() ? ss.getRsrp() : JSONObject.NULL);
            json.put("rssnr", isAndroidO() ? ss.getRssnr() : JSONObject.NULL);
            json.put("rsrq", isAndroidO() ? ss.getRsrq() : JSONObject.NULL);

        } catch (JSONException e) {
        }
    }
}
