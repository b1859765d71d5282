package app.device.status;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Listens to the default manager's service state and signal strength for the 5G values that
 * only some devices expose, and reports them as one ExperimentalInfo.
 */
public class FiveGFieldsMeasurement extends ListenerRegistry implements CollectorMarker {
    /**
     * LG devices expose the values through their own getters, other devices through the hidden
     * NR getters.
     */
    public final SignalInfo signalInfo = "LGE".equalsIgnoreCase(Build.MANUFACTURER)
            ? new CellSignalInfo() : new NrSignalInfo();
    public TelephonyStateListener listener;
    public HandlerThread handlerThread;

    @Override
    public MeasurementType getType() {
        return MeasurementType.FIVE_G_FIELDS;
    }

    /**
     * The listener is attached once, on its own thread, and stays for later runs.
     */
    @Override
    public synchronized void start(MeasurementInstruction instruction) {
        if (handlerThread != null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) RaltaTiaSdk.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        handlerThread = new HandlerThread("FiveGFieldsMeasurement");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new CallStateListener(this, telephonyManager));
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return new ExperimentalInfo(signalInfo);
    }

    public class TelephonyStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            signalInfo.setServiceState(serviceState);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            signalInfo.setSignalStrength(signalStrength);
        }
    }
}
