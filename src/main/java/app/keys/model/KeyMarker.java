/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package app.keys.model;

public interface KeyMarker {
}
