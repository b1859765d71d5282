/*
 * Implements ResultsListener with an empty onResults, so delivering records here has no effect;
 * the service and the raw set of pending types are stored at construction and never read inside
 * this class.
 */
package app.measurement;

import app.measurement.api.DataRecord;
import app.measurement.api.ResultsListener;

import com.raltatia.datacollection.measurements.CoreMeasurementListenerService;

import java.util.List;
import java.util.Set;

/**
 * Listener for measurement results; the results are not used.
 */

public class MeasurementResultListener implements ResultsListener {

    public final CoreMeasurementListenerService service;
    public final Set pendingTypes;

    public MeasurementResultListener(CoreMeasurementListenerService service, Set pendingTypes) {
        this.service = service;
        this.pendingTypes = pendingTypes;
    }

    @Override
    public void onResults(List<DataRecord> recordList) {
    }
}
