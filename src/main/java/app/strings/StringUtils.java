/*
 * Static helpers for text settings: null-or-empty checks, comma and colon maps, numbers with
 * defaults, truncation with an ellipsis, and removing a shutdown hook once JVM shutdown may
 * already have begun. Every parser treats null and "" the same way through isEmpty.
 */
package app.strings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Splits on commas, then splits each entry on colons, so "a:1,b:2" gives {a=1, b=2} in input
     * order. An entry with no colon or with two, such as "a" or "a:1:2", throws and names the
     * entry. A repeated key keeps its last value.
     */
    public static Map<String, String> parseMap(String value, String name) {
        if (isEmpty(value)) {
            // This empty map is immutable, unlike the LinkedHashMap returned for non-empty input.
            return Collections.emptyMap();
        }
        String[] entries = value.split(",");
        Map<String, String> result = new LinkedHashMap<>();
        for (String entry : entries) {
            String[] keyValue = entry.split(":");
            if (keyValue.length != 2) {
                throw new IllegalArgumentException("Invalid " + name + " entry: " + entry);
            }
            result.put(keyValue[0], keyValue[1]);
        }
        return result;
    }


    public static Integer parseInteger(String value, Integer defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        // Non-empty text that is not a valid int, such as " 5", throws NumberFormatException
        // instead of using the default.
        return Integer.parseInt(value);
    }

    public static Long parseLong(String value, Long defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        return Long.parseLong(value);
    }

    public static String truncate(String value, int maxLength){
        if(value == null){
            return null;
        } else {
            // A longer value keeps maxLength characters in total, so "abcdefghij" with maxLength 8
            // becomes "abcde...". A longer value with maxLength below 3 makes substring throw.
            return value.length() > maxLength ? value.substring(0, maxLength - 3) + "..." : value;
        }
    }

    /**
     * Returns true only if the hook was registered and is now removed. Returns false if it was not
     * registered or shutdown is already running. Any other IllegalStateException is rethrown.
     */
    public static boolean removeShutdownHook(Thread shutdownHook) {
        try {
            return Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException e) {
            String message = e.getMessage();
            if (message.equals("Shutdown in progress")) {
                // Hooks can no longer be removed once shutdown has begun
                return false;
            } else {
                throw e;
            }
        }
    }
}
