package app.sending;

import app.sdk.RaltaTiaSdk;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.RemoteConfigApi;
import app.util.TimePeriod;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

public class SendScheduler {
    public static Integer randomOffset = 46800000; // 13 hours: marks "no offset chosen yet", outside the random range.
    public static long lastAttemptTime = 0;
    public static long lastSendTime = 0;

    /**
     * Decides whether the daily report is due. It returns false with no network, or when the last
     * attempt was under an hour ago. It is synchronized because it reads and writes the shared
     * static send times.
     */
    public static synchronized boolean shouldSend(RemoteConfigApi remoteConfig) {
        Long millisPassed;
        if (Utils.isNoNetwork()) return false;

        // Zero means the time has not been loaded yet. An expired time is reloaded so newer stored attempts are seen.
        if (lastAttemptTime == 0 || System.currentTimeMillis() >= lastAttemptTime + TimePeriod.HOUR.millis) {
          lastAttemptTime = SendingStore.getInstance().getLastTime(DataSender.SendType.DAILY);
        }

        if (System.currentTimeMillis() < lastAttemptTime + TimePeriod.HOUR.millis) return false; // last attempt less than an hour ago

        // get the last send time
        if (lastSendTime == 0) {
            lastSendTime = SendingStore.getInstance().getLastSuccessTime(DataSender.SendType.DAILY);
            millisPassed = lastSendTime;
        } else {
            millisPassed = lastSendTime;
        }

        // Without a previous send time, start from two days before the install time
        if (lastSendTime == 0) {
            lastSendTime = Utils.getInstallTime(RaltaTiaSdk.appContext) - 172800000;
            millisPassed = lastSendTime;
        } else if (lastSendTime > System.currentTimeMillis()) {
            // Last send time lies in the future
            SendingStore.getInstance().markScheduleUpdated(DataSender.SendType.DAILY);
        }

        double offset = getRandomOffset();
        // Example: lastSendTime 36 h and offset 6 h. The next whole day is 48 h, so the boundary
        // is 42 h and the delay is 6 h.
        long nextSendTime = nextBoundary(lastSendTime, (long) offset);
        long delay = nextSendTime - lastSendTime;
        SendScheduler2 scheduler = SendScheduler2.SchedulerHolder.instance;
        scheduler.config = remoteConfig;
        boolean shouldSend = scheduler
                .isDue(lastSendTime, delay, delay + 86400000 - 28800000);
        if (shouldSend) {
            // The send time is set to now. CancelTimerTask clears it after 10 seconds, so later
            // calls reload the stored success time.
            lastSendTime = System.currentTimeMillis();
            Timer timer = new Timer();
            timer.schedule(new CancelTimerTask(timer), 10000L);
        }
        return shouldSend;
    }

    /**
     * Rounds the timestamp up to a whole day, subtracts the offset and adds
     * one more day if the result lies before the timestamp.
     *
     * @param timestamp From where to calculate the boundary.
     * @param offset Offset to subtract from the day boundary.
     * @return The boundary time in milliseconds.
     */
    public static long nextBoundary(long timestamp, long offset) {
        // Rounds up to a whole epoch day; an exact multiple stays unchanged. Example: 90,000,000
        // with offset 3,600,000 gives 172,800,000 − 3,600,000 = 169,200,000.
        long nextBoundary = (long) Math.ceil((double) timestamp / 8.64E7d) * 86400000 - offset;
        // Adding one day is enough as long as the offset is at most one day.
        if (nextBoundary < timestamp) nextBoundary += 86400000;
        return nextBoundary;
    }

    /**
     * Time from the timestamp to the next local day boundary, less one hour,
     * shifted by the random offset and wrapped into a single day.
     *
     * @param timestamp Start time in milliseconds.
     * @return Milliseconds until the send.
     */
    public static long millisUntilSend(long timestamp) {
        // The default zone's offset at this instant, including daylight saving, which makes the
        // boundary local midnight.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        long nextBoundaryMinusHour = nextBoundary(timestamp, offset) - timestamp - 3600000;
        long offsetCursor = nextBoundaryMinusHour + getRandomOffset();
        // The result lies between 0 and one day inclusive. One wrap in each direction suffices
        // because the random offset is within ±12 hours.
        if (offsetCursor < 0) offsetCursor += 86400000;
        if (offsetCursor > 86400000) offsetCursor -= 86400000;
        return offsetCursor;
    }

    /**
     * Random offset between -12 and +12 hours, chosen once and kept in the
     * preferences.
     *
     * @return The offset in milliseconds.
     */
    public static int getRandomOffset() {
        // The sentinel covers both first use and a preference that was never stored.
        if (randomOffset == null || randomOffset == 46800000) {
            randomOffset = AppPrefs.DeviceInfoHolder.instance.getPreferences().getInt("pref_random_12_hour_offset", 46800000);
            if (randomOffset == 46800000) {
                // nextInt gives 0 to 86,399,999. Subtracting 12 hours yields −43,200,000 to
                // 43,199,999, which never equals the sentinel.
                randomOffset = new Random().nextInt(86400000) - 43200000;
                // commit() writes synchronously, so the offset is stored before it is returned.
                AppPrefs.DeviceInfoHolder.instance.getPreferences().edit().putInt("pref_random_12_hour_offset", randomOffset).commit();
            }
        }
        return randomOffset;
    }
}
