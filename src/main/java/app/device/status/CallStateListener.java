package app.device.status;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Attaches a new telephony state listener from the tracker to the given manager.
 */
public class CallStateListener implements Runnable {

    public final FiveGFieldsMeasurement tracker;
    public final TelephonyManager telephonyManager;

    /**
     * Constructor which takes in the tracker and telephony manager
     *
     * @param tracker
     * @param telephonyManager
     */
    public CallStateListener(FiveGFieldsMeasurement tracker, TelephonyManager telephonyManager) {
        this.tracker = tracker;
        this.telephonyManager = telephonyManager;
    }

    /**
     * Implements the runnable interface
     */
    @Override
    public void run() {
        // Replaces the tracker's current listener. Any earlier one is not unregistered here.
        tracker.listener = tracker.new TelephonyStateListener();

        // Listen to the service state and the signal strength changes. One call with both flags:
        // a second listen call for the same listener would replace the first mask.
        telephonyManager.listen(tracker.listener,
                PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }
}
