/*
 * Binder interface through which a speed test reports back: a final result with its test phase,
 * and progress in kbps. The Stub turns incoming transactions into calls on a local implementation.
 * The Proxy writes the same calls into parcels for a remote binder. Both sides must use the same
 * descriptor and transaction codes, and both proxy calls are one-way, so the sender never waits
 * for, or learns about, the receiver's handling.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.speedtest.result.TestState;

public interface SpeedTestCallback extends IInterface {
    void onSpeedTestResult(SpeedTestResult speedTestResult, TestState testState) throws RemoteException;

    void onProgress(int kbps) throws RemoteException;

    abstract class Stub extends Binder implements app.ipc.SpeedTestCallback {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.ISpeedTestCallback";
        static final int TRANSACTION_onSpeedTestResult = 1;
        static final int TRANSACTION_onProgress = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and carries this descriptor, and a Proxy otherwise, so callers always talk through the
         * SpeedTestCallback type.
         */
        public static app.ipc.SpeedTestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof app.ipc.SpeedTestCallback) ? (app.ipc.SpeedTestCallback) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a peer can check which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSpeedTestResult: {
                    // Throws if the caller's interface token differs from DESCRIPTOR, so a parcel
                    // built for another interface is rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    SpeedTestResult _arg0;
                    // Each parcelable argument is preceded by an int flag: 0 means null, and
                    // anything else means the object follows.
                    if (data.readInt() != 0) {
                        _arg0 = SpeedTestResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    TestState _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = TestState.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    this.onSpeedTestResult(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    return true;
                }
            }

            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not know.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements app.ipc.SpeedTestCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onSpeedTestResult(SpeedTestResult result, TestState testState) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // TestState goes out as a presence flag, then its name, then one byte for
                    // flag.
                    if (testState != null) {
                        data.writeInt(1);
                        data.writeString(testState.name());
                        data.writeByte((byte) (testState.flag ? 1 : 0));
                    } else {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY with a null reply means the call returns once queued, and
                    // exceptions thrown by the receiver do not come back here.
                    this.remote.transact(TRANSACTION_onSpeedTestResult, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel is returned to the pool even when transact throws.
                    data.recycle();
                }

            }

            @Override
            public void onProgress(int kbps) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kbps);
                    this.remote.transact(TRANSACTION_onProgress, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
