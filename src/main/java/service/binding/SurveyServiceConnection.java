/*
 * Binds to SurveyService with no listener. Connect and disconnect go unreported, so the
 * SurveyInterface proxy is read through getService() once binding completes.
 */
package service.binding;

import android.os.IBinder;

import app.ipc.SurveyInterface;

import com.raltatia.datacollection.internal.SurveyService;

public class SurveyServiceConnection extends BaseServiceConnection {

    public SurveyServiceConnection() {
        super(null);
    }

    @Override
    public Object parseBinder(IBinder binder) {
        return SurveyInterface.Stub.asInterface(binder);
    }

    @Override
    public Class getServiceClass() {
        return SurveyService.class;
    }
}
