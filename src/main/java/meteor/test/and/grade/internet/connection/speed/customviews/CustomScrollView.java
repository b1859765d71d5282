/*
 * A ScrollView whose scrolling can be switched off with setEnableScrolling. While it is off, touch
 * events are neither intercepted nor handled, so children still receive touches and the view does
 * not scroll.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public boolean scrollingEnabled = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isScrollingEnabled(){
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the scroll view from taking gestures away from its children.
        return isScrollingEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollingEnabled() ? super.onTouchEvent(ev) : false;
    }

    public void setEnableScrolling(boolean value) {
        scrollingEnabled = value;
    }

}
