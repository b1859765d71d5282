/*
 * Runs one remote-configuration fetch and then hands control to the subclass through onComplete.
 * run wires the singleton device info, preferences and client settings into a ConfigDownloader and
 * asks ConfigUpdater to fetch into the ConfigManager. On result code 1 it compares the current
 * job-scheduler setting with the stored "is_using_jobscheduler" flag. Only when the two differ are
 * receivers, jobs, routines and RoutineService stopped and a retry scheduled at the stored run
 * speed. onComplete runs whether the fetch succeeded or not.
 */
package app.routine;

import android.content.Context;
import android.content.Intent;

import app.sdk.RaltaTiaSdk;
import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.ConfigDownloader;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigUpdater;
import app.remoteconfig.ConfigValidator;
import app.remoteconfig.NetworkIdentity;
import app.settings.ClientSettings;
import app.sdk.security.SdkInitException;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Downloads the remote configuration and then calls {@link #onComplete()}.
 */
public abstract class RemoteConfigRunnable implements Runnable {

    /**
     * Public and not final; run reads it once into a local at its start.
     */
    public Context context;

    public RemoteConfigRunnable(Context context) {
        this.context = context;
    }

    public abstract void onComplete();

    /**
     * Fetches a fresh remote configuration. When the download succeeds, the routine service is
     * restarted if the job scheduler setting has changed.
     */
    @Override
    public void run() {
        final Context context = this.context;
        DeviceInfo deviceInfo = DeviceInfo.InstanceHolder.instance;
        AppPrefs appPrefs = AppPrefs.DeviceInfoHolder.instance;
        ClientSettings clientSettings = ClientSettings.SensorHolder.instance;
        // The settings receive the shared preferences before they are handed to the downloader.
        clientSettings.setPrefs(appPrefs);
        NetworkIdentity networkIdentity = new NetworkIdentity();
        ConfigDownloader downloader = new ConfigDownloader(context, clientSettings, networkIdentity, deviceInfo);
        ConfigUpdater configUpdater = ConfigUpdater.SingletonHolder.instance;
        // The fetch uses the SDK's global context, while the scheduling check below uses the
        // context given to the constructor.
        ConfigValidator result =
                configUpdater.fetchConfigFrom(RaltaTiaSdk.appContext,downloader,ConfigManager.getInstance(), AppPrefs.DeviceInfoHolder.instance);
        // Only code 1 counts as success; any other code skips the scheduling check but still
        // reaches onComplete.
        int n = result.code;
        boolean auxIsConfigurationDownloadSuccess = n == 1;
        if (auxIsConfigurationDownloadSuccess) {
            startMainJobService(context);
        }
        onComplete();
    }

    /**
     * Stops all routines and restarts the routine service when the job scheduler setting
     * differs from the one stored in the preferences.
     * @param context The context
     */
    private void startMainJobService(Context context) {
        boolean auxIsJobSchedulerEnabled = Utils.isJobSchedulerEnabled();
        Context auxAppContext = context.getApplicationContext();
        // A missing flag reads as false, so on a device with no stored value, an enabled job
        // scheduler triggers the switch.
        boolean _wasScheduledWithJobService = AppPrefs.DeviceInfoHolder.instance.getPreferences().getBoolean("is_using_jobscheduler", false);
        boolean optimiseOnForFirstTime = auxIsJobSchedulerEnabled && !_wasScheduledWithJobService;
        boolean optimiseOffForFirstTime = !auxIsJobSchedulerEnabled && _wasScheduledWithJobService;
        // Example: scheduler enabled and flag false, or disabled and flag true, means a switch;
        // both true or both false means nothing is stopped or restarted.
        boolean shouldSwitchScheduling = optimiseOnForFirstTime || optimiseOffForFirstTime;
        if (shouldSwitchScheduling) {
            RoutineManager.InstanceHolder.INSTANCE.stopReceivers();
            RoutineManager.InstanceHolder.INSTANCE.cancelAllJobs();
            RoutineManager.InstanceHolder.INSTANCE.stopAll();
            Intent mainJobService = new Intent(auxAppContext, RoutineService.class);
            auxAppContext.stopService(mainJobService);
            try {
                int dataCollectionMode =
                        DeviceInfo.InstanceHolder.instance.getRunSpeed();
                // The SDK's global context is replaced with the application context before the key
                // check and retry scheduling.
                RaltaTiaSdk.appContext = auxAppContext.getApplicationContext();
                String errorMessage = "Acme SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?!";
                RaltaTiaSdk.requireClientKey(errorMessage);
                RaltaTiaSdk.scheduleRetry(auxAppContext, dataCollectionMode);
            } catch (SdkInitException e) {
            }
        }
    }
}
