package ui.swipe;

/**
 * Marker type with no methods; BinSwipeCallback holds one as its callback.
 */
public interface SwipeMarker {
}
