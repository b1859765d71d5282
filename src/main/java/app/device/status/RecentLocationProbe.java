/*
 * Measurement for CHECK_HAS_RECENT_LOCATION. start replaces state with a new LocationRecency, and
 * getResult notifies listeners and returns it. Before the first start, getResult returns null. The
 * interval is 0.
 */
package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

public class RecentLocationProbe extends ListenerRegistry implements CollectorMarker {

	public LocationRecency state;

	@Override
	public void start(MeasurementInstruction instruction) {
		state = new LocationRecency();
	}

	@Override
	public DataRecord getResult() {
		// Listeners are notified on every call, before the record is returned.
		notifyListeners();
		return state;
	}

	@Override
	public int getInterval() {
		return 0;
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.CHECK_HAS_RECENT_LOCATION;
	}

}
