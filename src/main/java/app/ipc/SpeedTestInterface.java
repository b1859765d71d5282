/*
 * Binder interface with one call, startTest, which asks the other side to run a speed test and
 * passes a SpeedTestCallback for the results. The Proxy sends a flag saying whether the user
 * started the test, then the callback's binder. The Stub reads them back in that order and wraps
 * the binder with SpeedTestCallback.Stub.asInterface. The call is one-way, so results come back
 * only through the callback.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeedTestInterface extends IInterface {
    void startTest(boolean viaUser, SpeedTestCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SpeedTestInterface {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.ISpeedTestInterface";
        static final int TRANSACTION_startTest = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the other stubs: the local implementation in-process, a Proxy across
         * processes, and null for null.
         */
        public static SpeedTestInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof SpeedTestInterface) ? (SpeedTestInterface) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startTest: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true; the Proxy writes 1 or 0.
                    boolean _arg0 = data.readInt() != 0;
                    // A null binder gives a null callback, since asInterface returns null for it.
                    SpeedTestCallback _arg1 = SpeedTestCallback.Stub.asInterface(data.readStrongBinder());
                    this.startTest(_arg0, _arg1);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements SpeedTestInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void startTest(boolean viaUser, SpeedTestCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(viaUser ? 1 : 0);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_startTest, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
