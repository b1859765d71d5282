/*
 * Holds one video test's final values as a DataRecord and writes them into ContentValues, one
 * entry per MeasurementKey. The fields mirror those of PlaybackData and VideoFullInfo and default
 * to -1, empty or UNKNOWN for values never set; interfaceName and requestedQuality start as null.
 * toContentValues walks the enum in declaration order and picks each key's field in a switch, so
 * the enum, the switch and the fields have to change together. MeasurementKey also carries the
 * declared type and version that each key reports through FieldKey.
 */
package app.player.video;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

public class VideoMeasurementResult implements DataRecord {
    public long initialisationTime = -1;
    public long timeToFirstFrame = -1;
    public long bufferingTime = -1;
    /**
     * Counters also default to -1, so a row that was never filled shows -1 rather than 0.
     */
    public long bufferingCounter = -1;
    public long seekingTime = -1;
    public long seekingCounter = -1;
    public String events = "";
    public String trafficEvents = "";
    public String bufferingUpdates = "";
    public String platform = "UNKNOWN";
    public String interfaceName;
    public String resource = "";
    public long resourceDuration = -1;
    public boolean networkChanged = false;
    public String ip = "";
    public String host = "";
    /**
     * Among the timing fields, only testDuration defaults to 0 rather than -1.
     */
    public long testDuration = 0;
    public long bitrate = -1;
    public String mime = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int profile = -1;
    public int level = -1;
    /**
     * Held in VideoFullInfo's scale, that is, the converter's raw sums divided by 1000.
     */
    public double initialBufferTime = -1;
    /**
     * Stored exactly as held, without rescaling.
     */
    public double stallingRatio = -1;
    public double videoPlayDuration = -1;
    /**
     * Bucket and code values as produced by VideoInfoConverter; -1 means unset.
     */
    public int videoResolution = -1;
    public int videoCode = -1;
    public int videoCodeProfile = -1;
    /**
     * Starts at 0 rather than -1, matching PlaybackData.
     */
    public int timeoutReason = 0;
    public long requestedVideoLength = -1;
    public boolean qualityChanged = false;
    /**
     * Left null until assigned, unlike PlaybackData, whose requestedQuality defaults to HD_720.
     */
    public String requestedQuality;

    /**
     * Where the test ran; no column holds them, the row's location comes from its LocationSnapshot.
     */
    public double latitude;
    public double longitude;

