package app.routine;

import app.schedule.Scheduler.ScheduleEvent;

import java.util.List;

/**
 * Runnable that hands each routine name of the list to the routine manager, one after another.
 */
public class RoutineStopTask implements Runnable {
    public final RoutineManager routineManager;

    public final List names;

    public final ScheduleEvent type;

    public RoutineStopTask(RoutineManager routineManager, List names, ScheduleEvent type) {
        this.routineManager = routineManager;
        this.names = names;
        this.type = type;
    }

    @Override
    public void run() {
        // Runs names in list order; an element that is not a String makes the cast throw and ends
        // the loop.
        for (Object name : this.names) {
            this.routineManager.runRoutineByName((String)name);
        }
    }
}
