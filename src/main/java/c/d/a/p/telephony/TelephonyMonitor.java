/*
 * Marker interface with no methods, implemented by TelephonyMonitorBase.
 */
package c.d.a.p.telephony;

public interface TelephonyMonitor {
}
