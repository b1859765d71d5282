package app.sdk.core.device.status;

/**
 * The latest wifi on/off state the wifi monitors saw.
 */
public class WifiState {
    public static final WifiState instance = new WifiState();

    public static WifiState getInstance() {
        return instance;
    }

    public volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
