/*
 * Runnable that, when run, tells the given UiMeasurementManager to notify its listeners.
 */
package app.ipc;

public class UpdateTask implements Runnable {

    public final UiMeasurementManager updater;

    public UpdateTask(UiMeasurementManager updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.notifyListeners();
    }
}
