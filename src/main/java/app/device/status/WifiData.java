/*
 * Wraps a WifiManager's current connection as a record. The constructor takes the connection and
 * DHCP info once, and getValue maps each WifiField onto that snapshot. Fields that need the
 * connected access point's scan entry load it lazily through loadScanResults and then reuse it.
 * toContentValues writes every WifiField by name, so the keys match the enum and any constant
 * without a case is written as null.
 */
package app.device.status;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.permission.PermissionManager;
import app.schedule.Scheduler.ScheduleEvent;

public class WifiData implements DataRecord {
    /**
     * Captured at construction and never refreshed, so a record describes the connection at that
     * moment.
     */
    public final WifiInfo connectionInfo;
    public final DhcpInfo dhcpInfo;
    public final WifiManager wifiManager;

    /**
     * The scan entry whose BSSID matches the connection, or null when none matched or no results
     * were read.
     */
    public ScanResult bestScanResult;
    /**
     * Set only after a scan list was actually read, so a failed read is retried by the next
     * scan-based field.
     */
    public boolean scanResultsLoaded = false;

    public WifiData(WifiManager wifiManager){
        this.wifiManager = wifiManager;
        // wifiManager must not be null, since it is dereferenced here.
        this.connectionInfo = wifiManager.getConnectionInfo();
        this.dhcpInfo = wifiManager.getDhcpInfo();
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Walks all WifiField constants in declaration order. The first scan-based field triggers
        // loadScanResults, and later ones reuse its result.
        for (WifiField wField : WifiField.values()) {
            CommonHelpers.putValue(values, wField.name(), getValue(wField));
        }
        return values;
    }

