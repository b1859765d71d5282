package app.monitor;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

/**
 * HmacSHA256 signatures of request bodies.
 */
public class Hmac {
  /**
   * Base64 of the HmacSHA256 of data under key; "" when the key can't be used.
   */
  public static String sign(byte[] data, String key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      // SecretKeySpec refuses an empty key; HMAC pads keys with zero bytes, so one zero byte is
      // the same key.
      byte[] keyBytes = key.isEmpty() ? new byte[1] : key.getBytes();
      mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
      return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      return "";
    }
  }

  /**
   * Adds the signature headers of body to the request.
   */
  public static void sign(byte[] body, Request.Builder builder, String key) {
    builder.addHeader("X-hmac", sign(body, key));
    builder.addHeader("X-hmac-version", "2");
  }
}
