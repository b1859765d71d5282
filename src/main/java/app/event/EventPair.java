/*
 * Pairs one schedule event with a list of related events. fromEvent builds the pair from an event
 * and its opposite, and the Builder constructor copies both builder fields by reference, so the
 * pair shares the builder's list.
 */
package app.event;

import app.schedule.Scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventPair implements Serializable {
    public Scheduler.ScheduleEvent event;
    public List<Scheduler.ScheduleEvent> events;

    public EventPair() {
    }

    public static class Builder {
        public final List<Scheduler.ScheduleEvent> events = new ArrayList<>();
        public Scheduler.ScheduleEvent event;
    }
    public static EventPair fromEvent(Scheduler.ScheduleEvent event) {
        Builder builder = new Builder();
        builder.event = event;
        Scheduler.ScheduleEvent complement = event.opposite;
        // An event without an opposite cannot form a pair, so this fails with
        // IllegalArgumentException before anything is built.
        if (complement == null) throw new IllegalArgumentException("This event does not have a complement");
        builder.events.add(complement);
        return new EventPair(builder);
    }

    public EventPair(Builder b) {
        this.event = b.event;
        this.events = b.events;
    }
}
