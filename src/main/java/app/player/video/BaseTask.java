package app.player.video;

import app.measurement.ListenerRegistry;

/**
 * Base of the tasks that run a test together with helper measurements: prepare when a run
 * starts, finish tells the completion listeners that the run is over.
 */
public abstract class BaseTask extends ListenerRegistry {

    /**
     * Called when a run starts; the base task has nothing to set up.
     */
    public void prepare() {
    }

    /**
     * Tells the callbacks added through addListener; a subclass's own notifyListeners (and its own
     * listener list) is not used here.
     */
    public void finish() {
        super.notifyListeners();
    }
}
