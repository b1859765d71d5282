/*
 * Holds location availability flags as AtomicBooleans, so separate threads can set and read them
 * without locking. setStatus updates only the restricted flag, using a Play services settings
 * result. The other three flags are public and are not written anywhere in this class. isEnabled
 * combines the location flag with the fine location permission.
 */
package app.device.status;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.atomic.AtomicBoolean;

import app.permission.PermissionManager;

public class LocationSettings {
    public AtomicBoolean mLocationEnabled = new AtomicBoolean(false);
    public AtomicBoolean mIsGpsUsable = new AtomicBoolean(false);
    public AtomicBoolean mIsNetworkUsable = new AtomicBoolean(false);
    /**
     * True when the last settings check said the location settings can't be changed.
     */
    public AtomicBoolean settingsRestricted = new AtomicBoolean(false);

    public void setStatus(Status status) {
        // Any other status code, success included, clears the flag, so only the latest check
        // counts.
        settingsRestricted.set(status.getStatusCode() == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
    }

    /**
     * High accuracy needs location switched on and the fine location permission.
     */
    public boolean isEnabled(PermissionManager permissionManager) {
        return mLocationEnabled.get() && permissionManager.hasFineLocation();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LocationSettings{");
        sb.append(", mLocationEnabled=").append(mLocationEnabled);
        sb.append(", mIsGpsUsable=").append(mIsGpsUsable);
        sb.append(", mIsNetworkUsable=").append(mIsNetworkUsable);
        sb.append(", settingsRestricted=").append(settingsRestricted);
        sb.append('}');
        return sb.toString();
    }
}
