package ui.swipe;

/**
 * Told by BinSwipeCallback which row was swiped away.
 */
public interface SwipeMarker {

    void onSwiped(int position);
}
