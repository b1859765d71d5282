/*
 * Reads 5G signal and NR service-state values from platform telephony objects through reflection
 * and renders them as nested JSON. setSignalStrength and setServiceState fill the fields, and
 * toJson only reads them. A value stays null when the method is absent or its call fails. Each
 * setter overwrites its fields on every call, so a failed read replaces an older value with null.
 */
package app.device.status;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CellSignalInfo implements SignalInfo {
    // SignalStrength
    public Integer fiveGRsrp;
    public Integer fiveGRsrq;

    // ServiceState
    public Integer nrStatus;
    /**
     * These two flags come from setServiceState.
     */
    public Boolean is5GAllocated;
    public Boolean isDcNrRestricted;

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            JSONObject signalStrengthJson = new JSONObject();
            try {
                // org.json removes the key when the value is null, so null fields are left out. A
                // group that ends up empty is skipped below.
                signalStrengthJson.put("5GRsrp", fiveGRsrp);
            } catch (JSONException e) {
            }

            try {
                signalStrengthJson.put("5GRsrq", fiveGRsrq);
            } catch (JSONException e) {
            }

            JSONObject serviceStateJson = new JSONObject();
            try {
                serviceStateJson.put("nrStatus", nrStatus);
            } catch (JSONException e) {
            }

            try {
                serviceStateJson.put("is5GAllocated", is5GAllocated);
            } catch (JSONException e) {
            }

            try {
                serviceStateJson.put("isDcNrRestricted", isDcNrRestricted);
            } catch (JSONException e) {
            }

            if (serviceStateJson.length() > 0) {
                json.put("ServiceState", serviceStateJson);
            }
            if (signalStrengthJson.length() > 0) {
                json.put("SignalStrength", signalStrengthJson);
            }
        } catch (JSONException e) {
        }

        // With nothing known, the result is an empty string rather than "{}". With only fiveGRsrp
        // = -95 set, it is {"SignalStrength":{"5GRsrp":-95}}.
        return json.length() == 0 ? "" : json.toString();
    }

    /**
     * A null target causes a NullPointerException, which is caught, so the result is null. A
     * getter that is missing or returns null also gives null.
     */
    public final Boolean callBooleanGetter(Object target, String methodName) {
        Boolean var = null;
        Method method = null;
        try {
            method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            var = (boolean) method.invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | NullPointerException e) {
        }

        return var;
    }

    /**
     * Works in two steps: it calls getLGSignalStrength on signalStrength, then calls the named
     * getter on the object that returns. A failure at either step gives null.
     */
    public final Integer callIntegerGetter(Class class_, SignalStrength signalStrength,
                                      String methodName) {
        Integer var = null;
        try {
            Object obj = class_.getMethod("getLGSignalStrength").invoke(signalStrength);
            Method method = obj.getClass().getMethod(methodName);
            var = (int) method.invoke(obj);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | NullPointerException e) {
        }

        return var;
    }

    @Override
    public void setSignalStrength(SignalStrength signalStrength) {
        Class ssClass = null;
        try {
            // Resolves the runtime class of the argument; a null signalStrength leaves ssClass
            // null and the fields untouched.
            ssClass = Class.forName(signalStrength.getClass().getName());
        } catch (ClassNotFoundException | NullPointerException e) {
        }

        // The 5G values are read from the LG signal strength object held by SignalStrength
        if (ssClass != null) {
            fiveGRsrp = callIntegerGetter(ssClass, signalStrength, "get5GRsrp");
            fiveGRsrq = callIntegerGetter(ssClass, signalStrength, "get5GRsrq");
        }
    }

    @Override
    public void setServiceState(ServiceState serviceState) {
        Class ssClass = null;
        try {
            ssClass = Class.forName(serviceState.getClass().getName());
        } catch (ClassNotFoundException e) {
        }

        if (ssClass != null) {
            Integer status = null;
            try {
                Method method = ssClass.getMethod("getNrStatus");
                method.setAccessible(true);
                status = (int) method.invoke(serviceState);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                    | NullPointerException e) {
            }
            // Assigned even when the call failed, so an older status is replaced with null.
            nrStatus = status;

            try {
                Object obj = null;
                try {
                    // When this call fails, obj stays null, and both flags below become null
                    // through callBooleanGetter.
                    obj = ssClass.getMethod("getLGServiceStateImpl").invoke(serviceState);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // If method invoke fails obj will be null and callBooleanGetter() handles it
                }

                is5GAllocated = callBooleanGetter(obj, "is5GAllocated");
                isDcNrRestricted = callBooleanGetter(obj, "isDcNrRestricted");
            } catch (NullPointerException e) {
            }
        }
    }
}
