/*
 * Serializable base schedule holding a name and its interrupter events, which start as an empty
 * list.
 */
package app.schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {
	public String name;

	public List<Scheduler.ScheduleEvent> interrupterEvents = new ArrayList<>();

	@Override
	public String toString() {
		// With name night and one SCREEN_ON event this gives Schedule{name='night',
		// interrupterEvents=[SCREEN_ON]}; a null name prints as null.
		return "Schedule{" +
				"name='" + name + '\'' +
				", interrupterEvents=" + interrupterEvents +
				'}';
	}

}
