package app.measurement.api;

/**
 * A measurement with a single result.
 */
public interface CollectorMarker extends Measurement {
    DataRecord getResult();
}
