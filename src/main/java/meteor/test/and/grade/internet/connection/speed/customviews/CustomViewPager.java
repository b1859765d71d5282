/*
 * A ViewPager whose page swiping can be turned off; both constructors start with it on. While it
 * is off, touch events are neither intercepted nor handled, so child views still receive them and
 * finger swipes do not move pages.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager  {
    public boolean swipeEnabled;

    public CustomViewPager(Context context) {
        super(context);
        this.swipeEnabled = true;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipeEnabled = true;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
    public boolean isSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * Returning false lets child views keep their gestures.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
