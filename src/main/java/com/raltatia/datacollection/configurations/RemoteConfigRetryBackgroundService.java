package com.raltatia.datacollection.configurations;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * RemoteConfigRetryJobService's work before API 26: a failed fetch is tried again a minute later.
 */
public class RemoteConfigRetryBackgroundService extends IntentService {

    public RemoteConfigRetryBackgroundService() {
        super("RemoteConfigRetryBackgroundService");
    }

    public static void start(Context context, int mode) {
        context.startService(intent(context, mode));
    }

    public static Intent intent(Context context, int mode) {
        return new Intent(context, RemoteConfigRetryBackgroundService.class).putExtra("extras_sdk_method", mode);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int mode = intent.getIntExtra("extras_sdk_method", -1);
        if (!RemoteConfigRetryJobService.fetchAndStart(getApplicationContext(), mode)) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L,
                    PendingIntent.getService(this, 0, intent(this, mode), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
