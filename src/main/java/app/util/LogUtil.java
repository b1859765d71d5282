package app.util;

import android.os.Looper;

/**
 * Small StringBuilder helpers for the SDK's debug and SQL texts.
 */
public final class LogUtil {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /**
     * Appends text and returns the calling thread's looper, for a following main-thread check.
     */
    public static Looper appendAndGetLooper(StringBuilder builder, String text) {
        builder.append(text);
        return Looper.myLooper();
    }

    public static String appendFlag(StringBuilder builder, boolean flag, String text) {
        return builder.append(flag).append(text).toString();
    }

    public static void appendField(StringBuilder builder, Object value, char quote, String text) {
        builder.append(value).append(quote).append(text);
    }
}
