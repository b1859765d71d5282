/*
 * Animates falling snow inside a ViewGroup. start() adds flakeCount ImageViews and wraps each in a
 * Snowflake that fixes its size and timing. Each flake gets two endlessly repeating animators: a Y
 * fall from just above the top down to height, and an X sway that reverses back and forth. When a
 * fall repeats, resetFlake moves the flake to a new random column and the sway range is rebuilt
 * around it. The width and height read in the constructor bound the columns and the fall distance.
 */
package ui.snow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;

public class SnowManager implements SnowHost {

    public final ViewGroup container;
    public final int flakeCount;
    public final boolean randomized;
    public Random random;
    public List<Snowflake> flakes = new ArrayList<>();
    public int width, height;

    public SnowManager(ViewGroup container, int flakeCount, boolean randomized) {
        this.container = container;
        this.flakeCount = flakeCount;
        this.randomized = randomized;
        width = container.getWidth();
        // A container that has not been laid out yet reports 0, so the screen size is used
        // instead; resetFlake's nextInt(width) needs a width above 0.
        if (width == 0) {
            width = AppUtils.getScreenWidth();
        }
        height = container.getHeight();
        if (height == 0) {
            height = AppUtils.getScreenHeight();
        }
        random = new Random();
    }

    public void start() {
        // A second call while flakes exist would add duplicate views and animators, so it returns
        // early.
        if (!flakes.isEmpty()) {
            return;
        }
        for (int i = 0; i < flakeCount; i++) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(R.drawable.snow);
            container.addView(imageView);
            final Snowflake flake = new Snowflake(imageView, randomized);
            // resetFlake must run before the X animator is built, because createAnimator centers
            // the sway on the current X. The Y animator is added first, so it sits at index 0 and
            // the X animator at index 1, which the repeat listener relies on.
            resetFlake(flake);
            ValueAnimator animator = createAnimator(flake, Axis.Y);
            flake.animators.add(animator);
            animator.start();
            animator = createAnimator(flake, Axis.X);
            flake.animators.add(animator);
            animator.start();
            flakes.add(flake);
        }
    }

    public final ValueAnimator createAnimator(final Snowflake flake, final Axis axis) {
        // The Y defaults fall from one flake size above zero to height over the full duration,
        // restarting at the top each cycle.
        float min = 0 - flake.flakeSize;
        float max = height;
        long divider = 1;
        int repeatMode = ValueAnimator.RESTART;
        if (axis == Axis.X) {
            // The sway spans up to 150 px on each side of the current X; for example, X 300 with
            // draws 0.2 and 0.5 gives 270 to 375. A divider of 3 to 5 makes each pass a third to a
            // fifth of the fall time, and REVERSE swings back instead of jumping.
            min = flake.imageView.getX() - random.nextFloat() * 150;
            max = flake.imageView.getX() + random.nextFloat() * 150;
            divider = 3 + random.nextInt(3);
            repeatMode = ValueAnimator.REVERSE;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(min, max);
        animator.setDuration(flake.duration / divider);
        animator.setStartDelay(flake.startDelay);
        animator.setRepeatMode(repeatMode);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (axis == Axis.X) {
                    flake.imageView.setX((float) animation.getAnimatedValue());
                } else {
                    flake.imageView.setY((float) animation.getAnimatedValue());
                }
            }
        });
        if (axis == Axis.Y) {
            // Only the fall animator repositions the flake, once per cycle as it restarts at the
            // top.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    resetFlake(flake);
                    // The sway range follows the new column.
                    float x = flake.imageView.getX();
                    flake.animators.get(1).setFloatValues(
                            x - random.nextFloat() * 150, x + random.nextFloat() * 150);
                }
            });
        }
        return animator;
    }

    public final void resetFlake(Snowflake flake) {
        // x lies in 0 to width-1; y is the container's Y minus the flake size, so the flake starts
        // just above.
        float x = random.nextInt(width);
        float y = container.getY() - flake.flakeSize;
        flake.imageView.setX(x);
        flake.imageView.setY(y);
    }

    public enum Axis {
        X, Y
    }
}
