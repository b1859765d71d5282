/*
 * Static helpers for the monitoring code: thread sleeping, file writing, package lookups, traffic
 * arithmetic, hashing and hex encoding, device and config checks, and startup wiring of the SDK
 * context and crash reporting. Several lookups catch their own failures and return -1, 0, false or
 * an empty string instead of throwing. The only mutable static state is the problemModels list,
 * read by isProblematicDevice.
 */
package app.monitor;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import app.core.helpers.DeviceInfo;
import app.remoteconfig.ConfigManager;
import app.sdk.RaltaTiaSdk;
import app.sdk.CrashCatcher;
import app.sdk.CrashReporter;
import app.settings.ClientSettings;

public class Utils {

  /**
   * Upper-case model names, matched exactly against the upper-cased Build.MODEL.
   */
  public static List<String> problemModels = new ArrayList<>();

  static {
    problemModels.add("Z982");
    problemModels.add("N9560");
    problemModels.add("N9137");
    problemModels.add("ZTE BLADE A330");
  }

  public static void createFileIfMissing(String fullPath) {
    File file = new File(fullPath);
    // An existing file is left untouched; a creation failure is ignored, so callers can't tell
    // whether the file exists afterwards.
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
      }
    }
  }

  public static void reset() {
  }

  public static void setAppContext(Context context) {
    // An Application is stored as it is; any other context is replaced by its application context,
    // so the stored context is application-wide rather than the caller's component.
    RaltaTiaSdk.appContext = (context instanceof Application) ? context : context.getApplicationContext();
  }

  public static void setServiceContext(Service service) {
    RaltaTiaSdk.appContext = service.getApplicationContext();
  }

  public static void initialiseCrashCatcher(Context context) {
    // Returns early once a catcher exists, so repeated calls build no second reporter or catcher.
    if (CrashCatcher.instance != null) {
      return;
    }
    AppPrefs provider = AppPrefs.DeviceInfoHolder.instance;
    ClientSettings settings = ClientSettings.SensorHolder.instance;
    settings.setPrefs(provider);
    String clientId = settings.clientId;
    if (CrashReporter.instance == null) {
      // The reporter is built only once and takes its endpoint from the key_sentry_url preference.
      CrashReporter.instance = new CrashReporter(context, provider.getPreferences().getString("key_sentry_url", ""));
    }
    CrashReporter reporter = CrashReporter.instance;
    if (CrashCatcher.instance == null) {
      CrashCatcher.instance = new CrashCatcher(reporter);
    }
  }

  public static void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Sets again the interrupt flag that the exception cleared, so loops that check
      // isInterrupted, such as MonitorLoop and ThroughputLogger, still stop.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Version code of current running client
   */
  public static int getVersionCode(Context context) {
    // A missing package or a null context, which throws at getPackageName, both give -1.
    try {
      String packageName = context.getPackageName();
      return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
      return -1;
    }
  }

  /**
   * App install time
   */
  public static long getInstallTime(Context context) {
    // PackageInfo.firstInstallTime is in milliseconds since the epoch; a failed lookup gives 0.
    try {
      String packageName = context.getPackageName();
      return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
    } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
      return 0;
    }
  }

  /**
   * Target SDK version of the app
   */
  public static int getTargetSdkVersion(Context context) {
    try {
      String packageName = context.getPackageName();
      return context.getPackageManager().
          getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
      return -1;
    }
  }

  /**
   * Uses Jobscheduler only for Android 8.0+ and only when enabled in the remote config
   */
  public static boolean isJobSchedulerEnabled() {
    if (Build.VERSION.SDK_INT < 26) {
      return false;
    } else {
      // API 26 and above read the flag, which is true when the remote config has no
      // job_scheduler_enabled value.
      return ConfigManager.getInstance().remoteConfig.config
          .getBoolean("job_scheduler_enabled", true);
    }
  }

  public static boolean writeFile(Context context, String name, String data) {
    FileOutputStream outputStream = null;
    try {
      outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
      // MODE_PRIVATE replaces any existing file of that name, and the bytes use the platform
      // default charset.
      outputStream.write(data.getBytes());
    } catch (IOException | NullPointerException ieo) {
      return false;
    } finally {
      // The finally block closes the stream on both paths; a close failure is ignored, so true is
      // still returned after a successful write.
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException ieo) {
      }
    }
    return true;
  }

  /**
   * @return whether or not the url is https
   */
  public static boolean isHttps(String urlInput) {
    return urlInput.startsWith("https://");
  }

  public static String hmacSha256(String value, String secret) {
    try {
      // Returns the Base64 form of the HMAC-SHA256 of value keyed by secret, with trim removing
      // the line break that Base64.DEFAULT adds. An unknown algorithm or a rejected key gives an
      // empty string.
      Mac sha256Hmac = Mac.getInstance("HmacSHA256");
      SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
      sha256Hmac.init(key);
      return new String(Base64.encode(sha256Hmac.doFinal(value.getBytes()), Base64.DEFAULT)).trim();
    } catch (NoSuchAlgorithmException | InvalidKeyException nse) {
      return "";
    }
  }

  public static String asString(Object object) {
    // Non-strings, null included, become an empty string.
    if (object instanceof String)
      return (String) object;
    else
      return "";
  }

  public static int asInt(Object object) {
    // Only a boxed Integer is unboxed; null, a Long or any other type gives -1.
    if (object instanceof Integer)
      return (int) object;
    else
      return -1;
  }

  /**
   * Subtracts each direction separately: a previous rx of 1000 and a current rx of 4500 give 3500.
   * Passing the newer snapshot first gives negative counts.
   */
  public static TrafficTotals diff(TrafficTotals previous, TrafficTotals current) {
    long rx = current.rxBytes - previous.rxBytes;
    long tx = current.txBytes - previous.txBytes;
    return new TrafficTotals(rx, tx);
  }

  public static char[] toHex(byte[] bytes) {
    // Each byte becomes two upper-case hex digits, high nibble first. For 0xA7, masking gives 167;
    // 167>>>4 is 10, which gives 'A', and 167&0xF is 7, which gives '7'.
    char[] lookup = "0123456789ABCDEF".toCharArray();
    char[] out = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      int v = bytes[i] & 0xFF;
      out[i * 2] = lookup[v >>> 4];
      out[i * 2 + 1] = lookup[v & 0xF];
    }
    return out;
  }

  /**
   * @return whether the device runs Android 7.1.1 and is one of the listed models
   */
  public static boolean isProblematicDevice() {
    String manufacturer = Build.MODEL;
    // A null model becomes empty, which matches no list entry and does not start with TECNO.
    String uManufacturer = (manufacturer != null ? manufacturer.toUpperCase() : "");
    String androidVersion = Build.VERSION.RELEASE;
    String targetAndroidVersion = "7.1.1";

    // Needs the release to be exactly 7.1.1 and the model to be either a listed one or one
    // starting with TECNO.
    return (androidVersion.equals(targetAndroidVersion) && (problemModels.contains(uManufacturer)
        || uManufacturer.startsWith("TECNO")));
  }

  public static int pickWeightedIndex(int[] percentages) {
    Random r = new Random();
    // number is uniform in 1..100, and index i owns the range from the sum of the earlier weights
    // (exclusive) to that sum plus percentages[i] (inclusive). For {20,50,30}, a draw of 65
    // returns 1 because 20 < 65 <= 70. If the weights add up to less than the draw, the loop runs
    // past the end and returns -1.
    int number = r.nextInt(100) + 1;
    for (int i = 0, sum = 0; ; i++) {
      if (i >= percentages.length) {
        return -1;
      }
      sum += percentages[i];
      if (number > sum - percentages[i] && number <= sum) {
        return i;
      }
    }
  }

  public static String urlDecodeRepeated(String input, String encoding, int decodePasses) {
    String decoded = input;
    for (int i = 0; i < decodePasses; i++) {
      try {
        // Each pass removes one level of percent-encoding: %2541 becomes %41 after one pass and A
        // after two. An unsupported encoding leaves that pass's input unchanged.
        decoded = URLDecoder.decode(decoded, encoding);
      } catch (UnsupportedEncodingException e) {
        // Left undecoded
      }
    }

    return decoded;
  }

  public static JSONArray toJson(TrafficSample sample) {
    // The order is rxBytes, txBytes, elapsed, so readers must index the array in that order.
    JSONArray array = new JSONArray();
    array.put(sample.traffic.rxBytes);
    array.put(sample.traffic.txBytes);
    array.put(sample.elapsed);
    return array;
  }

  public static boolean isNoNetwork() {
    int runSpeed = DeviceInfo.InstanceHolder.instance.getRunSpeed();
    return (runSpeed == -1 || runSpeed == 0);
  }

  public static boolean isThreadDead(Thread t) {
    return (t == null || t.isInterrupted());
  }

  public static boolean initRequestQueue(Context context) {
    try {
      // Builds a throwaway player with an adaptive track selector and releases it at once. true
      // means the ExoPlayer classes loaded and construction worked; a missing class raises
      // NoClassDefFoundError, which is caught here as false.
      DefaultBandwidthMeter meter = new DefaultBandwidthMeter();
      AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(meter, 10000, 25000, 25000, 0.75F,
          0.75F, 2000L, Clock.DEFAULT);
      ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(factory)).release();
      return true;
    } catch (NoClassDefFoundError | Exception classNotFound) {
      return false;
    }
  }
}