    public VideoMeasurementResult() {
        super();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setInitialBufferTime(double ibt) {
    }

    public void setStallingRatio(double sr) {
    }

    /**
     * Every record reports ScheduleEvent.EMPTY, whatever its contents.
     */
    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    /**
     * Writes into and returns the caller's own ContentValues. Each key is the enum constant's
     * name, e.g. VT_BITRATE, and each value is the matching field, boxed.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        MeasurementKey[] keys = MeasurementKey.values();
        // Iterates every constant, so a constant added to MeasurementKey gets an entry here
        // automatically; without a matching case it falls to default and its value stays null.
        for (MeasurementKey measurementKey : keys) {
            String key = measurementKey.getName();
            // Reset to null on each pass, so a key without a case writes null rather than the
            // previous key's value.
            Object value = null;
            switch (measurementKey) {
                case VT_INITIALISATION_TIME:
                    value = initialisationTime;
                    break;
                case VT_TIME_TO_FIRST_FRAME:
                    value = timeToFirstFrame;
                    break;
                case VT_BUFFERING_TIME:
                    value = bufferingTime;
                    break;
                case VT_BUFFERING_COUNTER:
                    value = bufferingCounter;
                    break;
                case VT_SEEKING_TIME:
                    value = seekingTime;
                    break;
                case VT_SEEKING_COUNTER:
                    value = seekingCounter;
                    break;
                case VT_EVENTS:
                    value = events;
                    break;
                case VT_TRAFFIC:
                    value = trafficEvents;
                    break;
                case VT_PLATFORM_TESTED:
                    value = platform;
                    break;
                case VT_INTERFACE_USED:
                    value = interfaceName;
                    break;
                case VT_RESOURCE_USED:
                    value = resource;
                    break;
                case VT_RESOURCE_DURATION:
                    value = resourceDuration;
                    break;
                case VT_NETWORK_CHANGED:
                    // Boolean fields go in boxed as Boolean, matching the Boolean type declared
                    // for these keys.
                    value = networkChanged;
                    break;
                case VT_REQUESTED_QUALITY:
                    value = requestedQuality;
                    break;
                case VT_QUALITY_CHANGED:
                    value = qualityChanged;
                    break;
                case VT_HOST:
                    value = host;
                    break;
                case VT_IP:
                    value = ip;
                    break;
                case VT_TEST_DURATION:
                    value = testDuration;
                    break;
                case VT_BITRATE:
                    value = bitrate;
                    break;
                case VT_MIME:
                    value = mime;
                    break;
                case VT_VIDEO_HEIGHT:
                    value = videoHeight;
                    break;
                case VT_VIDEO_WIDTH:
                    value = videoWidth;
                    break;
                case VT_CODEC:
                    value = codec;
                    break;
                case VT_PROFILE:
                    value = profile;
                    break;
                case VT_LEVEL:
                    value = level;
                    break;
                case VT_INITIAL_BUFFER_TIME:
                    // Rescaled by 1000 on the way out, so 2.0 is stored as 2000.0 and the -1
                    // default as -1000.0.
                    value = initialBufferTime * 1000;
                    break;
                case VT_STALLING_RATIO:
                    value = stallingRatio;
                    break;
                case VT_VIDEO_PLAY_DURATION:
                    // Same rescaling as the initial buffer time: 55.0 becomes 55000.0.
                    value = videoPlayDuration * 1000;
                    break;
                case VT_VIDEO_RESOLUTION:
                    value = videoResolution;
                    break;
                case VT_VIDEO_CODE:
                    value = videoCode;
                    break;
                case VT_VIDEO_CODE_PROFILE:
                    value = videoCodeProfile;
                    break;
                case VT_BUFFERING_UPDATES:
                    value = bufferingUpdates;
                    break;
                case VT_TIMEOUT_REASON:
                    value = timeoutReason;
                    break;
                case VT_REQUESTED_VIDEO_LENGTH:
                    value = requestedVideoLength;
                    break;
                // No current constant reaches here, since every MeasurementKey has a case above.
                default:
                    break;
            }

            // Called for every key, including ones whose value is null, such as interfaceName or
            // requestedQuality when never assigned.
            CommonHelpers.putValue(values, key, value);
        }

        return values;
    }

    @Override
    public String toString() {
        // Builds multi-line debug text that starts with a newline and prints every field except
        // latitude and longitude.
        StringBuilder sb = new StringBuilder("\n");
        sb.append("VideoMeasurementResult");
        sb.append("{");
        sb.append("\n  mInitialisationTime = ").append(this.initialisationTime);
        sb.append("\n  mTimeToFirstFrame = ").append(this.timeToFirstFrame);
        sb.append("\n  mBufferingTime = ").append(this.bufferingTime);
        sb.append("\n  mBufferingCounter = ").append(this.bufferingCounter);
        sb.append("\n  mSeekingTime = ").append(this.seekingTime);
        sb.append("\n  mSeekingCounter = ").append(this.seekingCounter);
        sb.append("\n  mEvents = '").append(this.events).append('\'');
        // substring runs only when the text is longer than 100 characters, so shorter traffic text
        // is printed whole.
        sb.append("\n  mTrafficEvents = '").
                append(this.trafficEvents.length() > 100 ? this.trafficEvents.substring(0, 100) : this.trafficEvents).
                append('\'');
        sb.append("\n  mBufferingUpdatesEvents = '").append(this.bufferingUpdates).append('\'');
        sb.append("\n  mPlatform = '").append(this.platform).append('\'');
        sb.append("\n  mInterface = '").append(this.interfaceName).append('\'');
        sb.append("\n  mResource = '").append(this.resource).append('\'');
        sb.append("\n  mDuration = ").append(this.resourceDuration);
        sb.append("\n  mIsNetworkChanged = ").append(this.networkChanged);
        sb.append("\n  mIp = '").append(this.ip).append('\'');
        sb.append("\n  mHost = '").append(this.host).append('\'');
        sb.append("\n  mTestDuration = '").append(this.testDuration).append('\'');
        sb.append("\n  mBitrate = '").append(this.bitrate).append('\'');
        sb.append("\n  mMime = '").append(this.mime).append('\'');
        sb.append("\n  mVideoHeight = '").append(this.videoHeight).append('\'');
        sb.append("\n  mVideoWidth = '").append(this.videoWidth).append('\'');
        sb.append("\n  mCodec = '").append(this.codec).append('\'');
        sb.append("\n  mProfile = '").append(this.profile).append('\'');
        sb.append("\n  mLevel = '").append(this.level).append('\'');
        sb.append("\n  mInitialBufferTime = '").append(this.initialBufferTime).append('\'');
        sb.append("\n  mStallingRatio = '").append(this.stallingRatio).append('\'');
        sb.append("\n  mVideoPlayDuration = '").append(this.videoPlayDuration).append('\'');
        sb.append("\n  mVideoResolution = '").append(this.videoResolution).append('\'');
        sb.append("\n  mVideoCode = '").append(this.videoCode).append('\'');
        sb.append("\n  mVideoCodeProfile = '").append(this.videoCodeProfile).append('\'');
        sb.append("\n  mTimeoutReason = '").append(this.timeoutReason).append('\'');
        sb.append("\n  mRequestedVideoLengthMillis = '").append(this.requestedVideoLength).append('\'');
        sb.append("\n  mIsQualityChanged = '").append(this.qualityChanged).append('\'');
        sb.append("\n  mRequestedQuality = '").append(this.requestedQuality).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Column descriptors for toContentValues: the constant name is the key, type is the declared
     * value class, and code is returned as the version.
     */
    public static enum MeasurementKey implements FieldKey {
        /**
         * Codes group the constants: 3025000 for the first eighteen, 3026000 for the next five and
         * 3027000 for the remaining eleven.
         */
        VT_INITIALISATION_TIME(3025000, Integer.class),

        VT_TIME_TO_FIRST_FRAME(3025000, Integer.class),

        VT_BUFFERING_TIME(3025000, Integer.class),

        VT_BUFFERING_COUNTER(3025000, Integer.class),

        VT_SEEKING_TIME(3025000, Integer.class),

        VT_SEEKING_COUNTER(3025000, Integer.class),

        VT_EVENTS(3025000, String.class),

        VT_TRAFFIC(3025000, String.class),

        VT_PLATFORM_TESTED(3025000, String.class),

        VT_INTERFACE_USED(3025000, String.class),

        VT_RESOURCE_USED(3025000, String.class),

        VT_RESOURCE_DURATION(3025000, Integer.class),

        VT_NETWORK_CHANGED(3025000, Boolean.class),

        VT_REQUESTED_QUALITY(3025000, String.class),

        VT_QUALITY_CHANGED(3025000, Boolean.class),

        VT_HOST(3025000, String.class),

        VT_IP(3025000, String.class),

        VT_TEST_DURATION(3025000, Integer.class),

        VT_BITRATE(3026000, Integer.class),

        VT_MIME(3026000, String.class),

        VT_VIDEO_HEIGHT(3026000, Integer.class),

        VT_VIDEO_WIDTH(3026000, Integer.class),

        VT_CODEC(3026000, String.class),

        VT_PROFILE(3027000, Integer.class),

        VT_LEVEL(3027000, Integer.class),

        VT_INITIAL_BUFFER_TIME(3027000, Double.class),

        VT_STALLING_RATIO(3027000, Double.class),

        VT_VIDEO_PLAY_DURATION(3027000, Double.class),

        VT_VIDEO_RESOLUTION(3027000, Integer.class),

        VT_VIDEO_CODE(3027000, Integer.class),

        VT_VIDEO_CODE_PROFILE(3027000, Integer.class),

        VT_BUFFERING_UPDATES(3027000, String.class),

        VT_TIMEOUT_REASON(3027000, Integer.class),

        VT_REQUESTED_VIDEO_LENGTH(3027000, Integer.class);

        /**
         * Тип данные поля
         */
        public final Class type;

        /**
         * Returned by getVersion and shared by whole groups of constants.
         */
        public final int code;

        MeasurementKey(int code, Class type) {
            this.type = type;
            this.code = code;
        }

        /**
         * Returns the Java constant name, so renaming a constant changes the stored key.
         */
        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersion() {
            return this.code;
        }
    }
}
