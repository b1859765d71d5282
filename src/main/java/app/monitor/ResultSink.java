/*
 * Marker interface with no methods, used as the sampler's sink type.
 */
package app.monitor;

public interface ResultSink {
}
