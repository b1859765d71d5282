package app.monitor;

/**
 * Progress of a download: its URL and current and average speed, then its end.
 */
public interface ProgressListener {
  void onFinish();

  void onProgress(String url, String currentSpeed, String averageSpeed);
}
