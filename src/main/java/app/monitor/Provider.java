package app.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.permission.PermissionManager;

/**
 * Hands out the telephony managers: the default one, and one per active SIM. A SIM's manager is
 * made once and reused, so maps keyed by manager find it again on the next call.
 */
public class Provider {
    public static final Provider INSTANCE = new Provider();

    /**
     * Manager of each subscription id seen so far.
     */
    public final Map<Integer, TelephonyManager> simManagers = new ConcurrentHashMap<>();

    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Null below API 22, where there is no SubscriptionManager.
     */
    public SubscriptionManager getSubscriptionManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    /**
     * One manager per active subscription (API 24+, with READ_PHONE_STATE). Without those, or
     * without any active SIM, the list holds the default manager alone.
     */
    @SuppressLint("MissingPermission")
    public List<TelephonyManager> getTelephonyManagers(Context context) {
        List<TelephonyManager> managers = new ArrayList<>();
        TelephonyManager defaultManager = getTelephonyManager(context);
        SubscriptionManager subscriptionManager = getSubscriptionManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && defaultManager != null
                && subscriptionManager != null && PermissionManager.Holder.INSTANCE.hasPhoneState()) {
            List<SubscriptionInfo> infos = null;
            try {
                infos = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (SecurityException e) {
            }
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    int id = info.getSubscriptionId();
                    TelephonyManager manager = simManagers.get(id);
                    if (manager == null) {
                        manager = defaultManager.createForSubscriptionId(id);
                        simManagers.put(id, manager);
                    }
                    managers.add(manager);
                }
            }
        }
        if (managers.isEmpty() && defaultManager != null) {
            managers.add(defaultManager);
        }
        return managers;
    }

    /**
     * The active subscription of the given manager (the default data subscription for the
     * default manager), or null when it can't be read.
     */
    @SuppressLint("MissingPermission")
    public SubscriptionInfo getSubscriptionInfo(Context context, TelephonyManager telephonyManager) {
        SubscriptionManager subscriptionManager = getSubscriptionManager(context);
        if (subscriptionManager == null || !PermissionManager.Holder.INSTANCE.hasPhoneState()) {
            return null;
        }
        int id = -1;
        for (Map.Entry<Integer, TelephonyManager> entry : simManagers.entrySet()) {
            if (entry.getValue() == telephonyManager) {
                id = entry.getKey();
            }
        }
        if (id == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            id = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        try {
            return subscriptionManager.getActiveSubscriptionInfo(id);
        } catch (SecurityException e) {
            return null;
        }
    }
}
