/*
 * Decides when a standard upload is due and builds upload URLs by measurement type. trySend checks
 * the network, requires an hour since the last STANDARD attempt, and loads the last successful
 * send time, then passes the remote-config delays to isDue. isDue refuses before the minimum delay
 * and allows after the maximum. In between it requires conditions that fall away over time,
 * adjusted by the sending preference. After a due result, a ResetTask clears the static
 * lastSendTime 10 seconds later, so it is reloaded.
 */
package app.sending;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.RemoteConfigApi;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.Scheduler;
import app.settings.ClientSettings;
import app.util.TimePeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class SendScheduler2 {
    /**
     * Time of the last successful STANDARD send, or the install time; 0 means it is reloaded from
     * SendingStore on the next trySend.
     */
    public static long lastSendTime = 0;
    public static long startTime = 0;
    /**
     * Set by DataSender.uploadBatch; trySend casts it to RemoteConfigStore, so it must hold one
     * before trySend runs.
     */
    public RemoteConfigApi config;
    /**
     * Order matters: isDue removes entries from the end, so POWER_CONNECTED is relaxed before
     * WIFI_CONNECTED.
     */
    public final List<Scheduler.ScheduleEvent> requiredConditions;
    public PreferenceState preference;

    public static class PreferenceState {
        /**
         * -1 until loaded; after that, 0 forces the Wi-Fi condition, 1 removes it, and 2 leaves
         * the timed list unchanged.
         */
        public int sendingPreference;

        public static final class PreferenceHolder {
            public static final PreferenceState instance = new PreferenceState();
        }

        public PreferenceState() {
            this.sendingPreference = -1;
        }
    }

    public static final class SchedulerHolder {
        public static final SendScheduler2 instance = new SendScheduler2(null);
    }

    public SendScheduler2(ResetTask resetTask) {
        this.requiredConditions = new ArrayList<>();
        this.requiredConditions.add(Scheduler.ScheduleEvent.WIFI_CONNECTED);
        this.requiredConditions.add(Scheduler.ScheduleEvent.POWER_CONNECTED);
        this.preference = PreferenceState.PreferenceHolder.instance;
    }

    /**
     * True for the seven CORE_X_ types listed; plain CORE is not among them.
     */
    public boolean isCoreType(MeasurementLauncher.MeasurementType measurementType) {
        return measurementType == MeasurementLauncher.MeasurementType.CORE_X_SPEED || measurementType == MeasurementLauncher.MeasurementType.CORE_X_REPORT || measurementType == MeasurementLauncher.MeasurementType.CORE_X_UDP || measurementType == MeasurementLauncher.MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST || measurementType == MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST || measurementType == MeasurementLauncher.MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST || measurementType == MeasurementLauncher.MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    /**
     * After a true result, lastSendTime is now, so calls in the next 10 seconds fail any positive
     * minimum delay until ResetTask clears it.
     */
    public synchronized boolean trySend() {
        boolean isDue = false;
        if (Utils.isNoNetwork()) {
            return isDue;
        }
        // startTime is the time of the last STANDARD record, loaded again once it is an hour old so
        // that newer attempts are seen. Nothing is due within one hour (3600000 ms) of it.
        if (startTime == 0 || System.currentTimeMillis() >= startTime + TimePeriod.HOUR.millis) {
            startTime = SendingStore.getInstance().getLastTime(DataSender.SendType.STANDARD);
        }
        if (System.currentTimeMillis() < startTime + TimePeriod.HOUR.millis) {
            return isDue;
        }
        if (lastSendTime == 0) {
            lastSendTime = SendingStore.getInstance().getLastSuccessTime(DataSender.SendType.STANDARD);
        }
        if (lastSendTime == 0) {
            // With no successful send recorded, the delays count from the install time.
            lastSendTime = Utils.getInstallTime(RaltaTiaSdk.appContext);
        } else if (lastSendTime > System.currentTimeMillis()) {
            SendingStore.getInstance().markScheduleUpdated(DataSender.SendType.STANDARD);
        }
        JSONObject backgroundConfig = ((RemoteConfigStore) this.config).backgroundConfig.json;
        // The defaults, 12 hours and 72 hours, apply when a key is missing or is not a number.
        long minWaitToSend = 43200000;
        try {
            minWaitToSend = backgroundConfig.getLong("core_min_sending_delay_ms");
        } catch (Exception e) {

        }
        long maxWaitToSend = 259200000;
        try {
            maxWaitToSend = backgroundConfig.getLong("core_max_sending_delay_ms");
        } catch (Exception e) {

        }
        isDue = isDue(lastSendTime, minWaitToSend, maxWaitToSend);
        if (isDue) {
            lastSendTime = System.currentTimeMillis();
            Timer resetTimer = new Timer();
            resetTimer.schedule(new ResetTask(this, resetTimer), 10000);
        }
        return isDue;
    }

    public boolean isDue(long lastSendTime2, long minWaitToSend, long maxWaitToSend) {
        long currentTime = System.currentTimeMillis();
        // When min is not below max, the conditional band between the two checks disappears.
        if (minWaitToSend >= maxWaitToSend) {
            minWaitToSend = maxWaitToSend;
        }
        long minTime = lastSendTime2 + minWaitToSend;
        if (minTime > currentTime) {
            return false;
        }
        if (lastSendTime2 + maxWaitToSend < currentTime) {
            return true;
        }
        PreferenceState state = this.preference;
        // Loaded once per process; later calls use the cached value.
        if (state.sendingPreference < 0) {
            AppPrefs holder = AppPrefs.DeviceInfoHolder.instance;
            int preferenceInt = holder.getPreferences().getInt("sending_preference", -1);
            if (preferenceInt == -1) {
                // Migrate the legacy string preference to its int form
                String storedPreference = "WIFI_PRIORITIZED";
                try {
                    storedPreference = holder.getPreferences().getString("sendingPreference", "WIFI_PRIORITIZED");
                } catch (ClassCastException e) {

                }
                char c = 65535;
                switch (storedPreference.hashCode()) {
                    case -77771114:
                        if (storedPreference.equals("WIFI_ONLY")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 2023722874:
                        if (storedPreference.equals("ALWAYS_ALLOW_3G")) {
                            c = 2;
                            break;
                        }
                        break;
                    case 2032379451:
                        if (storedPreference.equals("WIFI_PRIORITIZED")) {
                            c = 0;
                            break;
                        }
                        break;
                }
                // WIFI_PRIORITIZED maps to 2, WIFI_ONLY to 0 and ALWAYS_ALLOW_3G to 1; an unknown
                // or non-string value falls back to 2.
                if (c == 0) {
                    preferenceInt = 2;
                } else if (c == 1) {
                    preferenceInt = 0;
                } else if (c == 2) {
                    preferenceInt = 1;
                } else {
                    preferenceInt = 2;
                }
                holder.getPreferences().edit().putInt("sending_preference", preferenceInt).commit();
            }
            state.sendingPreference = preferenceInt;
        }
        int sendingPreference = state.sendingPreference;
        // Works on a copy, so every call starts again from the full list.
        List<Scheduler.ScheduleEvent> requiredConditions = new ArrayList<>(this.requiredConditions);
        int numberOfSends = requiredConditions.size();
        // With the defaults and two conditions, period is 30 h, so POWER_CONNECTED is dropped
        // after 42 h. A second drop would need more than 72 h, a case the maximum check has
        // already returned true for.
        long period = numberOfSends > 0 ? (maxWaitToSend - minWaitToSend) / ((long) numberOfSends) : 0;
        // Drop one required condition for each period elapsed past the minimum delay
        for (long i = 1; i <= ((long) numberOfSends); i++) {
            if (currentTime > minTime + (period * i)) {
                // Removals never exceed the list's starting size.
                requiredConditions.remove(requiredConditions.size() - 1);
            }
        }
        // Preference 0 restores Wi-Fi even after it has timed out, and preference 1 drops it at
        // any time.
        if (sendingPreference == 0 && !requiredConditions.contains(Scheduler.ScheduleEvent.WIFI_CONNECTED)) {
            requiredConditions.add(Scheduler.ScheduleEvent.WIFI_CONNECTED);
        } else if (sendingPreference == 1 && requiredConditions.contains(Scheduler.ScheduleEvent.WIFI_CONNECTED)) {
            requiredConditions.remove(Scheduler.ScheduleEvent.WIFI_CONNECTED);
        }
        boolean isConditionMet = true;
        // Each remaining event name must make a new Scheduler's isEventEmpty return true; an empty
        // list counts as due.
        for (Scheduler.ScheduleEvent isEventEmpty : requiredConditions) {
            if (!new Scheduler().isEventEmpty(isEventEmpty.name())) {
                isConditionMet = false;
                break;
            }
        }
        return isConditionMet;
    }

    /**
     * Appends android/v3 and a segment chosen by enum ordinal, e.g. 3 gives .../android/v3/speed
     * and 11 gives .../daily, so reordering MeasurementType changes the paths. A malformed baseUrl
     * makes HttpUrl.get throw IllegalArgumentException, which uploadBatch catches.
     */
    public String buildUrl(ClientSettings settings, MeasurementLauncher.MeasurementType measurementType) {
        HttpUrl.Builder builder = HttpUrl.get(settings.baseUrl).newBuilder();
        int ordinal = measurementType.ordinal();
        String urlPart;
        if (ordinal != 11) {
            switch (ordinal) {
                case 1:
                    urlPart = "core";
                    break;
                case 2:
                    urlPart = "report";
                    break;
                case 3:
                    urlPart = "speed";
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    urlPart = "video";
                    break;
                case 8:
                    urlPart = "udp";
                    break;
                default:
                    urlPart = "";
                    break;
            }
        } else {
            urlPart = "daily";
        }
        String apiVersion = "android/v3";
        builder.addPathSegments(apiVersion);
        builder.addPathSegments(urlPart);
        return builder.toString();
    }
}
