/*
 * Listens to an integer animation and stores each new value in the fragment's secondaryColor,
 * skipping repeats. While a test result exists, value 30 passes the result's ping to config.update
 * and updatePingResult; any other value sets a fragment delay drawn at random from config, or -1
 * when config.value is not positive or difference is zero.
 */
package app.map.ui;

import android.animation.ValueAnimator;

import app.util.AppUtils;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SpeedtestFragment fragment;
    public final AppUtils.ValueSmoother config;
    public int progress;
    public long speed;
    public long delay;

    public ProgressUpdateListener(SpeedtestFragment fragment, AppUtils.ValueSmoother config) {
        this.fragment = fragment;
        this.config = config;
        progress = -1;
        speed = -1L;
        delay = -1L;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        long nextDelay;
        progress = (Integer) animation.getAnimatedValue();
        if (progress != fragment.secondaryColor) {
            fragment.secondaryColor = progress;
            if (fragment.speedTestResult != null) {
                if (progress != 30) {
                    if (config.value <= 0 || config.difference == 0) {
                        nextDelay = -1L;
                    } else {
                        // Example: low 100 and difference 50 give 100 to 149; max keeps the delay
                        // at least 1.
                        nextDelay = Math.max(1L, config.low + AppUtils.random.nextInt((int) config.difference));
                    }
                    delay = nextDelay;
                    fragment.setDelay((int) delay);
                    return;
                }
                speed = fragment.speedTestResult.ping;
                config.update(speed);
                fragment.updatePingResult(speed);
            }
        }
    }
}
