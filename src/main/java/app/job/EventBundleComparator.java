/*
 * Decides whether two job Bundles describe the same work by comparing five extras: the action
 * name, the event, the routine, the routine-name list and the SDK method id. The bundles are equal
 * only when every extra matches. An extra that is missing from both bundles counts as a match.
 */
package app.job;

import android.os.Bundle;

import app.routine.Routine;
import app.schedule.Scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class EventBundleComparator implements BundleComparator {
    @Override
    public boolean areEqual(Bundle bundle, Bundle bundle2) {
        String actionName = bundle.getString("extras_action_name");
        String actionName2 = bundle2.getString("extras_action_name");
        boolean actionsEqual = (actionName == null && actionName2 == null) || (actionName != null && actionName.equals(actionName2));

        // Events match only when both are ScheduleEvent and are the very same instance (==), not
        // merely equal in value.
        Serializable event1Bundle = bundle.getSerializable("extras_event");
        Serializable event2Bundle = bundle2.getSerializable("extras_event");
        boolean eventsEqual =
                (event1Bundle == null && event2Bundle == null) ||
                        (event1Bundle instanceof Scheduler.ScheduleEvent && event2Bundle instanceof Scheduler.ScheduleEvent && event1Bundle == event2Bundle);

        Serializable routineObj1 = bundle.getSerializable("extras_routine");
        Serializable routineObj2 = bundle2.getSerializable("extras_routine");
        boolean routinesEqual =
                (routineObj1 == null && routineObj2 == null) ||
                        (routineObj1 instanceof Routine && routineObj2 instanceof Routine && routineObj1.equals(routineObj2));

        ArrayList<String> names1 = bundle.getStringArrayList("extras_routine_name");
        ArrayList<String> names2 = bundle2.getStringArrayList("extras_routine_name");
        // Names are compared element by element in order, so ["a","b"] and ["b","a"] do not match.
        boolean namesEqual =(names1 == null && names2 == null) || (names1 != null && names2 != null && Arrays.equals(names1.toArray(), names2.toArray()));
        // A missing method id reads as -10 on either side, so two bundles without the key compare
        // equal.
        boolean methodsEqual = bundle.getInt("extras_sdk_method", -10) == bundle2.getInt("extras_sdk_method", -10);

        return (actionsEqual && eventsEqual && routinesEqual && namesEqual && methodsEqual);
    }
}
