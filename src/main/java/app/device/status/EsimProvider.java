package app.device.status;

import android.content.Context;
import android.os.Build;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Reads whether the eSIM is enabled and its OS version (API 28+; before, the record stays
 * disabled).
 */
public class EsimProvider extends ListenerRegistry implements CollectorMarker {
    public EsimInfo esimInfo;

    @Override
    public MeasurementType getType() {
        return MeasurementType.ESIM_STATUS;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        esimInfo = new EsimInfo();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        EuiccManager euiccManager = (EuiccManager) RaltaTiaSdk.appContext.getSystemService(Context.EUICC_SERVICE);
        if (euiccManager == null || !euiccManager.isEnabled()) {
            return;
        }
        esimInfo.enabled = true;
        EuiccInfo info = euiccManager.getEuiccInfo();
        if (info != null) {
            esimInfo.osVersion = info.getOsVersion();
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return esimInfo;
    }
}
