/*
 * Strategy for starting routine work from a context and RoutineServiceParams; each implementation
 * chooses which service runs it.
 */
package app.sdk;

import android.content.Context;

import app.routine.RoutineServiceParams;

public interface ServiceStarter {

    void start(Context context, RoutineServiceParams serviceParams);
}
