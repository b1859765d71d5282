package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.animation.ColorInterpolator;

/**
 * The speed test's progress bar, tinted in the rating colour; colour changes fade over
 * colorChangeAnimationDuration ms.
 */
public class SmoothProgressBar extends ProgressBar {

    public int color;
    public int colorChangeAnimationDuration = 900;

    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        ColorStateList tint = ColorStateList.valueOf(color);
        setProgressTintList(tint);
        setIndeterminateTintList(tint);
    }

    public void setColorChangeAnimationDuration(int duration) {
        colorChangeAnimationDuration = duration;
    }

    public void animateToColor(int newColor) {
        if (newColor == color) {
            return;
        }
        final ColorInterpolator interpolator = new ColorInterpolator(color, newColor);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(colorChangeAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setColor(interpolator.interpolate(animation.getAnimatedFraction()));
            }
        });
        animator.start();
    }
}
