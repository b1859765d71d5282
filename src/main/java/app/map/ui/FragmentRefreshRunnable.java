/*
 * Runnable that, when run, passes its stored fragment to the static
 * SpeedtestFragment.handleStartTapFor.
 */
package app.map.ui;

public class FragmentRefreshRunnable implements Runnable {

    public final SpeedtestFragment fragment;

    public FragmentRefreshRunnable(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SpeedtestFragment.handleStartTapFor(fragment);
    }
}
