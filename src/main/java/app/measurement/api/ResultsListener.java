package app.measurement.api;

import java.util.List;

/**
 * Receives the records of a scan measurement.
 */
public interface ResultsListener {
    void onResults(List<DataRecord> results);
}
