package app.model;

/**
 * One stored speed test, a row of the speed_test table (see SpeedTestDaoImpl for the columns).
 * Speeds are in kbps and ping in ms.
 */
public class SpeedTestResult {
    public int id;
    /** Column name: the user's label, by default the Wi-Fi name or "Mobile". */
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    /** ConnectivityManager type, 0 for mobile and 1 for Wi-Fi. */
    public int connectionType;
    public String networkNameSim;
    public String networkName;
    /** Column latency. */
    public long ping;
    public long downloadSpeed;
    public long uploadSpeed;
    /** Column public_ip. */
    public String externalIp;
    public String internalIp;
    public String ssid;
    /** Column app_performance: JSON of the per-app ratings, written by the test details screen. */
    public String apps;

    /**
     * kB the test moved: each direction runs about 10 s, so kbps times 10 / 8.
     */
    public long getDataUsed() {
        return (downloadSpeed + uploadSpeed) * 10 / 8;
    }
}
