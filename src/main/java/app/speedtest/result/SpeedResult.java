/*
 * Collects the raw numbers of one speed test and turns them into speeds and storable columns.
 * Synchronized record methods overwrite the latest byte or time value and append it to paired
 * sample lists for download, upload and buffer traffic. toSpeedSamples pairs those lists by index
 * into per-interval speeds, percentileSpeed reduces them to a median or trimmed mean, and the
 * speed getters multiply by 8 to give bits per time unit of the samples. trafficType decides
 * whether the OS-traffic lists or the buffer lists drive getSpeed and some exported columns.
 * toContentValues visits every ResultKey constant and derives one value per key, with latency keys
 * reading the LatencyEntry whose index is the digit in the key name, then writes all of them into
 * the given ContentValues.
 */
package app.speedtest.result;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.remoteconfig.ServerEndpoint;
import app.schedule.Scheduler.ScheduleEvent;

public class SpeedResult implements DataRecord {
    /**
     * Most recent values handed to the record methods; each call overwrites the field and also
     * appends to the matching sample list, and the raw speed getters read these totals.
     */
    public long downloadTime;
    public long downloadBytes;
    public long uploadTime;
    public long uploadBytes;

    public boolean ready;
    /**
     * This class only ever clears these flags: the download and buffer time recorders clear
     * downloadDirty, and recordUploadTime clears uploadDirty.
     */
    public boolean downloadDirty;
    public boolean uploadDirty;
    /**
     * Sample i of a bytes list pairs with sample i of the matching times list, so every bytes
     * record needs one time record in the same order; these plain lists are guarded only by the
     * synchronized record methods.
     */
    public final List<Long> uploadBytesSamples = new ArrayList<>();
    public final List<Long> uploadTimeSamples = new ArrayList<>();
    public final List<Long> downloadBytesSamples = new ArrayList<>();
    public final List<Long> downloadTimeSamples = new ArrayList<>();
    public final List<Long> bufferBytesSamples = new ArrayList<>();
    public final List<Long> bufferTimeSamples = new ArrayList<>();
    public String downloadIp = "";
    public String uploadIp = "";
    public String downloadHost = "";
    public String uploadHost = "";
    public int sampleCount;
    public int maxSamples;
    public int maxDownloadThreads;
    public int maxUploadThreads;
    /**
     * OS_TRAFFIC by default; with the other value, getSpeed and the sample-list columns switch to
     * the buffer lists, and the OS-only speeds report -1.
     */
    public TrafficType trafficType = TrafficType.OS_TRAFFIC;
    public long bufferBytes;
    public long bufferTime;
    /**
     * Starts at -1 until assigned; toContentValues writes whatever it holds unchanged.
     */
    public long downloadSize = -1L;
    /**
     * Indexed by the digit in SP_HTTP_LAT_n_ keys; it must be non-null before toContentValues runs
     * because those keys are always visited, while indexes past its end just leave the values
     * null.
     */
    public List<LatencyEntry> latencyEntries;
    public int networkConnectionType;
    public int networkType;
    public long pingTime = -1;
    public int maxLatencyThreads;
    public String uploadCdnName = "unknown";
    public String downloadCdnName = "unknown";

    public SpeedResult(final int networkConnectionType, final int networkType) {
        this.networkConnectionType = networkConnectionType;
        this.networkType = networkType;
    }

