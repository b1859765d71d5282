package app.device.status;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.monitor.StreamUtils;
import app.remoteconfig.ConfigManager;

/**
 * Looks up the device's public IP address: an HTTP GET of the URL in the background config key
 * public_ip_url, whose answer is the address as plain text. Listeners are told when the lookup
 * ends; without a URL, or when it fails, the address stays null.
 */
public class PublicIpMeasurement extends ListenerRegistry implements CollectorMarker {
    public PublicIpData publicIpData = new PublicIpData();
    /**
     * The record taken by finish.
     */
    public PublicIpData result;
    public volatile String lastAddress;

    @Override
    public MeasurementType getType() {
        return MeasurementType.PUBLIC_IP;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        final String url = ConfigManager.getInstance().remoteConfig.backgroundConfig.getStringOr("public_ip_url", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                lastAddress = fetchAddress(url);
                updateState();
                notifyListeners();
            }
        }, "PublicIpMeasurement").start();
    }

    /**
     * The answer trimmed, or null without a URL or on any failure.
     */
    public static String fetchAddress(String url) {
        if (url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String address = StreamUtils.readFully(in).trim();
                return address.isEmpty() ? null : address;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Puts the last address found into a new publicIpData.
     */
    public void updateState() {
        PublicIpData data = new PublicIpData();
        data.publicIp = lastAddress;
        publicIpData = data;
    }

    /**
     * Takes the record as it is now, whether or not the lookup has ended.
     */
    public void finish() {
        result = publicIpData;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        return publicIpData;
    }
}
