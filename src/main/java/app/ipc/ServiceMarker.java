package app.ipc;

/**
 * Marker type with no members; it only tags implementing classes.
 */
public interface ServiceMarker {
}
