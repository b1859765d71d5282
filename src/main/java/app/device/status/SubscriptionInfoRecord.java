/*
 * Captures SIM subscription details for one telephony manager and writes them as columns. The
 * constructor reads the device-wide active subscription count and MCC+MNC list, then the
 * SubscriptionInfo tied to the given manager. toContentValues turns these into one column per
 * SubscriptionKey and leaves a value null where its source was unavailable. Records built for
 * different managers share the same count and list and differ only in the per-manager
 * subscription.
 */
package app.device.status;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.monitor.Provider;
import app.permission.PermissionManager;
import app.schedule.Scheduler;
import app.sdk.RaltaTiaSdk;

/**
 * Describes the subscriptions for all SIMs.
 */
public class SubscriptionInfoRecord implements DataRecord {

    /**
     * Stays 0 without a SubscriptionManager or the phone-state permission.
     */
    public int activeCount;

    public SubscriptionInfo subscriptionInfo;

    /**
     * JSON array text of MCC+MNC codes, or null when no active list was available or it was empty.
     */
    public String mccMncList;

    /**
     * Null below API 22 or when the provider finds no subscription for the manager; every per-SIM
     * boolean key depends on it.
     */
    public Integer subscriptionId;

    public enum SubscriptionKey implements FieldKey {
        SB_ACTIVE_COUNT(3000000, Integer.class),
        SB_MCCMNC_LIST(3000000, JSONObject.class),
        SB_ID(3021000, Integer.class),
        SB_IS_DEFAULT_SIM(3021000, Boolean.class),
        SB_IS_VOICE_SIM(3021000, Boolean.class),
        SB_IS_DATA_SIM(3021000, Boolean.class),
        SB_IS_SMS_SIM(3021000, Boolean.class),
        SB_DATA_ROAMING(3021000, Integer.class),
        SB_CARRIER_NAME(3021000, String.class),
        SB_DISPLAY_NAME(3021000, String.class),
        SB_NETWORK_ID(3021000, String.class),
        SB_SLOT_INDEX(3021000, Integer.class);

        public final int count;

        public final Class type;

        SubscriptionKey(int count, Class type) {
            this.count = count;
            this.type = type;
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
            return count;
        }
    }


    public SubscriptionInfoRecord(Provider provider, TelephonyManager simProvider) {

        Context context = RaltaTiaSdk.appContext;

        SubscriptionManager sm = provider.getSubscriptionManager(context);

        boolean hasPhoneState = PermissionManager.Holder.INSTANCE.hasPhoneState();

        // The active-list calls need both the manager and the hasPhoneState check; otherwise the
        // count and the list keep their defaults.
        if (sm != null && hasPhoneState) {
            activeCount = sm.getActiveSubscriptionInfoCount();

            List<SubscriptionInfo> infoList = sm.getActiveSubscriptionInfoList();

            if (infoList != null) {
                List<String> numbers = new ArrayList<>();

                for (SubscriptionInfo subscriptionInfo : infoList) {
                    // Concatenates MCC and MNC, e.g. 310 and 260 give "310260".
                    String mccmnc = mccMncOf(subscriptionInfo);
                    numbers.add(mccmnc);
                }

                // Only a non-empty list is stored; for example, two SIMs 310/260 and 234/15 give
                // ["310260","23415"].
                if (numbers.size() > 0) {
                    JSONArray array = new JSONArray(numbers);
                    mccMncList = array.toString();
                }
            }
        }
        // Runs even when the permission check above failed, so subscriptionId can be set while
        // activeCount is still 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            subscriptionInfo = provider.getSubscriptionInfo(context, simProvider);

            if (subscriptionInfo != null) {
                subscriptionId = subscriptionInfo.getSubscriptionId();
            }
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues cv) {

        for (SubscriptionKey key : SubscriptionKey.values()) {
            Object value = null;

            switch (key) {
                case SB_ACTIVE_COUNT:
                    value = activeCount;
                    break;
                case SB_MCCMNC_LIST:
                    // A missing list is written as an empty string rather than null.
                    value = mccMncList == null ? "" : mccMncList;
                    break;
                case SB_ID:
                    value = subscriptionId;
                    break;
                case SB_IS_DEFAULT_SIM:
                    // The static default-subscription getters need API 24. The null check is
                    // required because comparing with their int result unboxes subscriptionId.
                    if (isAndroidN() && subscriptionId != null)
                        value = SubscriptionManager.getDefaultSubscriptionId() == subscriptionId;
                    break;
                case SB_IS_VOICE_SIM:
                    if (isAndroidN() && subscriptionId != null)
                        value = SubscriptionManager.getDefaultVoiceSubscriptionId() == subscriptionId;
                    break;
                case SB_IS_DATA_SIM:
                    if (isAndroidN() && subscriptionId != null)
                        value = SubscriptionManager.getDefaultDataSubscriptionId() == subscriptionId;
                    break;
                case SB_IS_SMS_SIM:
                    if (isAndroidN() && subscriptionId != null)
                        value = SubscriptionManager.getDefaultSmsSubscriptionId() == subscriptionId;
                    break;
                // These keys read straight from subscriptionInfo and stay null when it is absent.
                case SB_DATA_ROAMING:
                    if (subscriptionInfo == null)
                        break;

                    value = subscriptionInfo.getDataRoaming();
                    break;
                case SB_CARRIER_NAME:
                    if (subscriptionInfo == null)
                        break;

                    value = subscriptionInfo.getCarrierName();
                    break;
                case SB_DISPLAY_NAME:
                    if (subscriptionInfo == null)
                        break;

                    value = subscriptionInfo.getDisplayName();

                    break;
                case SB_NETWORK_ID:
                    if (subscriptionInfo == null)
                        break;

                    // Same MCC+MNC form as the list entries, but for this SIM only.
                    value = mccMncOf(subscriptionInfo);
                    break;
                case SB_SLOT_INDEX:
                    if (subscriptionInfo == null)
                        break;
                    value = subscriptionInfo.getSimSlotIndex();
                    break;
            }
            // Every key reaches putValue, with null for a value that was not set.
            CommonHelpers.putValue(cv, key.name(), value);
        }
        return cv;
    }

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        return Scheduler.ScheduleEvent.EMPTY;
    }

    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * From Q on, the string accessors are used when both are non-null; otherwise the integer
     * getters are concatenated, so 234 and 15 give "23415".
     */
    public static String mccMncOf(SubscriptionInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mcc = info.getMccString();
            String mnc = info.getMncString();
            if (mcc != null && mnc != null)
                return mcc + mnc;
        }
        return "" + info.getMcc() + info.getMnc();
    }
}
