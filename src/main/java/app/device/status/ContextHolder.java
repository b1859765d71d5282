package app.device.status;

import android.content.Context;

/**
 * Holds the context LocationProvider2 reads the location settings with.
 */
public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
