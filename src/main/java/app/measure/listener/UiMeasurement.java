/*
 * Marker interface with no methods; CellInfoReader implements it.
 */
package app.measure.listener;

public interface UiMeasurement {

}
