package app.remoteconfig;

import android.content.Context;

import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.routine.RoutineScheduler;
import app.settings.ClientSettings;
import app.util.TimePeriod;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads the remote config at most once a day, saves it to default_config.json and reloads
 * ConfigManager.
 */
public class ConfigUpdater {

    private ConfigUpdater() {
    }

    /**
     * A fresh NetworkIdentity is created on each call, so operator codes are read again every
     * time.
     */
    public ConfigValidator fetchConfig(Context context, ConfigManager configManager) {
        Context appContext = context.getApplicationContext();
        AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
        ClientSettings clientSettings = ClientSettings.SensorHolder.instance;
        clientSettings.setPrefs(appPrefs);
        NetworkIdentity networkIdentity = new NetworkIdentity();
        DeviceInfo deviceInfo = DeviceInfo.InstanceHolder.instance;
        ConfigDownloader repo = new ConfigDownloader(appContext, clientSettings, networkIdentity, deviceInfo);

        AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
        return fetchConfigFrom(context.getApplicationContext(), repo, configManager, prefs);
    }

    /**
     * Stored with commit, which writes synchronously before returning.
     */
    public void saveDownloadTime() {
        AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
        long currentTimeMillis = System.currentTimeMillis();
        appPrefs.getPreferences().edit().putLong("config_download_time", currentTimeMillis).commit();
    }

    /* Downloads the config at most once a day and stores it in default_config.json.
     * Result codes: 1 downloaded and saved, 2 not modified, -1 download error,
     * -2 less than one day since the last download, -3 no context, -4 not saved */
    public synchronized ConfigValidator fetchConfigFrom(Context context, ConfigDownloadSource repository,
                                 ConfigManager configManager, AppPrefs appPrefs) {

        if (context == null) {
            return new ConfigValidator(-3);
        }

        // E.g. a download at time T allows the next one only after T + 86400000 ms, which is 24
        // hours.
        boolean moreThanOneDayAgo = System.currentTimeMillis() > (appPrefs.getConfigDownloadTime() + TimePeriod.DAY.millis);

        if (!moreThanOneDayAgo) {
            return new ConfigValidator(-2);
        }

        Utils.createFileIfMissing(context.getFilesDir().getAbsolutePath() + "/default_config.json");

        try {

            // The source must be a ConfigDownloader. Any other type throws ClassCastException,
            // which the catch below does not handle.
            ConfigDownloader configDownloader = (ConfigDownloader) repository;
            ConfigResponse remoteResponse = configDownloader.download();

            if (remoteResponse.response.isSuccessful()) {

                // A failed write returns before the download time is saved, so the next call
                // downloads again.
                if (!Utils.writeFile(context, "default_config.json", remoteResponse.readBody())) {
                    return new ConfigValidator(-4);
                }

                // Saved before loadDefaultConfig, which reads the file only when
                // getConfigDownloadTime() is positive.
                saveDownloadTime();
                configManager.loadDefaultConfig();

                reportConfigVersion();
                return new ConfigValidator(1);
            } else {

                // A 304 restarts the one-day wait but keeps the existing file and config.
                boolean notModified = remoteResponse.response.code() == HttpURLConnection.HTTP_NOT_MODIFIED;
                if (notModified) {
                    saveDownloadTime();
                    return new ConfigValidator(2);
                } else {
                    return new ConfigValidator(-1);
                }
            }
        } catch (IllegalStateException | IOException | NullPointerException e) {
            return new ConfigValidator(-1);
        }
    }

    public void reportConfigVersion() {
        int deviceTierId = DeviceInfo.InstanceHolder.instance.getRunSpeed();
        RoutineScheduler.Holder.INSTANCE.startDataCollection(deviceTierId);
    }

    public static class SingletonHolder {
        public static final ConfigUpdater instance = new ConfigUpdater();
    }
}
