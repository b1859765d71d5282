/*
 * Moves a view to a target x and y by running two ObjectAnimators together in one AnimatorSet,
 * with optional start delay, duration and end callback. The constructor sets a default
 * accelerate-decelerate interpolator, used whenever a call passes none. Each call builds a new set
 * and overwrites the shared animatorSet and callback fields.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import ui.listeners.OnFinishListener;

/**
 * Animates the x,y position of an object in a given amount of time.
 */
public class PositionAnimator {

    /**
     * The set from the most recent call; sets started earlier keep running on their own.
     */
    public AnimatorSet animatorSet;
    public OnFinishListener callback;
    public Interpolator interpolator;

    public PositionAnimator(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(context,android.R.interpolator.accelerate_decelerate);
        } else {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * @param animationDuration - in milliseconds
     */
    public void animatePosition(View view, float finalX, float finalY, int startOffsetInMilliseconds, int animationDuration) {
        // Null listener and interpolator mean no end callback and the default interpolator.
        animatePosition(view, finalX, finalY, startOffsetInMilliseconds, animationDuration, null, null);
    }

    /**
     * {@link OnFinishListener} can be null.
     * @param listener - called just after the animation has completed (ends)
     * @param interpolator - {@link Interpolator} to use to move the views. Can be null to use default.
     */
    public void animatePosition(View view, float finalX, float finalY, int startOffsetInMilliseconds, int animationDuration, OnFinishListener listener, Interpolator interpolator) {
        if(view == null){
            return;
        }
        // The end listener reads this field when the animation ends, so it calls whichever
        // listener the latest call stored.
        this.callback = listener;
        // Only final values are given, so each animator starts from the view's current x or y.
        ObjectAnimator animateX = ObjectAnimator.ofFloat(view, "x", finalX);
        ObjectAnimator animateY = ObjectAnimator.ofFloat(view, "y", finalY);
        animatorSet = new AnimatorSet();
        if(interpolator == null) {
            animatorSet.setInterpolator(this.interpolator);
        } else {
            animatorSet.setInterpolator(interpolator);
        }
        // A zero or negative offset leaves the set's start delay unchanged.
        if(startOffsetInMilliseconds > 0) {
            animatorSet.setStartDelay(startOffsetInMilliseconds);
        }
        animatorSet.playTogether(animateX, animateY);
        // A non-positive duration falls back to 310 ms.
        if(animationDuration > 0) {
            animatorSet.setDuration(animationDuration);
        } else {
            animatorSet.setDuration(310);
        }
        if(listener != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(callback != null) {
                        callback.onFinished();
                    }
                }
            });
        }
        animatorSet.start();
    }
}
