/*
 * Uploads stored measurement rows to the server in batches and saves a SendingRecord for each
 * attempt. uploadBatch, under a lock, reads rows from a CursorSource, may export them to a file,
 * and packs them as gzipped JSON. It then posts them with buildRequest to a URL from the shared
 * SendScheduler2, and deletes the rows only after a successful response. setIdAndTimeRange
 * supplies the id bounds for that delete. The config field must be set first, since the URL and
 * headers come from it.
 */
package app.sending;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher;
import app.measurement.api.CursorSource;
import app.monitor.DatabaseProvider;
import app.monitor.AppPrefs;
import app.monitor.FileExporter;
import app.monitor.Threads;
import app.monitor.Utils;
import app.monitor.Hmac;
import app.core.helpers.CommonHelpers;
import app.device.status.TimeData;
import app.permission.PermissionManager;
import app.remoteconfig.RemoteConfigApi;
import app.settings.ClientSettings;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataSender {
    /**
     * Held for the whole upload loop, so two uploadBatch calls on this instance never interleave
     * their reads, posts and deletes.
     */
    public final Object lock = new Object();
    /**
     * Counts failed attempts in a row; it is reset at the start of uploadBatch and after each
     * success, and the loop stops at 2.
     */
    public int consecutiveFailures = 0;
    /**
     * Supplies the base URL, client id and HMAC key; if it is unset, the resulting
     * NullPointerException is counted by the loop as a failed attempt.
     */
    public ClientSettings config;

    /**
     * The instance is created once, the first time SenderHolder is accessed.
     */
    public static class SenderHolder {
        public static final DataSender instance = new DataSender();
    }

    /**
     * Stored on each SendingRecord; SendScheduler2 reads STANDARD records to pace its sends.
     */
    public enum SendType {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST
    }

    /**
     * Posts up to 10 batches and stops on an empty cursor, on 2 failures in a row, or when a later
     * pass finds fewer than 10 rows. For example, after a successful first post, 5 remaining rows
     * are left for a later call, while 15 would be posted.
     */
    public void uploadBatch(MeasurementLauncher.MeasurementType measurementType, CursorSource cursorSource, DatabaseProvider db, SendType sendType, RemoteConfigApi remoteConfigApi) {
        String tableName = cursorSource.getTableName();
        if (!Utils.isNoNetwork()) {
            synchronized (this.lock) {
                CommonHelpers.trimTable(db, tableName, 50000L);
                this.consecutiveFailures = 0;
                // At most 10 batches, stopping after 2 consecutive failures
                for (int i = 0; i < 10 && this.consecutiveFailures < 2; i++) {
                    Response response = null;
                    SendingStore.SendingRecord rec = new SendingStore.SendingRecord();
                    rec.schedule = sendType;
                    rec.time = System.currentTimeMillis();
                    rec.tableName = tableName;
                    // A fresh cursor on each pass, so rows deleted after a successful post are not
                    // read again.
                    Cursor cursor = cursorSource.getRecentCursor();
                    cursor.moveToFirst();
                    int rowCount = cursor.getCount();
                    if (rowCount == 0) {
                        cursor.close();
                        break;
                    } else if (i <= 0 || rowCount >= 10) {
                        ReportJsonBuilder reportBuilder = new ReportJsonBuilder();
                        exportCursor(measurementType, cursor, tableName);
                        setIdAndTimeRange(cursor, rec);
                        try {
                            Threads.Holder.instance.register(Thread.currentThread());
                            byte[] report = reportBuilder.toGzippedJson(cursor);
                            SendScheduler2 scheduler = SendScheduler2.SchedulerHolder.instance;
                            // The shared scheduler receives the caller's remote config here, and
                            // its trySend reads delays from that field.
                            scheduler.config = remoteConfigApi;
                            Request request = buildRequest(scheduler.buildUrl(this.config, measurementType), report);
                            rec.bytes = report.length;
                            long startTime = System.currentTimeMillis();
                            response = RaltaTiaSdk.getHttpClient().newCall(request).execute();
                            long duration = System.currentTimeMillis() - startTime;
                            rec.addRowsArrayValue(rowCount);
                            rec.addResponseCode(response.code());
                            // A null db counts as a failure even on a 2xx response, so rows are
                            // deleted only when both conditions hold.
                            if (!response.isSuccessful() || db == null) {
                                this.consecutiveFailures++;
                            } else {
                                cursorSource.deleteRange((int) rec.minId, (int) rec.maxId);
                                this.consecutiveFailures = 0;
                            }
                            rec.duration = duration;
                            rec.rows = rowCount;
                            Threads.Holder.instance.unregister(Thread.currentThread());
                            rec.save();
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            if (response != null) {
                                response.close();
                            }
                        } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException e) {
                            this.consecutiveFailures++;
                            rec.responseCodes.add(0);
                            Threads.Holder.instance.unregister(Thread.currentThread());
                            rec.save();
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            if (response != null) {
                                response.close();
                            }
                        } catch (Throwable th) {
                            Threads.Holder.instance.unregister(Thread.currentThread());
                            rec.save();
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            if (response != null) {
                                response.close();
                            }
                            throw th;
                        }
                    } else {
                        cursor.close();
                        return;
                    }
                }
            }
        }
    }


    /**
     * The HMAC covers the same gzipped bytes that are sent, is keyed with config.hmacKey, and is
     * tagged as version 2.
     */
    public final Request buildRequest(String uri, byte[] data) {
        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        builder.header("Content-Encoding", "gzip");
        builder.header("Accept", "*/*");
        String id = this.config.clientId;
        builder.addHeader("X-CLIENT-ID", id);
        builder.method("POST", RequestBody.create(MediaType.get("application/json; charset=utf-8"), data));
        String hmac = Hmac.sign(data, this.config.hmacKey);
        builder.addHeader("X-hmac", hmac);
        builder.addHeader("X-hmac-version", "2");
        return builder.build();
    }

    /**
     * Exports only CORE and CORE_X_SPEED data, and only when write permission is granted and
     * autoExport is on; an IOException is ignored, so the upload goes on.
     */
    public final void exportCursor(MeasurementLauncher.MeasurementType measurementType, Cursor cursor, String dataTypeNames) {
        boolean tryExport = (measurementType == MeasurementLauncher.MeasurementType.CORE || measurementType == MeasurementLauncher.MeasurementType.CORE_X_SPEED) && PermissionManager.Holder.INSTANCE.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (tryExport) {
            // The auto-export preference is read once and then cached
            if (RaltaTiaSdk.autoExport == null) {
                RaltaTiaSdk.autoExport = AppPrefs.DeviceInfoHolder.instance.getPreferences().getBoolean("autoExport", false);
            }
            tryExport = RaltaTiaSdk.autoExport;
        }
        if (tryExport) {
            Context context = RaltaTiaSdk.appContext;
            try {
                new FileExporter(context, dataTypeNames).export(cursor);
            } catch (IOException e) {
            }
        }
    }

    /**
     * The first row's _id and TIME become maxId and maxTime, and the last row's become minId and
     * minTime; uploadBatch passes minId and maxId, cast to int, to deleteRange.
     */
    public final void setIdAndTimeRange(Cursor cursor, SendingStore.SendingRecord rec) {
        cursor.moveToFirst();
        long[] idArray = {cursor.getLong(cursor.getColumnIndex("_id"))};
        cursor.moveToLast();
        idArray = new long[]{idArray[0], cursor.getLong(cursor.getColumnIndex("_id"))};
        long first = idArray[0];
        long last = idArray[1];
        rec.maxId = first;
        rec.minId = last;
        String timeName = TimeData.TimeField.TIME.name();
        cursor.moveToFirst();
        idArray = new long[]{cursor.getLong(cursor.getColumnIndex(timeName))};
        cursor.moveToLast();
        idArray = new long[]{idArray[0], cursor.getLong(cursor.getColumnIndex(timeName))};
        long firstTime = idArray[0];
        long lastTime = idArray[1];
        rec.maxTime = firstTime;
        rec.minTime = lastTime;
    }
}
