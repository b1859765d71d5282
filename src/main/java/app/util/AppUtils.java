/*
 * Static helpers used across the app: converting display units, picking the theme from saved
 * preferences, checking connectivity and location, opening system settings and other activities,
 * setting up the RaltaTia SDK, turning HTML links into clickable spans, and showing a bandwidth on
 * a Circle view with a matching unit. Most helpers take a Context from the caller, but
 * getLauncherPackageNames, hideKeyboard and getInputMethodManager use the Application instance.
 * The three SDK helpers catch and log their SDK exceptions instead of passing them on.
 * ValueSmoother keeps state per instance, except for its two factors.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.map.support.AppPreferences;
import app.sdk.RaltaTiaSdk;
import app.core.helpers.CommonHelpers;
import app.sdk.security.ApiKeyException;
import app.sdk.security.ClientKey;
import app.sdk.security.SdkInitException;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

public class AppUtils {

    public static Random random = new Random();

    public static float dpToPixels(Context ctx, float dps) {
        // Returns the pixel count without rounding; for example, 10 dp at density 2.625 gives
        // 26.25. The int overload below rounds instead.
        return (dps * ctx.getResources().getDisplayMetrics().density);
    }

    public static void applyTheme(Activity activity) {
        // setTheme only affects views inflated after it is called. The colour-blind themes apply
        // while colour-blind mode is on.
        int theme = AppPreferences.getInstance().getSelectedTheme().ordinal();
        // When colour-blind mode is off, the default theme is used whatever theme is saved, so a
        // saved colour-blind theme only takes effect once this preference is true.
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_is_color_blind_mode_on", false)) {
            theme = 0;
        }

        // 0: default theme, 1 to 4: the color blind themes
        switch (theme) {
            // An ordinal above 4 matches no case and leaves the activity's current theme
            // unchanged.
            case 0:
                activity.setTheme(R.style.AppTheme);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_ColorBlind_Blue);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_ColorBlind_Green);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_ColorBlind_Monochrome);
                break;
        }
    }

    public static boolean isOnline(Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager the device is reported as offline.
        if (cm == null) {
            return connected;
        }

        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online here, unlike
        // isMobileConnected, which needs a mobile network that is fully connected.
        if (nInfo != null && nInfo.isConnectedOrConnecting()) {
            connected = true;
        }

        return connected;
    }

    public static int getScreenHeight() {
        // Reads the system display metrics, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void initSdk(Context context) {
        try {
            RaltaTiaSdk.appContext = context.getApplicationContext();
            // If this throws SdkInitException, the retry below is skipped and the error is only
            // logged.
            RaltaTiaSdk.requireClientKey("RaltaTia SDK not initialised correctly. " +
                    "Did you forget to call initialiseSdk() before this call?!");

            // Passes mode 0, which initSdkWithMode never produces because it maps to 1, 2 or 4.
            RaltaTiaSdk.scheduleRetry(context, 0);
        } catch (SdkInitException e) {
            CommonHelpers.logError("Utils", e);
        }
    }

    public static int dpToPixels(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 3
        // dp at density 2.625 is 7.875, plus 0.5 is 8.375, which casts to 8.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        // From KitKat on, the single location mode setting is read; older versions keep a list of
        // allowed providers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                CommonHelpers.logError("Utils", e);
                // A missing setting counts as location being off.
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            try {
                locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            } catch (Exception e) {
                CommonHelpers.logError("Utils", e);
                return false;
            }

            // Any non-empty provider list counts as enabled, and an empty or null string counts as
            // off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Only the mobile network type is checked, so a Wi-Fi connection on its own returns
            // false.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (ni != null && ni.isConnected()) {
                return true;
            }
        }

        return false;
    }

    public static String getAppVersion(Context context) {
        StringBuilder text = new StringBuilder();
        String version;
        try {
            // A missing package and a null anywhere in the package manager chain both fall back to
            // the name "unknown".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CommonHelpers.logError("Utils", e);
            version = "unknown";
        } catch (NullPointerException e) {
            CommonHelpers.logError("Utils", e);
            version = "unknown";
        }

        // The result has the form "name (code)", for example "2.5 (31)".
        text.append(version + " (");

        int versionCode;
        try {
            // The package info is fetched a second time for the code; a failure here still keeps
            // the version name already appended.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            text.append(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            CommonHelpers.logError("Utils", e);
            text.append("()");
        } catch (NullPointerException e) {
            CommonHelpers.logError("Utils", e);
            text.append("()");
        }

        text.append(")");

        return text.toString();
    }

    public static int[] getLocationOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    public static void openDataUsageSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // Names the Settings app's data usage screen by its explicit class; if that activity
            // is absent, the exception is logged and nothing opens.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonHelpers.logError("Utils", e);
        } catch (IllegalStateException e) {
            CommonHelpers.logError("Utils", e);
        }
    }

    public static List<String> getLauncherPackageNames() {
        final PackageManager pm = Application.instance().getPackageManager();
        final Intent laIntent = new Intent(Intent.ACTION_MAIN, null);
        laIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Matches every activity that has the MAIN action and the LAUNCHER category.
        List<ResolveInfo> launcherApps = pm.queryIntentActivities(laIntent, 0);
        List<String> pcks = new ArrayList<>();

        // Callers get an empty list rather than null.
        if (launcherApps == null || launcherApps.isEmpty()) {
            return pcks;
        }

        String pack;
        for (ResolveInfo launcherApp : launcherApps) {
            if (launcherApp == null) {
                continue;
            }

            pack = launcherApp.activityInfo.packageName;
            if (pack == null || pack.isEmpty()) {
                continue;
            }

            // A package with several launcher activities is listed once, and packages stay in the
            // order they first appear.
            if (!pcks.contains(pack)) {
                pcks.add(pack);
            }
        }

        return pcks;
    }

    /**
     * Keeps a band around the latest value: high is the value raised by upFactor and low is the
     * value lowered by downFactor.
     */
    public static class ValueSmoother {

        /**
         * These fields are static, so every ValueSmoother shares the two factors and each
         * constructor call overwrites them for all instances.
         */
        public static float upFactor;
        public static float downFactor;

        public long value = 0;
        public long high = 0;
        public long low = 0;
        public long difference;

        public ValueSmoother(float downFactor, float upFactor) {
            ValueSmoother.downFactor = downFactor;
            ValueSmoother.upFactor = upFactor;
        }

        public void update(long newValue) {
            // A negative reading is ignored, so value, high, low and difference keep their
            // previous values.
            if (newValue < 0) {
                return;
            }

            value = newValue;
            // For example, a value of 100 with upFactor 0.2 and downFactor 0.1 gives high 120, low
            // 90 and difference 30.
            high = Math.round((upFactor + 1.0f) * value);
            low = Math.round((1.0f - downFactor) * value);
            difference = high - low;
        }
    }

    /**
     * Treats bandwidth as kbps and chooses the unit from its size, scaling both the shown value
     * and the circle's maximum so that awesomeThreshold always means the same speed in Mbps. When
     * shouldAnimate is false, only the maximum and the unit change.
     */
    public static void setSpeedOnCircle(Context context, Circle circle,
                                        float awesomeThreshold, long bandwidth,
                                        boolean shouldAnimate) {
        // For example, 500 stays 500 kbps, and with awesomeThreshold 50 the maximum becomes
        // 50,000.
        if (bandwidth < 1000) {
            String kbps = context.getString(R.string.kbps);
            circle.setMaxValue(1000 * awesomeThreshold);
            circle.setUnit(kbps);

            if (shouldAnimate) {
                circle.animateValue(bandwidth);
            }

        } else if (bandwidth < 1000 * 1000) {
            String mbps = context.getString(R.string.mbps);
            circle.setMaxValue(awesomeThreshold);
            circle.setUnit(mbps);

            // For example, 2,500 becomes 2.5 Mbps against a maximum of awesomeThreshold.
            float mbitsPerSecond = (float) bandwidth / 1000;
            if (shouldAnimate) {
                circle.animateValue(mbitsPerSecond);
            }

        } else {
            String gbps = context.getString(R.string.gbps);
            // For example, 2,000,000 becomes 2.0 Gbps, and a threshold of 50 becomes a maximum of
            // 0.05.
            circle.setMaxValue(awesomeThreshold / 1000);
            circle.setUnit(gbps);

            float mbitsPerSecond = (float) bandwidth / (1000 * 1000);

            if (shouldAnimate) {
                circle.animateValue(mbitsPerSecond);
            }
        }
    }

    public static void hideKeyboard(View view) {
        // Uses the application-wide input method service, so the view only supplies its window
        // token; without the service nothing happens.
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) Application.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system's details screen for this app's own package.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void initSdkWithMode(Context context, AppPreferences.DataCollectionFrequency frequency) {
        // Maps the frequency setting to the SDK's mode value
        int mode;
        // The mapping depends on the enum's declaration order: ordinal 0 gives mode 1, ordinal 2
        // gives mode 4, and ordinal 1 or any other gives mode 2.
        switch (frequency.ordinal()) {
            case 0:
                mode = 1;
                break;
            case 2:
                mode = 4;
                break;
            default:
                mode = 2;
                break;
        }

        try {
            RaltaTiaSdk.appContext = context.getApplicationContext();
            RaltaTiaSdk.requireClientKey("RaltaTia SDK not initialised correctly. " +
                    "Did you forget to call initialiseSdk() before this call?!");

            // As in initSdk, a failed client-key check skips the scheduling.
            RaltaTiaSdk.scheduleRetry(context, mode);
        } catch (SdkInitException e) {
            CommonHelpers.logError("Utils", e);
        }
    }

    public static void initSdkWithKey(Context context, boolean isDebug) {
        try {
            // Both kinds of error are logged and not rethrown, so callers cannot tell whether
            // initialisation succeeded.
            RaltaTiaSdk.initialiseSdk2(context, new ClientKey("YOUR_RALTATIA_CLIENT_KEY"), isDebug);
        } catch (SdkInitException | ApiKeyException e) {
            CommonHelpers.logError("Utils", e);
        }
    }

    public static void startActivityMaybeAnimated(Context context, Intent intent, boolean animated) {
        // When animated, the new screen slides in from the right while the current one leaves to
        // the left.
        if (animated) {
            int transitionEnter = R.anim.anim_slide_from_right;
            int transitionExit = R.anim.anim_slide_to_left;
            context.startActivity(intent,
                    ActivityOptions.makeCustomAnimation(context, transitionEnter, transitionExit).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static Spannable replaceLinks(Spanned spanned, ClickableLinkSpan.LinkClickListener listener) {
        // The spans are replaced on a new SpannableString built from the input, and that copy is
        // returned.
        Spannable spannable = new SpannableString(spanned);
        // Replace each URLSpan by a ClickableSpan
        int end = spannable.length();
        // The spans are collected once over the whole text before the loop, so reusing end for
        // each span's bounds does not change which spans are found.
        URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
        for (URLSpan urlSpan: urlSpans) {
            int start = spannable.getSpanStart(urlSpan);
            end = spannable.getSpanEnd(urlSpan);
            int flags = spannable.getSpanFlags(urlSpan);
            spannable.removeSpan(urlSpan);
            ClickableLinkSpan clickable = new ClickableLinkSpan(urlSpan.getURL(), listener);
            // Keeps the old start, end and flags so the clickable area matches the link exactly; a
            // click passes the link's URL to the listener rather than opening it.
            spannable.setSpan(clickable, start, end, flags);
        }

        return spannable;
    }

    public static Spanned fromHtmlCompat(String text) {
        // The legacy mode flag keeps parsing the same as the one-argument call used on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    public static boolean isFragmentReady(Fragment fragment) {
        // True only while the fragment is added to an activity and not detached.
        return !fragment.isDetached() && fragment.isAdded();
    }

    public static int getPlaceholderIcon() {
        return R.drawable.monster;
    }
}
