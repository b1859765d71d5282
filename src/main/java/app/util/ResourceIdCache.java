/*
 * Looks up Android resource ids by name and caches them in a static map keyed by name plus class
 * simple name, so getIdentifier runs at most once per key.
 */
package app.util;

import android.content.Context;

import app.core.helpers.CommonHelpers;

import java.util.HashMap;
import java.util.Map;

public class ResourceIdCache {

    public static Map<String, Integer> cache = new HashMap<>();

    public static int getResourceId(String name, Class<?> theClass, Context context) {
        // For example, a class named drawable gives type "drawable", and name "monster" gives the
        // key "monsterdrawable".
        String nameType = theClass.getSimpleName().toLowerCase();

        Integer result = null;
        String key = new StringBuilder().append(name).append(theClass.getSimpleName()).toString();

        if (cache.containsKey(key)) {
            result = cache.get(key);
        }

        if (result != null) {
            return result;
        }

        try {
            result = context.getResources().getIdentifier(name, nameType, context.getPackageName());
        } catch (Exception ex) {
            CommonHelpers.logError("ResourceFromString", ex);
            result = -1;
        }

        cache.put(new StringBuilder().append(name).append(theClass.getSimpleName()).toString(), result);
        return result;
    }
}
