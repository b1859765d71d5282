package app.map.model.rating;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import app.data.performance.PerformanceLevel;
import app.model.SpeedTestResult;
import app.speedtest.result.SpeedResult;

/**
 * Rates speeds (kbps) and ping (ms) against the thresholds of one usage profile. A value reaching
 * a level's threshold gets that level; the POOR thresholds only bound the gauges.
 */
public class RatingCalculator {

    public final Map<PerformanceLevel, Thresholds> thresholds = new EnumMap<>(PerformanceLevel.class);

    public static class Thresholds {
        public long download;
        public long upload;
        public long ping;
    }

    /**
     * Reads one object per level name, e.g. "AWESOME": {"download": 50000, "upload": 10000, "ping": 30}.
     */
    public RatingCalculator(JSONObject profile) throws JSONException {
        for (PerformanceLevel level : PerformanceLevel.values()) {
            JSONObject json = profile.getJSONObject(level.name());
            Thresholds t = new Thresholds();
            t.download = json.getLong("download");
            t.upload = json.getLong("upload");
            t.ping = json.getLong("ping");
            thresholds.put(level, t);
        }
    }

    public Thresholds thresholdsFor(PerformanceLevel level) {
        return thresholds.get(level);
    }

    public PerformanceLevel rate(long value, SpeedResult.MeasureKind kind) {
        for (PerformanceLevel level : PerformanceLevel.values()) {
            Thresholds t = thresholds.get(level);
            // A ping of 0 or less was not measured, as the ping gauge also shows it.
            boolean reached = kind == SpeedResult.MeasureKind.LATENCY ? value > 0 && value <= t.ping
                    : value >= (kind == SpeedResult.MeasureKind.DOWNLOAD ? t.download : t.upload);
            if (reached) {
                return level;
            }
        }
        return PerformanceLevel.POOR;
    }

    public PerformanceLevel downloadLevel(SpeedTestResult result) {
        return rate(result.downloadSpeed, SpeedResult.MeasureKind.DOWNLOAD);
    }

    public PerformanceLevel uploadLevel(SpeedTestResult result) {
        return rate(result.uploadSpeed, SpeedResult.MeasureKind.UPLOAD);
    }

    public PerformanceLevel pingLevel(SpeedTestResult result) {
        return rate(result.ping, SpeedResult.MeasureKind.LATENCY);
    }
}