    /**
     * Median for percentile 50, otherwise the mean after trimming the given percentage from each end.
     */
    public static synchronized float percentileSpeed(final List<Float> dlSpeedTime, final int percentile) {
        // Empty input gives 0 instead of indexing into an empty array.
        if (dlSpeedTime.isEmpty()) {
            return 0.0f;
        }
        // toArray gives a fresh array, so sorting leaves the caller's list order intact; Float
        // natural order is used.
        final Object[] pointsArray = dlSpeedTime.toArray();
        final int n = pointsArray.length;
        Arrays.sort(pointsArray);
        if (percentile == 50) {
            // n2 = floor(n/2): n=5 gives the middle index 2, and n=4 averages indices 1 and 2.
            final int n2 = (int) Math.floor(n / 2.0f);
            if (n % 2 == 0) {
                return ((float) pointsArray[n2 - 1] + (float) pointsArray[n2]) / 2.0f;
            }
            return (float) pointsArray[n2];
        } else {
            // Drops floor(percentile% of n) values from each end and averages the rest: percentile
            // 10 and n=25 give i=2 and j=23, the mean of indices 2 to 22 (21 values).
            int i = (int) Math.floor(percentile * n / 100.0f);
            final int j = n - i;
            float percentileValue = 0;
            int k = 0;
            while (i < j) {
                percentileValue += (float) pointsArray[i];
                ++i;
                ++k;
            }
            // The trim can swallow every value, e.g. percentile 60 with n=5 gives i=3 and j=2, so
            // the loop never runs and 0 is returned.
            if (k == 0) {
                return 0.0f;
            }
            return percentileValue / k;
        }
    }

    /**
     * JSONArray iterates the list while copying it; a ConcurrentModificationException from a
     * concurrent append becomes an empty string rather than propagating.
     */
    public static String toJsonString(final List numbers) {
        try {
            return new JSONArray(numbers).toString();
        } catch (ConcurrentModificationException e) {
            return "";
        }
    }

    /**
     * Median via percentile 50 of percentileSpeed, which sorts a copy; an empty list gives 0.
     */
    public static float median(final List<Float> speedValues) {
        final int percentile = 50;
        return percentileSpeed(speedValues, percentile);
    }

    /**
     * 10%-trimmed mean of per-interval download speeds in bytes per time unit, times 8 and
     * rounded: a trimmed mean of 125.4 gives 1003.2, returned as 1003.
     */
    public long getOsDownloadSpeed() {
        return Math.round(percentileSpeed(toSpeedSamples(downloadBytesSamples, downloadTimeSamples), 10) * 8.0f);
    }

    /**
     * Must be matched by one recordDownloadBytes call so both lists stay index-aligned; it also
     * clears downloadDirty.
     */
    public synchronized void recordDownloadTime(final long dlTime) {
        downloadTime = dlTime;
        downloadTimeSamples.add(dlTime);
        downloadDirty = false;
    }

    /**
     * Overwrites the running total used by the raw and whole-run speeds and appends it as the next
     * sample.
     */
    public synchronized void recordDownloadBytes(final long dlBytes) {
        downloadBytes = dlBytes;
        downloadBytesSamples.add(dlBytes);
    }

    public final long getDownloadBytes() {
        return downloadBytes;
    }

    /**
     * Returns -1 unless the active time exceeds 50 and more than 3 byte samples exist; 10 or more
     * samples use the trimmed mean, and 4 to 9 fall back to the whole-run ratio.
     */
    public long getSpeed() {
        long convertedSpeed = -1L;
        if (trafficType == TrafficType.OS_TRAFFIC) {
            if (downloadTime > 50L) {
                if (downloadBytesSamples.size() >= 10) {
                    // enough samples: use the trimmed mean to smooth speed
                    convertedSpeed = getOsDownloadSpeed();
                } else if (downloadBytesSamples.size() > 3) {
                    // Whole-run ratio in long arithmetic: 500000 bytes over 1000 gives
                    // 8*500000/1000 = 4000, with any remainder truncated.
                    convertedSpeed = 8L * getDownloadBytes() / downloadTime;
                }
            }
        } else {
            // Same thresholds as the OS branch, applied to the buffer fields and lists.
            if (bufferTime > 50L) {
                if (bufferBytesSamples.size() >= 10) {
                    convertedSpeed = getBufferSpeed();
                } else if (bufferBytesSamples.size() > 3) {

                    convertedSpeed = 8L * bufferBytes / bufferTime;
                }
            }
        }
        return convertedSpeed;
    }

