/*
 * Fetches text for a key over HTTP on the calling thread, passes it to a subclass's parse, and
 * reports through a LoadCallback. A request failure, an empty key or a disconnected client all
 * reach parse with an empty string, so parse decides success in each of these cases.
 */
package app.player.video;

import android.text.TextUtils;

import app.monitor.HttpClient;
import app.monitor.Threads;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class VideoInfoLoader {

    public HttpClient client;

    public final Object lock = new Object();

    public LoadCallback callback;
    public Call call;

    public VideoInfoLoader(HttpClient client) {
        this.client = client;
    }

    /**
     * url is a format pattern whose placeholder receives key via String.format; execute blocks
     * until the response arrives.
     */
    public void load(String key, String url, LoadCallback callback) {
        this.callback = callback;
        String data = "";
        if (!TextUtils.isEmpty(key)) {
            if (client.isConnected()) {
                OkHttpClient httpClient = new OkHttpClient();
                Request.Builder request = new Request.Builder();
                request.url(String.format(url, key));
                request.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0");
                Request r = request.build();
                ResponseBody responseBody = null;
                try {
                    // The thread stays registered with Threads.Holder.instance only while the
                    // request runs; the finally block unregisters it even when the call fails.
                    Threads.Holder.instance.register(Thread.currentThread());
                    this.call = httpClient.newCall(r);
                    Call call1 = this.call;
                    responseBody = call1.execute().body();
                    data = responseBody.string();
                } catch (IOException | IllegalStateException e) {
                    // a failed request leaves the data empty and is reported below
                } finally {
                    Threads.Holder.instance.unregister(Thread.currentThread());
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        }
        ParsedInfo info = parse(data);
        // The callback is read and invoked while holding lock, so code that replaces callback
        // under the same lock cannot interleave with delivery.
        synchronized (lock) {
            if (this.callback != null) {
                if (info.hasData()) {
                    this.callback.onLoaded(info);
                } else {
                    this.callback.onFailed();
                }
            }
        }
    }

    /**
     * Must return a non-null ParsedInfo even for empty input, since load calls hasData on the
     * result.
     */
    public abstract ParsedInfo parse(String data);
}
