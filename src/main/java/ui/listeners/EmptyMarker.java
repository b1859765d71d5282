/*
 * Marker interface with no methods, so there is nothing to implement.
 */
package ui.listeners;

public interface EmptyMarker {
}