    @TargetApi(23)
    public Object getValue(FieldKey fieldKey) {
        // Without connection info, every field, the DHCP ones included, is null.
        if (connectionInfo == null) {
            return null;
        }
        switch ((WifiField) fieldKey) {
            case WF_BSSID:
                return connectionInfo.getBSSID();
            case WF_FREQ:
                // The link frequency is read only on API 21 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return connectionInfo.getFrequency();
                }
                return null;
            case WF_SSID:
                return getSsid();
            case WF_HIDDEN_SSID:
                return connectionInfo.getHiddenSSID();
            case WF_LINK_SPD:
                return connectionInfo.getLinkSpeed();
            case WF_RSSI:
                return connectionInfo.getRssi();
            case WF_MAC_ADDRESS:
                return connectionInfo.getMacAddress();
            case WF_IP:
                return connectionInfo.getIpAddress();
            case WF_SUPPLICANT_STATE:
                return connectionInfo.getSupplicantState();
            case DHCP_DNS1:
                // DHCP values are the raw int fields of DhcpInfo; a missing DhcpInfo gives null
                // for each of them.
                return dhcpInfo == null ? null : dhcpInfo.dns1;
            case DHCP_DNS2:
                return dhcpInfo == null ? null : dhcpInfo.dns2;
            case DHCP_GATEWAY:
                return dhcpInfo == null ? null : dhcpInfo.gateway;
            case DHCP_IP:
                return dhcpInfo == null ? null : dhcpInfo.ipAddress;
            case DHCP_LEASE_DUR:
                return dhcpInfo == null ? null : dhcpInfo.leaseDuration;
            case DHCP_NETMASK:
                return dhcpInfo == null ? null : dhcpInfo.netmask;
            case DHCP_SERVER_ADDR:
                return dhcpInfo == null ? null : dhcpInfo.serverAddress;
            case WF_CAPABILITIES:
                // Each scan-based field below first makes sure the matching ScanResult is loaded;
                // a null bestScanResult yields null.
                loadScanResults();
                return bestScanResult != null ? bestScanResult.capabilities : null;
            case WF_CENTER_FQ_0:
                loadScanResults();
                // These ScanResult fields are read only above API 22.
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.centerFreq0 : null;
                } else {
                    return null;
                }
            case WF_CENTER_FQ_1:
                loadScanResults();
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.centerFreq1 : null;
                } else {
                    return null;
                }
            case WF_FQ:
                loadScanResults();
                return bestScanResult != null ? bestScanResult.frequency : null;
            case WF_80211MC:
                loadScanResults();
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.is80211mcResponder() : null;
                } else {
                    return null;
                }
            case WF_PASSPOINT:
                loadScanResults();
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.isPasspointNetwork() : null;
                } else {
                    return null;
                }
            case WF_LEVEL:
                // WF_LEVEL returns the connection RSSI, the same value as WF_RSSI, not the scan
                // entry's level.
                return connectionInfo.getRssi();
            case WF_OPERATOR_NAME:
                loadScanResults();
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.operatorFriendlyName : null;
                } else {
                    return null;
                }
            case WF_VENUE_NAME:
                loadScanResults();
                if (Build.VERSION.SDK_INT > 22) {
                    return bestScanResult != null ? bestScanResult.venueName : null;
                } else {
                    return null;
                }
            // WF_CHANNEL_WD and WF_SCAN_AGE have no case and land here, so they are always null.
            default:
                return null;
        }
    }

    /**
     * Loads scan results at most once per record. It needs the Wi-Fi scan permission, treats a
     * SecurityException as no list, and keeps the first entry whose BSSID equals the connected
     * BSSID. An early return on a null list leaves the loaded flag false.
     */
    public final void loadScanResults() {
        if (scanResultsLoaded) {
            return;
        }
        // reading scan results may throw a SecurityException
        List<ScanResult> list = null;
        if (PermissionManager.Holder.INSTANCE.canScanWifi()) {
            try {
                list = wifiManager.getScanResults();
            } catch (SecurityException e) {
            }
        }
        if (list == null) {
            return;
        }
        for (ScanResult scanResult : list) {
            // we've got a match between scan results and WiFi connection
            if (scanResult.BSSID.equals(connectionInfo.getBSSID())) {
                bestScanResult = scanResult;
                break;
            }
        }
        scanResultsLoaded = true;
    }


    /**
     * Column schema for Wi-Fi records: names are the ContentValues keys, classes the declared
     * types, and numbers what getVersion returns. WF_SCAN_AGE carries 3020000 and all the others
     * 3000000.
     */
    public enum WifiField implements FieldKey {
        WF_BSSID(3000000, String.class),
        WF_FREQ(3000000, Integer.class),
        WF_SSID(3000000, String.class),
        WF_HIDDEN_SSID(3000000, Boolean.class),
        WF_LINK_SPD(3000000, Integer.class),
        WF_RSSI(3000000, Integer.class),
        WF_MAC_ADDRESS(3000000, String.class),
        WF_IP(3000000, Integer.class),
        WF_SUPPLICANT_STATE(3000000, String.class),
        DHCP_DNS1(3000000, Integer.class),
        DHCP_DNS2(3000000, Integer.class),
        DHCP_GATEWAY(3000000, Integer.class),
        DHCP_IP(3000000, Integer.class),
        DHCP_LEASE_DUR(3000000, Integer.class),
        DHCP_NETMASK(3000000, Integer.class),
        DHCP_SERVER_ADDR(3000000, Integer.class),
        WF_CAPABILITIES(3000000, String.class),
        WF_CENTER_FQ_0(3000000, Integer.class),
        WF_CENTER_FQ_1(3000000, Integer.class),
        WF_CHANNEL_WD(3000000, Integer.class),
        WF_FQ(3000000, Integer.class),
        WF_80211MC(3000000, Boolean.class),
        WF_PASSPOINT(3000000, Boolean.class),
        WF_LEVEL(3000000, Integer.class),
        WF_OPERATOR_NAME(3000000, String.class),
        WF_VENUE_NAME(3000000, String.class),
        WF_SCAN_AGE(3020000, Long.class);

        public final int versionCode;
        public final Class valueType;

        WifiField(int versionCodeIn, Class valueTypeIn){
            this.versionCode = versionCodeIn;
            this.valueType = valueTypeIn;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.valueType;
        }

        @Override
        public int getVersion() {
            return this.versionCode;
        }
    }

    /**
     * Strips one pair of surrounding double quotes, e.g. a quoted Cafe becomes Cafe. Unquoted,
     * empty or null SSIDs are returned unchanged.
     */
    public final String getSsid() {
        final String ssid = connectionInfo.getSSID();
        if (ssid != null && ssid.length() != 0) {
            if (ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1,
                    ssid.length()).equals("\"")) {
                return ssid.substring(1, ssid.length() - 1);
            } else {
                return ssid;
            }
        } else {
            return ssid;
        }
    }
}
