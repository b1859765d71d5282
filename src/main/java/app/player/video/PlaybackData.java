/*
 * Mutable holder of raw playback measurements for one video test. VideoInfoConverter reads it
 * through its getters and stores the derived VideoFullInfo back in videoFullInfo. The instance
 * initializer sets the timing and size fields to -1 and the text fields to empty, with a few
 * exceptions: interfaceName starts as UNKNOWN, requestedQuality as HD_720, and totalTime and
 * timeoutReason as 0. The converter's range checks turn these -1 defaults into -1 results.
 */
package app.player.video;

public class PlaybackData {

    public long startupDelay;
    public long bufferDelay;
    public long stallTime;
    public long seekingTime;
    public long eventTime;
    public long frameTime;
    public String ip;
    public String host;
    public String trafficEvents;
    public String interfaceName;
    public long duration;
    public boolean networkChanged;
    public String resource;
    public String events;
    public String platformName;
    public long totalTime;
    public long bitrate;
    public String mime;
    public int videoHeight;
    public int videoWidth;
    public String codec;
    public int profile;
    public int level;
    public VideoFullInfo videoFullInfo;
    public int timeoutReason;
    public long requestedLength;
    public boolean qualityChanged;
    public String requestedQuality;

    {
        this.startupDelay = -1;
        this.bufferDelay = -1;
        this.stallTime = -1;
        this.seekingTime = -1;
        this.eventTime = -1;
        this.frameTime = -1;
        this.ip = "";
        this.host = "";
        this.trafficEvents = "";
        this.interfaceName = "UNKNOWN";
        this.duration = -1;
        this.networkChanged = false;
        this.resource = "";
        this.events = "";
        this.totalTime = 0;
        this.bitrate = -1;
        this.mime = "";
        this.videoHeight = -1;
        this.videoWidth = -1;
        this.codec = "";
        this.profile = -1;
        this.level = -1;
        this.videoFullInfo = null;
        this.timeoutReason = 0;
        this.requestedLength = -1;
        this.qualityChanged = false;
        this.requestedQuality = "HD_720";
    }

    /**
     * Subtracts stall, event, startup and buffer time from totalTime, e.g. 60000 - 2000 - 1000 -
     * 1500 - 500 = 55000. With the initializer defaults each -1 adds 1, so an untouched instance
     * yields 0 + 5 = 5.
     */
    public long getVideoPlayDuration() {
        long duration =
                totalTime - stallTime - eventTime - startupDelay - bufferDelay;
        return duration;
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public String getMime() {
        return mime;
    }

    public int getProfile() {
        return profile;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getVideoHeightValue() {
        return videoHeight;
    }
}
