/*
 * Derives a VideoFullInfo from one PlaybackData. Buffer and play times and the bitrate are divided
 * by 1000, the codec text and the mime with its profile become small integer codes, and the frame
 * height becomes a resolution bucket. A value whose inputs are unset or unrecognised comes out as
 * -1. The result is also stored in dt.videoFullInfo before it is returned.
 */
package app.player.video;

import android.text.TextUtils;

public class VideoInfoConverter {

    public static VideoInfoConverter instance;

    public VideoFullInfo convert(PlaybackData dt) {
        VideoFullInfo vr = new VideoFullInfo();
        // Startup plus buffer delay; a sum of 2000 becomes 2.0, while the two -1 defaults sum to
        // -2 and yield -1.
        double initialBufferTime = dt.startupDelay + dt.bufferDelay;
        vr.initialBufferTime = initialBufferTime >= 0 ? (initialBufferTime / 1000) : -1;
        double videoPlayDuration = dt.getVideoPlayDuration();
        // Stall time over play time, left unscaled; 2000 over 55000 gives about 0.036. Zero or
        // negative play time yields -1, so the ratio is never Infinity.
        vr.stallingRatio = videoPlayDuration > 0 ?
                dt.stallTime / videoPlayDuration
                : -1;
        videoPlayDuration = dt.getVideoPlayDuration();
        vr.videoPlayDuration = videoPlayDuration > 0 ? (videoPlayDuration / 1000) : -1;
        double videoBitrate = dt.getBitrate();
        vr.videoBitrate = videoBitrate > 0 ? (videoBitrate / 1000) : -1;
        String codecString = dt.getCodec();
        int videoCode;
        if (TextUtils.isEmpty(codecString)) {
            videoCode = -1;
        } else {
            // Matching is case-insensitive and by substring, tested in this order with the first
            // hit winning. A string containing both MP4 and H264 becomes 4 because MP4 is tested
            // first, while plain "h264" becomes 0.
            codecString = codecString.toUpperCase();
            if (codecString.contains("H263")) {
                videoCode = 3;
            } else if (codecString.contains("HEVC")) {
                videoCode = 1;
            } else if (codecString.contains("MP4")) {
                videoCode = 4;
            } else if (codecString.contains("VP9")) {
                videoCode = 2;
            } else if (codecString.contains("H264")) {
                videoCode = 0;
            } else {
                videoCode = -1;
            }
        }
        vr.videoCode = videoCode;
        int videoCodeProfile;
        String mime = dt.getMime();
        if (TextUtils.isEmpty(mime)) {
            videoCodeProfile = -1;
        } else {
            int profile = dt.getProfile();
            switch (mime) {
                case "video/x-vnd.on2.vp8":
                    videoCodeProfile = profile == 1 ? 1 : -1;
                    break;
                case "video/x-vnd.on2.vp9":
                    videoCodeProfile = 2;
                    break;
                case "video/avc":
                    // AVC profile 1 maps to 0 and profile 2 maps to 1; any other value, including
                    // the -1 default, maps to 2.
                    videoCodeProfile = profile == 1 ? 0 : (profile == 2 ? 1 : 2);
                    break;
                case "video/hevc":
                    videoCodeProfile = 1;
                    break;
                case "video/mp4v-es":
                    videoCodeProfile = profile == 8 ? 1 : -1;
                    break;
                case "video/3gpp":
                    videoCodeProfile = profile == 1 ? 0 : -1;
                    break;
                default:
                    videoCodeProfile = -1;
                    break;
            }
        }
        vr.videoCodeProfile = videoCodeProfile;
        int videoHeight = dt.getVideoHeightValue();
        int videoResolution;
        // Heights up to 360 give 0 and heights above 3840 give 5. Only the exact values 480, 720,
        // 1080, 2048 and 3840 give 1 to 5, so a height of 540 or 1440 gives -1.
        if (videoHeight <= 0) {
            videoResolution = -1;
        } else if (videoHeight < 360) {
            videoResolution = 0;
        } else if (videoHeight == 360) {
            videoResolution = 0;
        } else if (videoHeight == 480) {
            videoResolution = 1;
        } else if (videoHeight == 720) {
            videoResolution = 2;
        } else if (videoHeight == 1080) {
            videoResolution = 3;
        } else if (videoHeight == 2048) {
            videoResolution = 4;
        } else if (videoHeight == 3840) {
            videoResolution = 5;
        } else if (videoHeight > 3840) {
            videoResolution = 5;
        } else {
            videoResolution = -1;
        }
        vr.videoResolution = videoResolution;
        dt.videoFullInfo = vr;
        return vr;
    }

}
