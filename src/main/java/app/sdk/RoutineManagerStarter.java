/*
 * ServiceStarter that starts the routine manager job service with the given params. It silently
 * ignores an IllegalStateException or SecurityException from that start, so a refused start never
 * reaches the caller.
 */
package app.sdk;

import android.content.Context;

import app.routine.RoutineServiceParams;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;

public class RoutineManagerStarter implements ServiceStarter {

    @Override
    public void start(Context context, RoutineServiceParams serviceParams) {
        try {
            RoutineManagerJobService.start(context, serviceParams);
        } catch (IllegalStateException | SecurityException e) {
        }
    }
}
