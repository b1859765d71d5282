/*
 * Pairs a measurement with a schedule under a name, plus interrupting events and a save flag, and
 * is built only through the nested Builder. build copies the routine name onto periodic or
 * one-shot schedules, then rejects a missing measurement or schedule with a NullPointerException.
 * Equality and hash use only save and name, so two routines with the same name and save flag match
 * even with different measurements, schedules or interrupters.
 */
package app.routine;

import app.event.EventPair;
import app.measurement.api.Measurement;
import app.schedule.OneShotEventSchedule;
import app.schedule.PeriodicEventSchedule;
import app.schedule.Schedule;
import app.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that associates a measurement to a schedule indicating
 * when it should run.
 */
public class Routine implements Serializable {

    /**
     * Part of equality and the hash code, together with name.
     */
    public final boolean save;

    public final String name;

    /**
     * Holds the builder's own list reference, so events added to the builder's interrupters after
     * build also appear here.
     */
    public List<EventPair> interrupters;

    public final Measurement measurement;

    public final Schedule schedule;

    /**
     * Only reachable through Builder.build, which has already checked that measurement and
     * schedule are set.
     */
    private Routine(Builder builder) {
        this.name = builder.name;
        this.measurement = builder.measurement;
        this.schedule = builder.schedule;
        this.interrupters = builder.interrupters;
        this.save = builder.save;
    }

    @Override
    public boolean equals(Object o) {
        // The labelled blocks route the checks: the same reference returns true, a null or a
        // different runtime class falls through to return false, and an object of the same class
        // breaks out to the field comparison.
        auxIfEqualsCheck:
        {
            auxNotNullCheck:
            {
                auxEqualsClassCheck:
                {
                    boolean auxIsThisObject = this == o;
                    if (auxIsThisObject) {
                        return true;
                    }
                    if (o != null) break auxEqualsClassCheck;
                    break auxNotNullCheck;
                }
                Class<?> thisObjectClass = getClass();
                Class<?> otherObjectClass = o.getClass();
                boolean b = thisObjectClass != otherObjectClass;
                if (!b) break auxIfEqualsCheck;
            }
            return false;
        }
        Routine routine = (Routine) o;
        // Save is compared first, then name null-safely; two null names count as equal.
        if (this.save == routine.save) {
            String thisName = this.name;
            String routineName = routine.name;
            boolean b = thisName == null ? routineName == null : thisName.equals(routineName);
            return b;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: save true and name "cells" gives 31 * 1 + "cells".hashCode(); save false with a
        // null name gives 0.
        int auxHashCode = this.save ? 1 : 0;
        int auxTempHashCode = 31 * auxHashCode;
        String variable = this.name;
        int variableHash = auxTempHashCode + (variable != null ? this.name.hashCode() : 0);
        return variableHash;
    }

    @Override
    public String toString() {
        // Measurement, schedule and interrupters appear through their own string forms even though
        // equality ignores them.
        String result =
                LogUtil.newBuilder("Routine{save=")
                        .append(this.save)
                        .append(", name='")
                        .append(this.name)
                        .append(", measurement=")
                        .append(
                                this.measurement)
                        .append(", schedule=")
                        .append(this.schedule)
                        .append(", interrupters=")
                        .append(this.interrupters)
                        .append('}')
                        .toString();
        return result;
    }

    /**
     * Builder class for {@link Routine}. It MUST provide at least a valid {@link Measurement}
     * and a {@link Schedule}
     */
    public static class Builder {

        public String name;

        public Measurement measurement;

        public Schedule schedule;

        /**
         * Final, but its contents can still be changed, and the built routine shares this same
         * list.
         */
        public final List<EventPair> interrupters = new ArrayList<>();

        /**
         * Defaults to true; scheduleLocationRoutine sets it to false.
         */
        public boolean save = true;

        public Routine build() {
            // The name is written onto the schedule before the null check, so the schedule
            // receives it even when build then throws.
            if (this.schedule instanceof PeriodicEventSchedule) {
                PeriodicEventSchedule periodicEventSchedule = (PeriodicEventSchedule) this.schedule;
                periodicEventSchedule.name = this.name;
            }
            if (this.schedule instanceof OneShotEventSchedule) {
                OneShotEventSchedule oneShotEventSchedule = (OneShotEventSchedule) this.schedule;
                oneShotEventSchedule.name = this.name;
            }
            // A missing name is allowed; only a missing measurement or schedule stops the build.
            boolean isIncomplete = this.measurement == null || this.schedule == null;
            if (isIncomplete) {
                throw new NullPointerException();
            }
            return new Routine(this);
        }
    }
}
