package app.util;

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

    public static void appendField(StringBuilder builder, Object value, char quote, String text) {
        builder.append(value).append(quote).append(text);
    }
}
