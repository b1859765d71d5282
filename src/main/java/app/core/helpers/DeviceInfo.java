/*
 * Gathers device, telephony and app identifiers and returns each one as a string through getInfo,
 * keyed by the InfoKey constants. Most values are read lazily and cached in fields of the single
 * shared instance held by InstanceHolder. The time-based id, the run speed, the client code and
 * the FCM id come from shared preferences, and the first two are also written there so they
 * survive restarts. Telephony values come from TelephonyManager through the SDK's static
 * application context, gated by Android version and the phone-state permission. shouldRunNdc
 * separately picks one app among installed data collectors.
 */
package app.core.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.sdk.RaltaTiaSdk;
import app.monitor.AppPrefs;
import app.monitor.FieldKey;
import app.monitor.Hmac;
import app.monitor.Utils;
import app.permission.PermissionManager;
import app.remoteconfig.ConfigManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Shared source for the eight random characters of the time-based id.
     */
    public final Random random = new Random();
    /**
     * Cached telephony values, filled by getDeviceId, loadOperatorInfo or getInfo; null means not
     * yet read or not available.
     */
    public String manufacturerCode;
    public String deviceId;
    public String deviceIdTime;
    public String networkOperator;
    public String simOperator;
    public String phoneType;
    /**
     * Hex digest of the device id, computed once by the DEVICE_ID case of getInfo.
     */
    public String hashedDeviceId;

    public String typeAllocationCode;

    public String fcmId;

    /**
     * Private so that callers go through InstanceHolder.instance.
     */
    private DeviceInfo() {
    }

    /**
     * -1 means not loaded yet. If the preference is absent, the value stays -1 and preferences are
     * read again on every call.
     */
    public int getRunSpeed() {
        if (runSpeed == -1) {
            runSpeed = AppPrefs.DeviceInfoHolder.instance.getPreferences().getInt("runSpeed", -1);
        }

        return runSpeed;
    }

    /**
     * Return Device ID
     *
     * @return string of Device ID
     */
    @SuppressLint({"MissingPermission", "hardwareIds"})
    public final String getDeviceId() {
        // Only a non-empty id is cached. A null result is retried on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            // The id is read only below Android Q, with a context and the phone-state permission;
            // otherwise it stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    RaltaTiaSdk.appContext != null  && PermissionManager.Holder.INSTANCE.hasPhoneState()) {
                TelephonyManager telephonyManager = getTelephonyManager(RaltaTiaSdk.appContext);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Creates a device id based on time, used to instead of regular device id.
     *
     * @return The Time Device Id
     */
    public String getDeviceIdTime() {
        // Lookup order is memory, then preferences, then a newly generated value, so the id stays
        // stable across restarts.
        if (null != deviceIdTime)
            return deviceIdTime;
        deviceIdTime = AppPrefs.DeviceInfoHolder.instance.getPreferences().getString("DEVICE_ID_TIME", null);
        if (null == deviceIdTime) {
            // Format is currentTimeMillis, an underscore, then 8 characters drawn from the
            // 62-character alphabet, for example "<millis>_a9Kx03Qz".
            StringBuilder builder = new StringBuilder();
            builder.append(System.currentTimeMillis()).append("_");
            StringBuilder rndBuilder = new StringBuilder(8);
            String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            for (int i = 0; i < 8; i++)
                rndBuilder.append(AB.charAt(random.nextInt(AB.length())));
            builder.append(rndBuilder.toString());
            deviceIdTime = builder.toString();
            SharedPreferences.Editor editor = AppPrefs.DeviceInfoHolder.instance.getPreferences().edit();
            // commit writes synchronously, so the value is stored before the method returns.
            editor.putString("DEVICE_ID_TIME", deviceIdTime).commit();
        }
        return deviceIdTime;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final void loadOperatorInfo() {
        // Leaves all three fields untouched when no context or TelephonyManager is available.
        TelephonyManager telephonyManager = getTelephonyManager(RaltaTiaSdk.appContext);
        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperator();
            simOperator = telephonyManager.getSimOperator();
            // Below Q manufacturerCode stays null, so the MANUFACTURER_CODE case calls this method
            // again on every request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manufacturerCode = telephonyManager.getManufacturerCode();
            }
        }
    }

    /**
     * Returns null for a null context, and every caller checks for that.
     */
    public final TelephonyManager getTelephonyManager(Context context) {
        if (context != null) {
            return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return null;
    }

    /**
     * -1 is the "not loaded" sentinel checked by getRunSpeed.
     */
    public int runSpeed = -1;

    /**
     * Returns null for some keys when the data is unavailable, such as no context, no
     * TelephonyManager or no device id, and "" for keys not handled here.
     */
    public String getInfo(InfoKey info) {
        switch (info) {
            case MODEL:
                return Build.MODEL;
            case MANUFACTURER:
                return Build.MANUFACTURER;
            case PACKAGE_NAME:
                if (RaltaTiaSdk.appContext != null) {
                    return RaltaTiaSdk.appContext.getPackageName();
                }
                return null;
            case DEVICE_ID:
                // If getDeviceId returns null, hashed stays null and the hash is attempted again
                // on the next call.
                if (TextUtils.isEmpty(hashedDeviceId)) {
                    String hashed = null;
                    String deviceId = getDeviceId();
                    if (null != deviceId) {
                        byte[] b = deviceId.getBytes();
                        MessageDigest md;
                        try {
                            // Uses the first supported digest in getMessageDigest's order, MD5
                            // first.
                            md = getMessageDigest();
                            md.update(b);

                            b = md.digest();

                            StringBuilder sb = new StringBuilder();
                            for (byte v : b)
                                sb.append(Integer.toHexString(v & 0xFF));
                            hashed = sb.toString();
                        } catch (NoSuchAlgorithmException e) {// no supported digest algorithm
                            // Reached only when none of the four digests in getMessageDigest is
                            // available.
                            hashed = Hmac.sign(b, "");
                        }
                    }
                    hashedDeviceId = hashed;
                }
                return hashedDeviceId;
            case DEVICE_ID_TIME:
                return getDeviceIdTime();
            case CLIENT_CODE:
                return AppPrefs.DeviceInfoHolder.instance.getPreferences().getString("client_code", "no-client-code-set");
            case SERIAL:
                // Below O, the serial comes from Build.SERIAL. From O up to P, it needs the
                // phone-state permission. From Q on, and without permission, the result is
                // "unknown".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return Build.SERIAL;
                    } else {
                        if (PermissionManager.Holder.INSTANCE.hasPhoneState()) {
                            return Build.getSerial();
                        }
                    }
                }
                return "unknown";
            case TOS_APP_VERSION_CODE:
                return "" + Utils.getVersionCode(RaltaTiaSdk.appContext);
            case ANDROID_TARGET_SDK:
                return String.valueOf(Utils.getTargetSdkVersion(RaltaTiaSdk.appContext));
            case PHONE_TYPE:
                // The mapped name is cached after the first successful read. A missing
                // TelephonyManager returns null without caching.
                if (phoneType == null) {
                    TelephonyManager telephonyManager = getTelephonyManager(RaltaTiaSdk.appContext);
                    if (telephonyManager == null)
                        return null;
                    int type = telephonyManager.getPhoneType();
                    switch (type) {
                        case TelephonyManager.PHONE_TYPE_CDMA:
                            phoneType = "CDMA";
                            break;
                        case TelephonyManager.PHONE_TYPE_GSM:
                            phoneType = "GSM";
                            break;
                        case TelephonyManager.PHONE_TYPE_NONE:
                            phoneType = "None";
                            break;
                        case TelephonyManager.PHONE_TYPE_SIP:
                            phoneType = "SIP";
                            break;
                        default:
                            // Unlisted type constants fall back to their decimal value, for
                            // example 7 becomes "7".
                            phoneType = "" + type;
                    }
                }
                return phoneType;
            case TOS_NETWORK_ID:
                // Any one of the three operator keys fills all three operator fields in a single
                // loadOperatorInfo call.
                if (networkOperator == null) {
                    loadOperatorInfo();
                }
                return networkOperator;
            case MANUFACTURER_CODE:
                if (manufacturerCode == null) {
                    loadOperatorInfo();
                }
                return manufacturerCode;
            case TYPE_ALLOCATION_CODE:
                if (typeAllocationCode == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        TelephonyManager telephonyManager = getTelephonyManager(RaltaTiaSdk.appContext);
                        typeAllocationCode = telephonyManager != null ? telephonyManager.getTypeAllocationCode() : null;
                    } else {
                        // the first 8 digits of the IMEI are the type allocation code
                        String deviceId = getDeviceId();
                        // Takes the first 8 characters of the device id. An id shorter than 8
                        // characters is returned whole, and a null id gives null.
                        typeAllocationCode = deviceId != null && deviceId.length() >= 8 ? deviceId.substring(0, 8) : deviceId;
                    }
                }
                return typeAllocationCode;
            case TOS_NETWORK_ID_SIM:
                if (simOperator == null) {
                    loadOperatorInfo();
                }
                return simOperator;
            case COLLECTION_SPEED:
                return String.valueOf(getRunSpeed());
            case TOS_TIME:
                return "" + System.currentTimeMillis();
            case FCM_ID:
                if (fcmId == null) {
                    // The "" default is non-null, so the preference is read only once. Later
                    // changes to it are not seen by this instance.
                    fcmId = AppPrefs.DeviceInfoHolder.instance.getPreferences().getString("fcmId", "");
                }
                return fcmId;
            case CONFIG_ID:
                JSONObject json = ConfigManager.getInstance().remoteConfig.config.json;
                int configId = -999;
                try {
                    // Any failure, such as a missing key, a non-integer value or a null json,
                    // leaves the -999 default.
                    configId = json.getInt("metaId");
                } catch (Exception ignored) {
                }
                return String.valueOf(configId);
            default:
                return "";
        }
    }

    /**
     * Decides whether this app runs NDC: known apps take precedence in a fixed order,
     * otherwise the data collector with the lowest package name runs it.
     */
    public boolean shouldRunNdc(Context context) {
        // The calling app's package name is compared against three hard-coded packages in a fixed
        // order of precedence. If none of them is involved, the app runs NDC only when it is the
        // lexicographically lowest unknown package that answers the data-collector broadcast.
        if (null == context)
            return false;
        String distributionApp = context.getApplicationInfo().packageName;
        // The second hard-coded package always runs it, with no package or receiver queries.
        if (distributionApp.equals("com.staircase3.raltatia"))
            return true;
        PackageManager packageManager = context.getPackageManager();
        boolean hasWifi = isPackageInstalled("com.raltatia.wifi", packageManager);
        boolean hasTruth = isPackageInstalled("com.staircase3.raltatia", packageManager);
        boolean hasMeteor = isPackageInstalled("meteor.test.and.grade.internet.connection.speed", packageManager);
        Intent intent = new Intent("com.raltatia.IS_DATA_COLLECTOR");
        //apps that declare themselves data collectors
        List<ResolveInfo> providers = packageManager.queryBroadcastReceivers(intent, 0);
        String firstProvider = null;
        for (ResolveInfo provider : providers) {
            String s = provider.activityInfo.packageName;
            switch (s) {
                case "com.raltatia.wifi":
                    hasWifi = true;
                    break;
                case "com.staircase3.raltatia":
                    hasTruth = true;
                    break;
                case "meteor.test.and.grade.internet.connection.speed":
                    hasMeteor = true;
                    break;
                default://unknown providers
                    // Keeps the smallest unknown name. For receivers "b.app" then "a.app",
                    // firstProvider ends as "a.app".
                    if (null == firstProvider)
                        firstProvider = s;
                    if (s.compareTo(firstProvider) <= 0)
                        firstProvider = s;
            }
        }

        // From here on, each known package beats every app below it: when it is present, all other
        // apps return false, and when it is the caller, the caller returns true.
        if (hasTruth) {
            return false;
        }

        if (distributionApp.equals("com.raltatia.wifi"))
            return true;

        if (hasWifi) {
            return false;
        }

        if (distributionApp.equals("meteor.test.and.grade.internet.connection.speed"))
            return true;

        if (hasMeteor) {
            return false;
        }

        // The caller must itself be the lowest unknown provider. With no unknown receivers
        // firstProvider is null, and the result is false.
        if (!distributionApp.equals(firstProvider)) {
            return false;
        }
        return true;
    }

    /**
     * Each key carries a version number and a declared value type, exposed through FieldKey.
     * getName returns the enum constant's name.
     */
    public enum InfoKey implements FieldKey {
        MODEL(3000000, String.class),
        MANUFACTURER(3000000, String.class),
        DEVICE_ID(3000000, String.class),
        DEVICE_ID_TIME(3009000, String.class),
        SERIAL(3009000, String.class),
        TOS_APP_VERSION_CODE(3000000, String.class),
        PHONE_TYPE(3006000, String.class),
        TOS_NETWORK_ID(3000000, String.class),
        TOS_NETWORK_ID_SIM(3000000, String.class),
        COLLECTION_SPEED(3002000, Integer.class),
        TOS_TIME(3005000, Time.class),
        CLIENT_CODE(3006000, String.class),
        TYPE_ALLOCATION_CODE(3009000, String.class),
        PACKAGE_NAME(3023000, String.class),
        FCM_ID(3023000, String.class),
        ANDROID_TARGET_SDK(3024000, Integer.class),
        CONFIG_ID(3025000, Integer.class),
        MANUFACTURER_CODE(3044000, String.class);

        public final Class type;
        public final int version;

        InfoKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersion() {
            return version;
        }
    }

    /**
     * Updates the in-memory value and commits it synchronously, so getRunSpeed returns it after a
     * restart.
     */
    public void setRunSpeed(int runSpeed) {
        this.runSpeed = runSpeed;
        SharedPreferences.Editor editor = AppPrefs.DeviceInfoHolder.instance.getPreferences().edit();
        editor.putInt("runSpeed", this.runSpeed).commit();
    }

    /**
     * Tries MD5, then MD2, then SHA-512, then SHA-256, and throws when none is available. The
     * DEVICE_ID case catches that exception.
     */
    public final MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        if (isAlgorithmSupported("MD5"))
            return MessageDigest.getInstance("MD5");
        if (isAlgorithmSupported("MD2"))
            return MessageDigest.getInstance("MD2");
        if (isAlgorithmSupported("SHA-512"))
            return MessageDigest.getInstance("SHA-512");
        if (isAlgorithmSupported("SHA-256"))
            return MessageDigest.getInstance("SHA-256");
        throw new NoSuchAlgorithmException();
    }

    /**
     * Detects support by trying to create an instance and treating NoSuchAlgorithmException as
     * unsupported.
     */
    public final boolean isAlgorithmSupported(final String algorithm) {
        boolean isSupported = true;
        try {
            MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * A package counts as installed when the PackageManager returns info for it, and
     * NameNotFoundException means it is absent.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, on first access,
     * and class initialization is thread-safe.
     */
    public static final class InstanceHolder {
        public static final DeviceInfo instance = new DeviceInfo();
    }
}
