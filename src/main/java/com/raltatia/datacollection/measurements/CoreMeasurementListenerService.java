package com.raltatia.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Tells clients, through their Messengers, that core measurement results are ready. No client
 * binds to it in this app.
 */
public class CoreMeasurementListenerService extends Service {

    /**
     * Sends the message code to one client; a client whose process has died is skipped.
     */
    public static void sendMessage(CoreMeasurementListenerService service, Messenger messenger, int what) {
        try {
            messenger.send(Message.obtain(null, what));
        } catch (RemoteException e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
