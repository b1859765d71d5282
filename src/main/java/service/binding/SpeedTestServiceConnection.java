/*
 * Binds to SpeedTestService through the base connection and turns the binder into a
 * SpeedTestInterface proxy. It also exposes a callback stub whose speed test events are relayed to
 * listener2. The base listener is passed as null, so connect and disconnect events are never
 * reported; a caller hears only the events that arrive through the stub while listener2 is set.
 */
package service.binding;

import android.os.IBinder;

import app.ipc.SpeedTestCallback;
import app.ipc.SpeedTestInterface;
import app.ipc.SpeedTestResult;
import app.speedtest.result.TestState;

import com.raltatia.datacollection.internal.SpeedTestService;

public class SpeedTestServiceConnection extends BaseServiceConnection {

    /**
     * Receives speed test events; while it is null events are dropped.
     */
    public SpeedTestListener listener2;

    public interface SpeedTestListener {
        void onNewValue(TestState state, SpeedTestResult result);

        void onError(int errorCode);
    }

    public SpeedTestServiceConnection() {
        super(null);
    }

    @Override
    public Object parseBinder(IBinder binder) {
        // asInterface wraps the raw binder in the AIDL proxy. Because the base class is used raw,
        // getService() hands it back as an Object that callers cast to SpeedTestInterface.
        return SpeedTestInterface.Stub.asInterface(binder);
    }

    @Override
    public Class getServiceClass() {
        return SpeedTestService.class;
    }

    /**
     * Allows speed test events to be reported to this class
     */
    public SpeedTestCallback callback = new SpeedTestCallback.Stub() {
        @Override
        public void onSpeedTestResult(SpeedTestResult speedTestResult, TestState speedTestState) {
            // listener2 is read each time an event arrives, so it can be set or cleared at any
            // moment without rebinding.
            if (listener2 != null) {
                listener2.onNewValue(speedTestState, speedTestResult);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener2 != null) {
                listener2.onError(progress);
            }
        }
    };
}
