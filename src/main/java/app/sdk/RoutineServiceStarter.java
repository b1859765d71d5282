/*
 * ServiceStarter that starts RoutineService directly with the given params. Unlike the job-service
 * starter, it catches nothing, so start failures reach the caller.
 */
package app.sdk;

import android.content.Context;

import app.routine.RoutineServiceParams;

import com.raltatia.datacollection.routines.RoutineService;

public class RoutineServiceStarter implements ServiceStarter {


    @Override
    public void start(Context context, RoutineServiceParams serviceParams) {
        RoutineService.start(context, serviceParams);
    }
}
