package app.map.model;

import android.net.ConnectivityManager;

import app.model.SpeedTestResult;

/**
 * The result of the running test as the speed test service reports it, shown live and saved when
 * the test completes.
 */
public class DisplayedResult extends SpeedTestResult {

    public DisplayedResult(app.ipc.SpeedTestResult result) {
        time = System.currentTimeMillis();
        connectionType = result.networkConnectionType;
        name = connectionType == ConnectivityManager.TYPE_WIFI ? result.ssid : "Mobile";
        latitude = result.latitude;
        longitude = result.longitude;
        networkName = result.networkName;
        networkNameSim = result.networkNameSim;
        ping = result.minMedianLatency;
        downloadSpeed = result.downloadSpeed;
        uploadSpeed = result.uploadSpeed;
        externalIp = result.publicIp;
        internalIp = result.internalIp;
        ssid = result.ssid;
    }
}
