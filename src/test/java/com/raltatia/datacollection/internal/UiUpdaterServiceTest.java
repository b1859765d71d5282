package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import app.sdk.PassedKeyCheck;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUpdaterServiceTest {

    private static final String SERVICE = "com.raltatia.datacollection.internal.IUiUpdateInterface";

    @Before
    public void setUp() {
        Application app = (Application) PassedKeyCheck.store("http://127.0.0.1:1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
    }

    @Test
    public void listenerAddedThroughTheBinderReceivesUiFields() throws Exception {
        BlockingQueue<UiFieldsForOs> received = new ArrayBlockingQueue<>(10);
        IBinder service = Robolectric.buildService(UiUpdaterService.class).create().get().onBind(new Intent());
        call(service, 3, listener(received));
        call(service, 1, null);

        assertNotNull(received.poll(5, TimeUnit.SECONDS));
        assertNotNull(received.poll(2, TimeUnit.SECONDS));
        call(service, 2, null);
    }

    @Test
    public void aRemovedListenerGetsNoFurtherUpdatesWhileTheOtherStillDoes() throws Exception {
        BlockingQueue<UiFieldsForOs> staying = new ArrayBlockingQueue<>(100);
        BlockingQueue<UiFieldsForOs> removed = new ArrayBlockingQueue<>(100);
        Binder leaving = listener(removed);
        IBinder service = Robolectric.buildService(UiUpdaterService.class).create().get().onBind(new Intent());
        call(service, 3, listener(staying));
        call(service, 3, leaving);
        call(service, 1, null);
        assertNotNull(removed.poll(5, TimeUnit.SECONDS));

        call(service, 4, leaving);
        // an update under way when the listener went may still reach it; the second one after that starts later
        staying.clear();
        for (int i = 0; i < 2; i++) {
            assertNotNull(staying.poll(2, TimeUnit.SECONDS));
        }
        removed.clear();
        for (int i = 0; i < 2; i++) {
            assertNotNull(staying.poll(2, TimeUnit.SECONDS));
        }
        assertTrue(removed.isEmpty());
    }

    /** A client's callback binder, as another process passes it: each update it gets goes into the queue. */
    private static Binder listener(BlockingQueue<UiFieldsForOs> received) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                if (data.readInt() == 1) {
                    received.offer(UiFieldsForOs.CREATOR.createFromParcel(data));
                }
                return true;
            }
        };
    }

    private static void call(IBinder service, int code, IBinder argument) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        if (argument != null) {
            data.writeStrongBinder(argument);
        }
        service.transact(code, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
    }
}
