package app.device.status;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationSettings {
    /**
     * AtomicBoolean lets each flag be read and set across threads without locking; all three start
     * false.
     */
    public AtomicBoolean mLocationEnabled = new AtomicBoolean(false);
    public AtomicBoolean mIsGpsUsable = new AtomicBoolean(false);
    public AtomicBoolean mIsNetworkUsable = new AtomicBoolean(false);

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LocationSettings{");
        sb.append(", mLocationEnabled=").append(mLocationEnabled);
        sb.append(", mIsGpsUsable=").append(mIsGpsUsable);
        sb.append(", mIsNetworkUsable=").append(mIsNetworkUsable);
        sb.append('}');
        return sb.toString();
    }
}
