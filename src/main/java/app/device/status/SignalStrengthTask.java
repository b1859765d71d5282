package app.device.status;

import android.os.Build;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

import app.device.status.SignalStrengthSnapshot.SignalStrengthField;

/**
 * Parses one signal strength report into the manager's snapshot.
 */
public class SignalStrengthTask implements Runnable {
    public final SignalStrengthSnapshot snapshot;
    public final TelephonyManager telephonyManager;
    public final SignalStrength signalStrength;

    public SignalStrengthTask(SignalStrengthSnapshot snapshot, TelephonyManager telephonyManager, SignalStrength signalStrength) {
        this.snapshot = snapshot;
        this.telephonyManager = telephonyManager;
        this.signalStrength = signalStrength;
    }

    @Override
    public void run() {
        snapshot.setValue(SignalStrengthField.GSM_SIGNAL_STRENGTH, signalStrength.getGsmSignalStrength());
        snapshot.setValue(SignalStrengthField.GSM_BIT_ERROR_RATE, signalStrength.getGsmBitErrorRate());
        snapshot.setValue(SignalStrengthField.CDMA_DBM, signalStrength.getCdmaDbm());
        snapshot.setValue(SignalStrengthField.CDMA_ECIO, signalStrength.getCdmaEcio());
        snapshot.setValue(SignalStrengthField.EVDO_DBM, signalStrength.getEvdoDbm());
        snapshot.setValue(SignalStrengthField.EVDO_ECIO, signalStrength.getEvdoEcio());
        snapshot.setValue(SignalStrengthField.EVDO_SNR, signalStrength.getEvdoSnr());
        snapshot.setValue(SignalStrengthField.LTE_RSRP, getLteRsrp());
    }

    /**
     * From API 29 the LTE strength's RSRP; before, the hidden getter. -1 when there is none.
     */
    public Integer getLteRsrp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<CellSignalStrengthLte> lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
            return lte.isEmpty() ? -1 : lte.get(0).getRsrp();
        }
        try {
            return (Integer) SignalStrength.class.getMethod("getLteRsrp").invoke(signalStrength);
        } catch (Exception e) {
            return -1;
        }
    }
}
