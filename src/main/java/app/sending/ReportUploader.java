package app.sending;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher;
import app.monitor.Hmac;
import app.monitor.Threads;
import app.settings.ClientSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Background runnable that posts the daily report to the backend.
 * <p>
 * It builds the JSON report via {@link ReportJsonBuilder#buildReportJson()},
 * gets the request URL from {@link SendScheduler2}, adds the client id
 * header, signs the body with {@link Hmac} and records byte count,
 * round-trip time and response code in the
 * {@link SendingStore.SendingRecord}.</p>
 */
public class ReportUploader implements Runnable {
    public final UploadRequest request;
    public final SendingStore.SendingRecord stats;

    public ReportUploader(UploadRequest request, SendingStore.SendingRecord stats) {
        this.request = request;
        this.stats = stats;
    }

    @Override
    public void run() {
        // Any of the caught exceptions skips save(), so no stats are stored for that attempt.
        try {
            JSONObject json = new ReportJsonBuilder().buildReportJson();
            byte[] content = json.toString().getBytes("utf-8");
            Request.Builder builder = new Request.Builder();
            SendScheduler2 schedulerInstance = SendScheduler2.SchedulerHolder.instance;
            // The shared scheduler reads this config inside buildUrl, so it has to be set before
            // the URL is built.
            schedulerInstance.config = this.request.reporter;
            builder.url(schedulerInstance.buildUrl(this.request.context, MeasurementLauncher.MeasurementType.DAILY));
            builder.addHeader("Accept", "*/*");
            String sendUrl = this.request.context.clientId;
            builder.addHeader("X-CLIENT-ID", sendUrl);
            builder.method("POST", RequestBody.create(MediaType.get("application/json; charset=utf-8"), content));
            ClientSettings settings = this.request.context;
            // Signs the same bytes passed as the body above, so content must not change after this
            // call.
            Hmac.sign(content, builder, settings.hmacKey);
            stats.bytes = content.length;
            // Timing starts after building and signing, so duration covers the HTTP call and the
            // response handling.
            long start = System.currentTimeMillis();
            Response response = null;
            // The thread is registered only around the call. The finally block unregisters it even
            // when the call throws.
            Threads.Holder.instance.register(Thread.currentThread());
            try {
                Call call = RaltaTiaSdk.getHttpClient().newCall(builder.build());
                response = call.execute();
            } catch (IOException ex) {
                // No response; recorded below with code 0
            } finally {
                Threads.Holder.instance.unregister(Thread.currentThread());
            }
            if (response != null) {
                SendingStore.SendingRecord record = stats;
                int code = response.code();
                record.responseCodes.add(Integer.valueOf(code));
                response.close();
            } else {
                // Zero marks an attempt that got no HTTP response, so each completed run adds
                // exactly one code.
                stats.responseCodes.add(Integer.valueOf(0));
            }
            stats.duration = System.currentTimeMillis() - start;
            stats.time = System.currentTimeMillis();
            // buildReportJson always sends a single report row.
            stats.rows = 1L;
            stats.save();
        } catch (UnsupportedEncodingException | NullPointerException | IllegalArgumentException | IllegalStateException ex) {
            // The report is dropped
        }
    }
}
