/*
 * Delayed instruction with a period, which Scheduler sends to the periodic receiver by type, and
 * which prints its delay, period and name.
 */
package app.schedule;

public class PeriodicInstruction extends DelayedInstruction {
    public final long period;
    public PeriodicInstruction(String routine, long delay, long period) {
        super(routine, delay);
        this.monitor = Scheduler.ScheduleEvent.PERIODIC;
        this.period = period;
    }

    @Override
    public String toString() {
        // With delay 1000, period 60000 and name sync this gives
        // PeriodicMonitorInstruction{delay=1000, period=60000, name='sync'}.
        final StringBuilder sb = new StringBuilder("PeriodicMonitorInstruction{");
        sb.append("delay=").append(delay);
        sb.append(", period=").append(period);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
