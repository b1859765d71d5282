/*
 * Accepts a survey answer over a bound interface and files it as a report measurement. Each
 * submitSurvey call copies the answers into a new ReportData and tidies the free-text feedback. It
 * then starts a ReportMeasurement with a "meteor-qoe" CORE_X_REPORT instruction.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.ipc.SurveyInterface;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.ReportMeasurement;
import app.device.status.ReportData;
import app.monitor.Utils;

public class SurveyService extends Service {

    public SurveyInterface.Stub binder = new SurveyInterface.Stub() {

        @Override
        public void submitSurvey(
                String appVendor,
                String appName,
                String networkPerformance,
                String networkPerformanceFeedback,
                int appUsageDurationInMinutes) {
            ReportData meteor = new ReportData();

            // Null or empty feedback becomes null; anything else is trimmed, so "  slow  " becomes
            // "slow" while "   " becomes an empty string, not null.
            if (!TextUtils.isEmpty(networkPerformanceFeedback)) {
                networkPerformanceFeedback = networkPerformanceFeedback.trim();
            } else {
                networkPerformanceFeedback = null;
            }

            if (appVendor != null && !appVendor.isEmpty()
                    && appName != null && !appName.isEmpty()
                    && appUsageDurationInMinutes > 0
                    && networkPerformance != null && !networkPerformance.isEmpty()) {
            }

            // The other answers go in exactly as received, with no trimming or defaults.
            meteor.appQoePackage = appVendor;
            meteor.appQoeActivity = appName;
            meteor.appQoeLastUsed = appUsageDurationInMinutes;
            meteor.appQoeExperience = networkPerformance;
            meteor.appQoeComment = networkPerformanceFeedback;

            // The third argument is the flag that SpeedTestService fills from its caller's
            // queueInBackground; here it is always true.
            MeasurementInstruction instruction = new MeasurementInstruction(
                    "meteor-qoe", MeasurementLauncher.MeasurementType.CORE_X_REPORT, true);

            ReportMeasurement task = new ReportMeasurement(meteor);
            task.start(instruction);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setServiceContext(this);
    }
}
