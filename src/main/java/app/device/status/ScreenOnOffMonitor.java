/*
 * Samples the screen once per start: whether it is on (isScreenOn below API 20, isInteractive from
 * then on) and, if a keyguard service exists, whether the lock screen is showing. The results go
 * into a new ScreenState, whose setters also update the shared ScreenState instance. If
 * PowerManager is missing, start returns before creating a record, so getResult returns the
 * previous run's record, or null.
 */
package app.device.status;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

public class ScreenOnOffMonitor extends ListenerRegistry implements CollectorMarker {

    public ScreenState screenState;

    @Override
    public void start(MeasurementInstruction instruction) {
        PowerManager pm = (PowerManager) RaltaTiaSdk.appContext.getSystemService(Context.POWER_SERVICE);

        if (pm == null) {
            return;
        }

        screenState = new ScreenState();

        boolean isScreenOn;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isScreenOn();
        } else {
            isScreenOn = pm.isInteractive();
        }

        screenState.setScreenOn(isScreenOn);

        KeyguardManager km = (KeyguardManager) RaltaTiaSdk.appContext.getSystemService(Context.KEYGUARD_SERVICE);

        // Without a KeyguardManager, screenLocked stays null in this record.
        if (km != null) {
            boolean isLocked = km.inKeyguardRestrictedInputMode();
            screenState.setScreenLocked(isLocked);
        }
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return screenState;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SCREEN_ON_OFF;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