    /**
     * Every result reports the same EMPTY schedule event.
     */
    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public int getNetworkConnectionType() {
        return this.networkConnectionType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SpeedMeasurementResult");
        sb.append('{');
        sb.append(", mNetworkConnectionType=").append(this.networkConnectionType);
        sb.append(", mNetworkType=").append(this.networkType);
        sb.append("mDownloadIp='").append(this.downloadIp).append('\'');
        sb.append(", mDownloadCdnName='").append(this.downloadCdnName).append('\'');
        sb.append(", mDownloadSpeed='").append(this.getUploadSpeedRaw()).append('\'');
        sb.append(", mUploadIp='").append(this.uploadIp).append('\'');
        sb.append(", mUploadCdnName='").append(this.uploadCdnName).append('\'');
        sb.append(", mUploadSpeed='").append(this.getDownloadSpeedRaw()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Same trimmed-mean computation over the upload lists; unlike getSpeed, it does not consult
     * trafficType.
     */
    public long getOsUploadSpeed() {
        return Math.round(percentileSpeed(toSpeedSamples(uploadBytesSamples, uploadTimeSamples), 10) * 8.0f);
    }

    /**
     * Trimmed mean over the buffer lists; getSpeed uses it once 10 buffer samples exist.
     */
    public final long getBufferSpeed() {
        return Math.round(percentileSpeed(toSpeedSamples(bufferBytesSamples, bufferTimeSamples), 10) * 8);
    }

    public synchronized void recordBufferBytes(final long defaultBufferBytes) {
        bufferBytes = defaultBufferBytes;
        bufferBytesSamples.add(defaultBufferBytes);
    }

    public synchronized void recordUploadBytes(final long ulBytes) {
        uploadBytes = ulBytes;
        uploadBytesSamples.add(ulBytes);
    }

    /**
     * Keeps the largest count reported for each kind, so a later smaller number never lowers it;
     * unlike the record methods, it is not synchronized.
     */
    public void recordMaxThreads(final int maxNr, final MeasureKind threadType) {
        switch (threadType) {
            case DOWNLOAD:
                maxDownloadThreads = Math.max(maxDownloadThreads, maxNr);
                break;
            case LATENCY:
                maxLatencyThreads = Math.max(maxLatencyThreads, maxNr);
                break;
            case UPLOAD:
                maxUploadThreads = Math.max(maxUploadThreads, maxNr);
                break;
        }
    }

    public synchronized void recordBufferTime(final long defaultBufferTime) {
        bufferTime = defaultBufferTime;
        bufferTimeSamples.add(defaultBufferTime);
        // The buffer time recorder clears the same downloadDirty flag as recordDownloadTime.
        downloadDirty = false;
    }

    /**
     * Returns -1 outside OS traffic or when downloadTime is 0; otherwise 8*bytes/time in float,
     * rounded: 1500 bytes over 12 gives 1000.
     */
    public final long getDownloadSpeedRaw() {
        long convertedSpeed = -1L;
        if (trafficType == TrafficType.OS_TRAFFIC) {
            if (downloadTime != 0) {
                convertedSpeed = Math.round((8f * getDownloadBytes()) / downloadTime);
            }
        }
        return convertedSpeed;
    }

    public final long getUploadSpeedRaw() {
        // Only a zero uploadTime yields -1; trafficType is not checked here.
        if (uploadTime == 0L) {
            return -1L;
        }
        return Math.round((8F * uploadBytes) / uploadTime);
    }

    public synchronized void recordUploadTime(final long ulTime) {
        uploadDirty = false;
        uploadTime = ulTime;
        uploadTimeSamples.add(ulTime);
    }

    /**
     * Turns paired byte and time readings, treated as running totals, into one speed per reading,
     * each measured as the byte difference over the time difference from a baseline reading.
     */
    public static List<Float> toSpeedSamples(final List<Long> bytes, final List<Long> times) {
        final List<Float> speedValues = new ArrayList<>();
        int size = bytes.size();
        // A null entry anywhere yields an empty list instead of failing while unboxing.
        if (bytes.contains(null) || times.contains(null)) {
            return speedValues;
        }
        if (size == 0) {
            return speedValues;
        }
        final int timesSize = times.size();
        // Uneven lengths use only the first min(size, timesSize) pairs; extra entries are ignored.
        if (size != timesSize) {
            size = Math.min(size, timesSize);
        }
        if (size == 0) {
            return speedValues;
        }
        // The first reading is taken against the origin (bytes over time) and is skipped when its
        // time is not positive.
        if (times.get(0) > 0) {
            speedValues.add((float) bytes.get(0) / times.get(0));
        }
        if (size == 1) {
            return speedValues;
        }
        // The baseline starts at (0,0) and moves to reading i-1 only when time advanced from i-1
        // to i, so a repeated timestamp is measured against the last earlier one.
        long previousTime = 0;
        long previousBytes = 0;
        for (int i = 1; i < size; i++) {
            if (times.get(i) - times.get(i - 1) > 0) {
                previousTime = times.get(i - 1);
                previousBytes = bytes.get(i - 1);
            }
            // Trace for bytes [100,300,300,700] and times [10,20,20,40]: the first reading gives
            // 100/10=10, then (300-100)/(20-10)=20; the repeated time 20 keeps baseline (10,100),
            // giving 20 again; finally (700-300)/(40-20)=20.
            speedValues.add((float) (bytes.get(i) - previousBytes) / (times.get(i) - previousTime));
        }
        return speedValues;
    }

    /**
     * Share of positive values, with zeros and negatives counted as failures: [12, 0, -1, 30]
     * gives 2/4 = 0.5, and null or empty gives -1.
     */
    public static float successRatio(final List<Float> latencyValues) {
        if (latencyValues == null) {
            return -1.0f;
        }
        if (latencyValues.isEmpty()) {
            return -1.0f;
        }
        float totalSuccess = 0;
        for (final float value : latencyValues) {
            if (value > 0) {
                totalSuccess += 1;
            }
        }
        return totalSuccess / latencyValues.size();
    }

    /**
     * Writes one entry per ResultKey constant in declaration order, using the enum name as key;
     * the value stays null when a key has no case or its latency entry is missing.
     */
    @Override
    public ContentValues toContentValues(final ContentValues values) {
        for (final ResultKey field : ResultKey.values()) {
            final String key = field.name();
            Object value = null;

            if (field.toString().startsWith("SP_HTTP_LAT_")) {
                // the digit in the key selects the latency entry
                final Matcher matcher = Pattern.compile("_[0-9]_").matcher(field.toString());
                final Integer latEntryNr = matcher.find() ? Integer.parseInt(matcher.group(0).replace("_", "")) : null;
                // An index at or past latencyEntries.size() leaves latEntry null, so every key of
                // that host stays null.
                final LatencyEntry latEntry = latEntryNr != null && latEntryNr < latencyEntries.size() ? latencyEntries.get(latEntryNr) : null;
                if (latEntry != null) {
                    switch (field) {
                        case SP_HTTP_LAT_0_NAME:
                        case SP_HTTP_LAT_1_NAME:
                        case SP_HTTP_LAT_2_NAME:
                        case SP_HTTP_LAT_3_NAME:
                        case SP_HTTP_LAT_4_NAME: {
                            value = latEntry.hostInfo.name;
                            break;
                        }
                        case SP_HTTP_LAT_0_URL:
                        case SP_HTTP_LAT_1_URL:
                        case SP_HTTP_LAT_2_URL:
                        case SP_HTTP_LAT_3_URL:
                        case SP_HTTP_LAT_4_URL: {
                            value = latEntry.hostInfo.endpoint;
                            break;
                        }
                        case SP_HTTP_LAT_0_MEAN:
                        case SP_HTTP_LAT_1_MEAN:
                        case SP_HTTP_LAT_2_MEAN:
                        case SP_HTTP_LAT_3_MEAN:
                        case SP_HTTP_LAT_4_MEAN: {
                            value = latEntry.getAverageValue();
                            break;
                        }
                        case SP_HTTP_LAT_0_MEDIAN:
                        case SP_HTTP_LAT_1_MEDIAN:
                        case SP_HTTP_LAT_2_MEDIAN:
                        case SP_HTTP_LAT_3_MEDIAN:
                        case SP_HTTP_LAT_4_MEDIAN: {
                            // The median is rounded to a whole number but stored as a float, e.g.
                            // 41.5 becomes 42.0; with no samples it is -1.
                            float min = -1;
                            if (latEntry.samples != null && latEntry.samples.size() != 0) {
                                min = Math.round(median(latEntry.samples));
                            }
                            value = min;
                            break;
                        }
                        case SP_HTTP_LAT_0_SUCC:
                        case SP_HTTP_LAT_1_SUCC:
                        case SP_HTTP_LAT_2_SUCC:
                        case SP_HTTP_LAT_3_SUCC:
                        case SP_HTTP_LAT_4_SUCC: {
                            // Fraction of positive samples, between 0 and 1.
                            value = successRatio(latEntry.samples);
                            break;
                        }
                        case SP_HTTP_LAT_0_MAX:
                        case SP_HTTP_LAT_1_MAX:
                        case SP_HTTP_LAT_2_MAX:
                        case SP_HTTP_LAT_3_MAX:
                        case SP_HTTP_LAT_4_MAX: {
                            // Returns -1 without samples; otherwise the largest sample rounded to
                            // an int, e.g. 87.6 becomes 88.
                            float maxLatency = -1;
                            if (latEntry.samples != null && latEntry.samples.size() != 0) {
                                maxLatency = Collections.max(latEntry.samples);
                            }
                            value = Math.round(maxLatency);
                            break;
                        }
                        case SP_HTTP_LAT_0_MIN:
                        case SP_HTTP_LAT_1_MIN:
                        case SP_HTTP_LAT_2_MIN:
                        case SP_HTTP_LAT_3_MIN:
                        case SP_HTTP_LAT_4_MIN: {
                            // Negative samples are skipped. If every sample is negative, the
                            // minimum is stored as -1.
                            float minLatency = Float.MAX_VALUE;
                            if (latEntry.samples != null && latEntry.samples.size() != 0) {
                                for (final float sample : latEntry.samples) {
                                    if (sample >= 0 && sample < minLatency) {
                                        minLatency = sample;
                                    }
                                }
                            } else {
                                minLatency = -1;
                            }
                            value = minLatency == Float.MAX_VALUE ? -1 : Math.round(minLatency);
                            break;
                        }
                        case SP_HTTP_LAT_0_FULL:
                        case SP_HTTP_LAT_1_FULL:
                        case SP_HTTP_LAT_2_FULL:
                        case SP_HTTP_LAT_3_FULL:
                        case SP_HTTP_LAT_4_FULL: {
                            // JSON array text of every sample, in recorded order.
                            value = toJsonString(latEntry.samples);
                            break;
                        }
                        case SP_HTTP_LAT_0_NR:
                        case SP_HTTP_LAT_1_NR:
                        case SP_HTTP_LAT_2_NR:
                        case SP_HTTP_LAT_3_NR:
                        case SP_HTTP_LAT_4_NR: {
                            // Counts every sample, including the zero and negative ones that MEAN
                            // and SUCC treat as failures.
                            value = latEntry.samples.size();
                            break;
                        }
                        case SP_HTTP_LAT_0_IP:
                        case SP_HTTP_LAT_1_IP:
                        case SP_HTTP_LAT_2_IP:
                        case SP_HTTP_LAT_3_IP:
                        case SP_HTTP_LAT_4_IP: {
                            value = latEntry.name;
                            break;
                        }
                        case SP_HTTP_LAT_0_HOST:
                        case SP_HTTP_LAT_1_HOST:
                        case SP_HTTP_LAT_2_HOST:
                        case SP_HTTP_LAT_3_HOST:
                        case SP_HTTP_LAT_4_HOST: {
                            value = latEntry.url;
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                switch (field) {
                    case SP_LAT_UNRELIABLE: {
                        value = maxLatencyThreads;
                        break;
                    }
                    case SP_DL_TTS: {
                        value = downloadSize;
                        break;
                    }
                    case SP_DL_SPEED: {
                        value = getUploadSpeedRaw();
                        break;
                    }
                    case SP_DL_SPEED_TRIMMED: {
                        value = getOsUploadSpeed();
                        break;
                    }
                    case SP_DL_SIZE: {
                        value = uploadBytes;
                        break;
                    }
                    case SP_DL_TIME: {
                        // Stores the last appended time, which is the most recent reading; the
                        // value stays null when nothing was recorded.
                        if (uploadTimeSamples != null && uploadTimeSamples.size() != 0) {
                            value = uploadTimeSamples.get(uploadTimeSamples.size() - 1);
                        }
                        break;
                    }
                    case SP_DL_FILESIZES: {
                        value = toJsonString(uploadBytesSamples);
                        break;
                    }
                    case SP_DL_TIMES: {
                        value = toJsonString(uploadTimeSamples);
                        break;
                    }
                    case SP_DL_THREADS: {
                        value = sampleCount;
                        break;
                    }
                    case SP_DL_IP: {
                        value = downloadIp;
                        break;
                    }
                    case SP_DL_HOST: {
                        value = downloadHost;
                        break;
                    }
                    case SP_CDN: {
                        value = downloadCdnName;
                        break;
                    }
                    case SP_DL_UNRELIABLE: {
                        value = maxDownloadThreads;
                        break;
                    }
                    case SP_UL_TTS: {
                        value = pingTime;
                        break;
                    }
                    case SP_UL_SPEED: {
                        value = getDownloadSpeedRaw();
                        break;
                    }
                    case SP_UL_SPEED_TRIMMED: {
                        // Reports -1 whenever buffer traffic is selected.
                        value = trafficType == TrafficType.OS_TRAFFIC ? getOsDownloadSpeed() : -1L;
                        break;
                    }
                    case SP_UL_SPEED_BUFF: {
                        // Raw buffer rate with float division and rounding: 2000 bytes over 16
                        // gives 1000; -1 when bufferTime is 0.
                        value = bufferTime != 0 ? Math.round((8f * bufferBytes) / bufferTime) : -1L;
                        break;
                    }
                    case SP_UL_SPEED_TRIMMED_BUFF: {
                        value = getBufferSpeed();
                        break;
                    }
                    case SP_UL_SIZE: {
                        value = downloadBytes;
                        break;
                    }
                    case SP_UL_TIME: {
                        if (downloadTimeSamples != null && downloadTimeSamples.size() != 0) {
                            value = downloadTimeSamples.get(downloadTimeSamples.size() - 1);
                        }
                        break;
                    }
                    case SP_UL_FILESIZES: {
                        // trafficType decides which byte samples are exported; the times column
                        // below uses the same choice, so the two arrays line up.
                        value = toJsonString(trafficType == TrafficType.OS_TRAFFIC ? downloadBytesSamples : bufferBytesSamples);
                        break;
                    }
                    case SP_UL_TIMES: {
                        value = toJsonString(trafficType == TrafficType.OS_TRAFFIC ? downloadTimeSamples : bufferTimeSamples);
                        break;
                    }
                    case SP_UL_THREADS: {
                        value = maxSamples;
                        break;
                    }
                    case SP_UL_IP: {
                        value = uploadIp;
                        break;
                    }
                    case SP_UL_HOST: {
                        value = uploadHost;
                        break;
                    }
                    case SP_UL_CDN: {
                        value = uploadCdnName;
                        break;
                    }
                    case SP_UL_UNRELIABLE: {
                        value = maxUploadThreads;
                        break;
                    }
                    case SP_UL_MONITOR_TYPE: {
                        // Stores the enum's int code, 0 for buffer and 1 for OS traffic, rather
                        // than its name.
                        value = trafficType.value;
                        break;
                    }
                    default:
                        break;
                }
            }
            // Called for every key, including those whose value is still null.
            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    /**
     * Selects which maximum recordMaxThreads updates.
     */
    public enum MeasureKind {
        LATENCY, DOWNLOAD, UPLOAD;
    }

    /**
     * value is the int written under SP_UL_MONITOR_TYPE; OS_TRAFFIC is the field default.
     */
    public enum TrafficType {
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0), OS_TRAFFIC(1);
        public final int value;

        TrafficType(final int value1) {
            this.value = value1;
        }
    }

    /**
     * Each constant's name is the column key, valueType the declared type of its value, and
     * resultCode the number returned by getVersion. The five SP_HTTP_LAT_n_ groups of 11 keys each
     * depend on n being one digit, which toContentValues parses to pick latencyEntries[n].
     */
    public enum ResultKey implements FieldKey {
        SP_HTTP_LAT_0_NAME(3001000, String.class), SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class), SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class), SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class), SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class), SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),

        SP_HTTP_LAT_1_NAME(3001000, String.class), SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class), SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class), SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class), SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class), SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),

        SP_HTTP_LAT_2_NAME(3001000, String.class), SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class), SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class), SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class), SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class), SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),

        SP_HTTP_LAT_3_NAME(3001000, String.class), SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class), SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class), SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class), SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class), SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),

        SP_HTTP_LAT_4_NAME(3001000, String.class), SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class), SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class), SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class), SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class), SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),

        SP_LAT_UNRELIABLE(3002000, Integer.class), SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),
        SP_CDN(3000000, String.class),
        SP_DL_UNRELIABLE(3002000, Integer.class), SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),
        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class), SP_UL_SIZE(3000000, Integer.class), SP_UL_TIME(3000000, Integer.class), SP_UL_FILESIZES(3001000, JSONArray.class), SP_UL_TIMES(3001000, JSONArray.class), SP_UL_THREADS(3000000, String.class), SP_UL_IP(3000000, String.class), SP_UL_HOST(3000000, String.class), SP_UL_CDN(3010000, String.class), SP_UL_UNRELIABLE(3002000, Integer.class),
        SP_UL_MONITOR_TYPE(3017000, Integer.class);
        public final Class valueType;
        public final int resultCode;

        ResultKey(final int resCode, final Class valueType) {
            this.valueType = valueType;
            this.resultCode = resCode;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.valueType;
        }

        @Override
        public int getVersion() {
            return this.resultCode;
        }
    }

    public static class LatencyEntry {
        /**
         * CopyOnWriteArrayList lets toContentValues iterate a snapshot while another thread
         * appends, without a ConcurrentModificationException.
         */
        public final List<Float> samples;
        public String name;
        public String url;
        public ServerEndpoint hostInfo;

        /**
         * Starts with no samples; name and url stay null until assigned.
         */
        public LatencyEntry(ServerEndpoint hostinfo) {
            this.samples = new CopyOnWriteArrayList<Float>();
            this.hostInfo = hostinfo;
        }

        /**
         * Mean of the positive samples; -1 if there are none.
         */
        public float getAverageValue() {
            // Accumulates in double and skips non-positive samples: [20, 0, 40, -1] gives
            // (20+40)/2 = 30.
            double average = 0;
            long totalSuccess = 0;
            for (float value : samples) {
                if (value > 0) {
                    average += value;
                    totalSuccess++;
                }
            }
            return totalSuccess == 0 ? -1 : (float) average / totalSuccess;
        }
    }
}
