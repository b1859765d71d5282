/*
 * Sets one snowflake's size and timing from random draws and applies the size to its ImageView's
 * layout params. SnowManager reads duration and startDelay to build the animators, which it stores
 * in animators. The ImageView must already have layout params, as it does once it is added to a
 * parent.
 */
package ui.snow;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Snowflake {

    public static final Random RANDOM = new Random();
    public List<ValueAnimator> animators = new ArrayList<>();
    public static boolean useLowDensity;
    public ImageView imageView;
    public int screenWidth;
    public float flakeSize;
    public long speedFactor;
    public long duration;
    public long startDelay;

    public Snowflake(ImageView imageView, boolean useLowDensity) {
        this.imageView = imageView;
        // useLowDensity is static, so each new flake overwrites the value for all flakes.
        Snowflake.useLowDensity = useLowDensity;
        int delay = 0;
        screenWidth = AppUtils.getScreenWidth();

        // speedFactor is 3 to 19. With low density, size becomes width/(speedFactor+3), so a
        // larger factor gives a smaller flake. About one draw in a hundred becomes a half-width
        // flake with factor 0 and a duration 5000 ms shorter.
        speedFactor = RANDOM.nextInt(17) + 3;
        flakeSize = screenWidth / 20;

        if (Snowflake.useLowDensity) {
            int value = RANDOM.nextInt(100) + 1;
            if (value <= 1) {
                flakeSize = screenWidth / 2;
                speedFactor = 0;
                delay = 5000;
            } else {
                flakeSize = screenWidth / (speedFactor + 3);
            }
        }

        flakeSize *= 0.6;
        // For example, speedFactor 10 with no delay gives 10000 + 5000 = 15000 ms per fall; the
        // big flake gets 10000 - 5000 = 5000 ms.
        duration = 10000 + (speedFactor * 500) - delay;
        startDelay = 100 + RANDOM.nextInt(5000);

        this.imageView.getLayoutParams().width = (int) flakeSize;
        this.imageView.getLayoutParams().height = (int) flakeSize;
        this.imageView.requestLayout();
    }
}
