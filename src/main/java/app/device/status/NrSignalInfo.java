/*
 * Reads NR/5G values from ServiceState and SignalStrength through reflection and reports them as
 * JSON. setServiceState and setSignalStrength fill the Integer fields, leaving null whatever the
 * runtime class does not expose. toJson nests those fields under ServiceState and SignalStrength
 * objects and drops any group that has no values.
 */
package app.device.status;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NrSignalInfo implements SignalInfo {

    public Integer nrBearer;
    public Integer nrFrequency;
    public Integer nrStatus;
    public Integer status5g ;
    public Integer level5g;
    public Integer endcStatus;
    public Integer restrictDcnrStatus;

    @Override
    public String toJson() {

        JSONObject json = new JSONObject();

        try {
            JSONObject signalStrength = new JSONObject();
            try {
                // A null level removes the key rather than storing null, so signalStrength stays
                // empty when nothing was read.
                signalStrength.put("5GLevel", level5g);
            } catch (JSONException e) {
            }

            JSONObject serviceState = getNrJson();

            if (serviceState.length() > 0)
                json.put("ServiceState", serviceState);

            if (signalStrength.length() > 0)
                json.put("SignalStrength", signalStrength);


        } catch (JSONException e) {

        }

        // With every field null both groups are empty and the result is an empty string; for
        // example, only level5g = 2 gives {"SignalStrength":{"5GLevel":2}}.
        return (json.length() == 0 ? "" : json.toString());
    }

    /**
     * put omits null fields, so the object only holds values that were actually read.
     */
    public final JSONObject getNrJson() {

        JSONObject json = new JSONObject();

        try {
            json.put("nrBearer", nrBearer);
            json.put("nrFrequency", nrFrequency);
            json.put("nrStatus", nrStatus);
            json.put("5GStatus", status5g);
            json.put("endcStatus", endcStatus);
            json.put("restrictDcnrStatus", restrictDcnrStatus);
        } catch (JSONException e) {

        }

        return json;
    }

    public Class loadClass(String className) {

        Class clazz = null;

        try {
            // Returns null when the name cannot be resolved, which makes the setters skip reading
            // entirely and keep their earlier values.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }

        return clazz;
    }

    @Override
    public void setSignalStrength(SignalStrength ss) {

        // Looks up the runtime class, so a subclass that declares getNr5gLevel is found; getMethod
        // only sees public methods.
        Class clazz = loadClass(ss.getClass().getName());

        if (clazz != null) {

            Integer value = null;

            try {
                Method method = clazz.getMethod("getNr5gLevel");

                method.setAccessible(true);
                value = (Integer) method.invoke(ss);

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException e) {

            }

            // Overwritten on every call once the class resolves, so a missing method resets the
            // level to null.
            level5g = value;
        }
    }

    @Override
    public void setServiceState(ServiceState ss) {

        Class clazz = loadClass(ss.getClass().getName());

        if (clazz != null) {

            // Hidden NR accessors are read by reflection; missing ones yield null
            nrBearer = readNrValue(clazz, ss,"getNrBearerStatus");
            nrFrequency = readNrValue(clazz, ss,"getNrFrequencyRange");
            nrStatus = readNrValue(clazz, ss,"getNrStatus");
            status5g = readNrValue(clazz, ss,"get5gStatus");
            endcStatus = readNrValue(clazz, ss,"getEndcStatus");
            restrictDcnrStatus = readNrValue(clazz, ss,"getRestrictDcnrStatus");
        }
    }

    /**
     * Invokes a no-argument method by name on ss; any lookup or invocation failure yields null
     * instead of an exception.
     */
    public Integer readNrValue(Class clazz, ServiceState ss, String methodName) {

        Integer value = null;

        try {
            Method method = clazz.getMethod(methodName);

            method.setAccessible(true);
            value = (Integer) method.invoke(ss);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException e) {

        }

        return value;
    }
}
