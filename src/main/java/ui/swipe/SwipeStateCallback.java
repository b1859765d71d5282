package ui.swipe;

/**
 * View holders implement this; BinSwipeCallback checks with instanceof before each call.
 */
public interface SwipeStateCallback {

    //called when the item becomes selected for swiping
    void onSelected();

    //called when the item's interaction is over and its view is cleared
    void onCleared();
}
