/*
 * Builds a new SpeedTestResult on every speed-test state change. It copies transfer figures from
 * the SpeedResult, derives latency and success statistics from its latency entries, and adds the
 * session's cell, Wi-Fi and connection-type records, the last location and the public IP. Only the
 * listener is set by the constructor. The location, public-IP and session providers must be
 * assigned before the first state change, because they are used without null checks. Nothing is
 * kept between calls.
 */
package app.measurement;

import app.device.status.CellInfoHolder;
import app.device.status.LocationProvider;
import app.device.status.LocationSnapshot;
import app.device.status.PublicIpData;
import app.device.status.PublicIpMeasurement;
import app.device.status.NetworkTypeRecord;
import app.device.status.TimeFixedLocation;
import app.device.status.WifiData;
import app.ipc.ServiceMarker;
import app.ipc.SpeedTestResult;
import app.speedtest.result.SpeedResult;
import app.speedtest.result.SpeedResult.LatencyEntry;
import app.speedtest.result.StateListener;
import app.speedtest.result.TestState;

import java.util.List;
import java.util.Locale;

/**
 * Turns speed test state updates into {@link SpeedTestResult}s, enriched with location, network
 * and public IP data, and passes them on to the speed test service.
 */
public class ResultPublisher implements StateListener {

    public ServiceMarker listener;
    public LocationProvider locationProvider;
    public PublicIpMeasurement networkProvider;
    public MeasurementScheduler sessionProvider;


    public ResultPublisher(ServiceMarker listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(SpeedResult result, TestState state) {

        if (listener != null) {

            // Only listener is null-checked; the three provider fields are dereferenced directly.
            LocationSnapshot locationSnapshot = (LocationSnapshot) locationProvider.getResult();
            PublicIpMeasurement publicIpMeasurement = networkProvider;
            // Refreshes the public-IP measurement so the IP read next reflects the current state.
            publicIpMeasurement.updateState();
            PublicIpData publicIpData = publicIpMeasurement.publicIpData;

            SpeedTestResult speedTestResult = new SpeedTestResult();


            speedTestResult.downloadFileSize = result.uploadBytes;
            speedTestResult.trimmedDownloadSpeed = result.getOsUploadSpeed();
            // The raw speed is reported only when the recorded time exceeds 60 in SpeedResult's
            // units; otherwise -1 marks it as absent.
            speedTestResult.downloadSpeed = result.uploadTime > 60 ?
                    result.getUploadSpeedRaw() : -1;
            speedTestResult.downloadThreadCount = result.sampleCount;
            speedTestResult.hasReadDownloadSpeed = result.uploadDirty;
            speedTestResult.downloadHost = result.downloadHost;
            // OS_TRAFFIC selects the OS-counter speed and byte count; every other traffic type
            // uses the buffer-based values.
            speedTestResult.trimmedUploadSpeed = result.trafficType == SpeedResult.TrafficType.OS_TRAFFIC ? result.getOsDownloadSpeed() : result.getBufferSpeed();
            speedTestResult.uploadFileSize =
                    result.trafficType == SpeedResult.TrafficType.OS_TRAFFIC ? result.getDownloadBytes() : result.bufferBytes;
            speedTestResult.uploadSpeed = result.getSpeed();
            speedTestResult.uploadThreadCount = result.maxSamples;
            speedTestResult.hasReadUploadSpeed = result.downloadDirty;
            speedTestResult.uploadHost = result.uploadHost;
            speedTestResult.hasReadLatestLatency = result.ready;

            Float[] overall = new Float[result.latencyEntries.size()];

            List<LatencyEntry> pingResults = result.latencyEntries;
            // Stays -1 when there are no latency entries.
            int minMedianLatencyRounded = -1;
            // Fill all medians into an array
            if (pingResults != null && pingResults.size() != 0) {
                for (int i = 0; i < result.latencyEntries.size(); i++) {
                    overall[i] = SpeedResult.median(result.latencyEntries.get(i).samples);
                }
                // Now fetch the lowest median
                float minimum = Float.MAX_VALUE;
                // Null and non-positive medians are skipped. For medians 35.4, 0 and 28.6 the
                // minimum is 28.6, which rounds to 29. If every median is skipped, the minimum
                // stays at Float.MAX_VALUE and the result becomes -1.
                for (Float aFloat : overall) {
                    if (aFloat != null && aFloat < minimum && aFloat > 0)
                        minimum = aFloat;
                }

                minMedianLatencyRounded = Math.round(minimum == Float.MAX_VALUE ? -1 : minimum);
            }


            speedTestResult.minMedianLatency = minMedianLatencyRounded;
            // The largest of the three per-phase thread maxima.
            speedTestResult.overallUnreliability = Math.max(Math.max(result.maxLatencyThreads, result.maxDownloadThreads), result.maxUploadThreads);
            speedTestResult.networkConnectionType = result.getNetworkConnectionType();


            // Success ratio weighted by the sample count of each entry.
            int count = 0;
            float ssum = 0;
            // For 10 samples at ratio 0.9 and 30 at 0.5, ssum is 9 + 15 = 24 and count is 40,
            // giving 0.6; with no samples the ratio is 0.
            for (LatencyEntry server : result.latencyEntries) {
                count += server.samples.size();
                ssum += server.samples.size() * SpeedResult.successRatio(server.samples);
            }
            speedTestResult.httpSuccessRatio = (count > 0 ? ssum / count : 0);


            MeasurementResult currentResult = sessionProvider.currentMeasurement;


            if (currentResult != null) {
                // The session's records map is keyed by record class, and each lookup yields null
                // when that record was not collected.
                CellInfoHolder cellInfoHolder = (CellInfoHolder) currentResult.records.get(CellInfoHolder.class);
                WifiData wifiData = (WifiData) sessionProvider.currentMeasurement.records.get(WifiData.class);
                NetworkTypeRecord radioType = (NetworkTypeRecord) sessionProvider.currentMeasurement.records.get(NetworkTypeRecord.class);

                speedTestResult.instructionName = sessionProvider.currentMeasurement.name;

                if (cellInfoHolder != null) {
                    speedTestResult.networkName = cellInfoHolder.networkName;
                    speedTestResult.networkType = cellInfoHolder.getNetworkType();
                    speedTestResult.networkNameSim = cellInfoHolder.networkNameSim;

                }
                if (radioType != null) {
                    speedTestResult.networkConnectionTypeInt = radioType.getConnectionType();
                }
                if (wifiData != null) {
                    // The int holds the address with its first octet in the low byte, so
                    // 0x0100A8C0 formats as 192.168.0.1.
                    final int ipAddress = wifiData.connectionInfo.getIpAddress();
                    speedTestResult.internalIp = String.format(Locale.US, "%d.%d.%d.%d",
                            (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                    speedTestResult.ssid = wifiData.getSsid();
                }
            }

            if (locationSnapshot != null && locationSnapshot.getLastLocation() != null) {
                TimeFixedLocation location = locationSnapshot.getLastLocation();
                speedTestResult.latitude = location.latitude;
                speedTestResult.longitude = location.longitude;
            }

            if (publicIpData != null) {
                speedTestResult.publicIp = publicIpData.publicIp;
            }

            // Each state change sends its own freshly built result together with the state that
            // triggered it.
            listener.onSpeedTestResult(speedTestResult, state);
        }
    }


}
