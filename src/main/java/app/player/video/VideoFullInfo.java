/*
 * Derived quality figures filled by VideoInfoConverter.convert; a field is -1 when the converter
 * could not derive it, and toString prints all seven.
 */
package app.player.video;

public class VideoFullInfo {
    public double initialBufferTime;

    public double stallingRatio;

    public double videoPlayDuration;

    public double videoBitrate;

    /**
     * A bucket index from the converter's height table, not a pixel height.
     */
    public int videoResolution;

    public int videoCode;

    public int videoCodeProfile;

    @Override
    public String toString() {
        return "VideoFullInfo{" +
                "initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoBitrate=" + videoBitrate +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                '}';
    }
}
