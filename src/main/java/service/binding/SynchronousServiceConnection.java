package service.binding;

import android.os.IBinder;

import app.ipc.SynchronousInterface;

import com.raltatia.datacollection.internal.SynchronousService;

/**
 * Used for binding to synchronous service from android activity/fragment context.
 */
public class SynchronousServiceConnection extends BaseServiceConnection {

    /**
     * Constructor
     *
     * @param listener listener
     */
    public SynchronousServiceConnection(ServiceListener listener) {
        // The listener must be a SettingsDataCollectionActivity.ServiceBindingListener, because
        // the base class casts it on connect.
        super(listener);
    }

    /**
     * Parses the bound interface
     *
     * @param binder interface
     * @return binder
     */
    @Override
    public Object parseBinder(IBinder binder) {
        // AIDL returns the local object in the same process, otherwise a proxy.
        return SynchronousInterface.Stub.asInterface(binder);
    }

    /**
     * Returns synchronous service class
     *
     * @return class
     */
    @Override
    public Class getServiceClass() {
        return SynchronousService.class;
    }
}
