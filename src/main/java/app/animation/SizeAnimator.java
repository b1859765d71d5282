/*
 * Grows or shrinks a view into a square of a given size while keeping its center fixed. A
 * ValueAnimator runs integers from the view's current width to the target; each update writes the
 * value into both layout width and height, then moves the view so its center stays at the point
 * measured when the call began. The default anticipate-overshoot interpolator makes sizes briefly
 * dip below the start and pass beyond the target.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import ui.listeners.OnFinishListener;

public class SizeAnimator {

    public Interpolator interpolator;
    /**
     * Replaced on every animateSize call; holds the most recently started animator.
     */
    public ValueAnimator animator;

    public SizeAnimator(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(context,android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    /**
     * @param startOffsetInMilliseconds delay before the animation really starts
     * @param animationDurationInMilliseconds if not positive, a default animation time is used
     * @param listener Callback received when the animation is complete.
     */
    public void animateSize(final View view, float finalSize, int startOffsetInMilliseconds, int animationDurationInMilliseconds, final OnFinishListener listener) {
        if(view == null) {
            return;
        }
        // Captured once, before the animation, and reused by every update; x 100 and width 200
        // give centerX 200.
        final float centerX = view.getX() + view.getWidth()/2;
        final float centerY = view.getY() + view.getHeight()/2;

        // Starts from the width only, so the height takes the width's value on the first update;
        // finalSize is truncated to int.
        animator = ValueAnimator.ofInt(view.getWidth(), (int) finalSize);
        if(animationDurationInMilliseconds > 0) {
            animator.setDuration(animationDurationInMilliseconds);
        } else {
            // A non-positive duration falls back to 500 ms.
            animator.setDuration(500);
        }
        if(startOffsetInMilliseconds > 0) {
            animator.setStartDelay(startOffsetInMilliseconds);
        }
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Reassigned from the view on every update before being changed and written back.
            public ViewGroup.LayoutParams params;

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                params.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);

                // Expand animates from top left and we want to see it grow from the center, so adjust
                view.setX(centerX - params.width/2);
                // With centerY 300 and an animated size of 100, y becomes 250, keeping the center
                // at 300.
                view.setY(centerY - params.height/2);
            }
        });
        if(listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listener.onFinished();
                }
            });
        }
        animator.start();
    }

    /**
     * Same as the five-argument form with no start delay; the int size widens to float.
     */
    public void animateSize(final View view, int finalSize, int animationDurationInMilliseconds, final OnFinishListener listener) {
        animateSize(view, finalSize, 0, animationDurationInMilliseconds, listener);
    }
}
