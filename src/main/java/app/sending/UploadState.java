/*
 * Static upload state: a volatile in-progress flag and pending batches, initially null.
 */
package app.sending;

import app.measurement.MeasurementLauncher;

import java.util.List;

public class UploadState {
    public static volatile boolean uploadInProgress = false;
    public static List<MeasurementLauncher.MeasurementType> pendingBatches = null;
}
