/*
 * Binder interface for sending UI field snapshots to another component. The Proxy parcels a
 * UiFieldsForOs after a presence flag and sends it one-way. The abstract Stub declares only the
 * descriptor, the transaction code and asInterface.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

public interface UiUpdateCallback extends IInterface {
    void onUiUpdate(UiFieldsForOs fields) throws RemoteException;

    abstract class Stub extends Binder implements UiUpdateCallback {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.IUiUpdateCallback";
        static final int TRANSACTION_onUiUpdate = 1;

        /**
         * Null for a null binder, the local object if this process registered the descriptor, and
         * otherwise a Proxy.
         */
        public static UiUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof UiUpdateCallback) ? (UiUpdateCallback) iin : new Proxy(obj);
            }
        }

        public static class Proxy implements UiUpdateCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onUiUpdate(UiFieldsForOs fields) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the fields, or just 0 for null, so the reader checks the int
                    // before parsing.
                    if (fields != null) {
                        data.writeInt(1);
                        fields.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // One-way: the sender does not wait for the receiver to apply the update.
                    this.remote.transact(TRANSACTION_onUiUpdate, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
