package service.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.helpers.CommonHelpers;

/**
 * Base class used for binding to services from android activity/fragment context.
 *
 * @param <I> AIDL interface of associated service
 */
public abstract class BaseServiceConnection<I> implements ServiceConnection {
    public I service;
    public boolean bound = false;
    public ServiceListener listener;
    private boolean died = false;

    /**
     * Constructor
     *
     * @param listener listener
     */
    public BaseServiceConnection(ServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Bind service
     *
     * @param context context
     */
    public void bind(Context context) {
        CommonHelpers.logMessage("BaseServiceConnection", "doBindService() called");
        // Binds only while no service is held; bound records whether the system accepted the
        // request. A binding that died is released first.
        if (died) {
            unbind(context);
            died = false;
        }
        if (service == null)
            bound = context.bindService(new Intent(context, getServiceClass()), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind service
     *
     * @param context context
     */
    public void unbind(Context context) {
        CommonHelpers.logMessage("BaseServiceConnection", "doUnbindService() called");
        // The guard skips unbinding a connection that never bound, which Android rejects with an
        // exception.
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        CommonHelpers.logMessage("BaseServiceConnection", "onBindingDied() called with: name = [" + name + "]");
        // The binding stays registered; the next bind() call releases it and binds again.
        service = null;
        died = true;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = parseBinder(iBinder);
        if (listener != null) {
            listener.onConnected(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The listener is told before service is cleared; bound stays true because Android keeps
        // the binding and may reconnect.
        if (listener != null) {
            listener.onDisconnected();
        }
        service = null;
    }

    public I getService() {
        return service;
    }

    public abstract I parseBinder(IBinder binder);

    public abstract Class getServiceClass();

}
