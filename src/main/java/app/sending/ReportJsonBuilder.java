/*
 * Serializes report data to JSON for upload in two forms. buildReportJson returns one object whose
 * "installation" holds device info and parameters and whose "reports" array holds a single object
 * of column versions. toGzippedJson streams a gzip document instead: writeHeader opens the outer
 * object and the reports array, writeRows appends one object per cursor row, and toGzippedJson
 * closes both. The three steps must run in that order on one stream. No state is kept between
 * calls.
 */
package app.sending;

import android.database.Cursor;

import app.core.helpers.DeviceInfo.InfoKey;
import app.core.helpers.DeviceInfo.InstanceHolder;
import app.core.helpers.ParamCollector;
import app.core.helpers.ParamCollector.ParamKey;
import app.core.helpers.CommonHelpers;
import app.core.helpers.CommonHelpers.ColumnDefinition;
import app.device.status.CellInfoHolder.CellInfoField;
import app.device.status.DataUsageSnapshot.DataUsageKey;
import app.device.status.HumidityData.HumidityField;
import app.device.status.LightSensorProbe.LightField;
import app.device.status.LocationSnapshot.LocationField;
import app.device.status.PressureProbe.PressureType;
import app.device.status.ServiceStateSnapshot.ServiceStateField;
import app.device.status.SignalStrengthSnapshot.SignalStrengthField;
import app.device.status.TemperatureSensor.TemperatureType;
import app.device.status.TimeData.TimeField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON serializer for report uploads.
 * <p>
 * Builds either a single report object with the installation info, or a
 * gzip-compressed document holding the installation info and one JSON
 * object per row of a {@link android.database.Cursor}, written as a
 * comma-separated array.</p>
 */
public class ReportJsonBuilder {
    /**
     * Strips a trailing "_a", then a trailing "_b", before comparing, so "TIME_a" and "TIME_b"
     * both match "TIME", and "TIME_b_a" does too because both steps run.
     */
    public boolean matchesColumn(String str, String columnName) {
        if (str.endsWith("_a")) str = str.replace("_a", "");
        if (str.endsWith("_b")) str = str.replace("_b", "");
        return str.equals(columnName);
    }

    /**
     * Writes the prefix {"installation": {...}, "reports": [ and leaves the object and the array
     * open for writeRows and the closing brackets. Unlike buildInstallationJson, only InfoKey
     * values go in, and a JSONException from any put aborts the whole header.
     */
    public final void writeHeader(GZIPOutputStream gzipOutputStream) throws IOException, JSONException {
        writeString(gzipOutputStream, "{");
        writeString(gzipOutputStream, "\"installation\": ");
        JSONObject jsonObject = new JSONObject();

        // Put values in the installation json
        for (InfoKey key: InfoKey.values()) {
            // A null info value leaves the key out, since JSONObject.put removes a mapping when
            // given null.
            jsonObject.put(key.name(), InstanceHolder.instance.getInfo(key));
        }

        writeString(gzipOutputStream, jsonObject.toString());
        writeString(gzipOutputStream, ", ");
        writeString(gzipOutputStream, "\"reports\": ");
        writeString(gzipOutputStream, "[");
    }

    /**
     * Each fragment is encoded as UTF-8 before compression, so the decompressed document is UTF-8
     * JSON text.
     */
    public final void writeString(GZIPOutputStream gzipOutputStream, String str) throws IOException {
        gzipOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * On an IOException or JSONException, writing stops, the stream is still closed, and the bytes
     * written so far are returned. The result is never null.
     */
    public byte[] toGzippedJson(Cursor cursor) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;

        try {
            gzipOutputStream = new GZIPOutputStream(output);
            writeHeader(gzipOutputStream);
            writeRows(cursor, gzipOutputStream);
            // These close the array and the object that writeHeader left open.
            writeString(gzipOutputStream, "]");
            writeString(gzipOutputStream, "}");
        } catch (IOException ex) {
        } catch (JSONException ex) {
        } finally {
            if (gzipOutputStream != null) {
                try {
                    // Closing finishes the gzip stream and writes its trailer, so it must happen
                    // before toByteArray reads the buffer.
                    gzipOutputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return output.toByteArray();
    }

    /**
     * Moves the cursor to its first row and leaves it past the last row. An empty cursor writes
     * nothing, which leaves "reports": [] in the output.
     */
    public final void writeRows(Cursor cursor, GZIPOutputStream gzipOutputStream) throws IOException, JSONException {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject jsonObject = new JSONObject();

            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                // A column without a name is skipped, because it has no JSON key.
                if (cursor.getColumnName(i) == null) continue;

                String column = cursor.getColumnName(i);
                // A value whose string form is null is treated like SQL NULL and becomes JSON
                // null.
                boolean isNull = cursor.isNull(i);
                if (!isNull) {
                    isNull = cursor.getString(i) == null;
                }

                if (isNull) jsonObject.put(column, JSONObject.NULL);
                else {
                    // isNull is reused here to mean the column is LATITUDE. LATITUDE and LONGITUDE
                    // are read with getDouble whatever their stored type.
                    isNull = cursor.getColumnName(i).equals("LATITUDE");
                    boolean isLongitude = cursor.getColumnName(i).equals("LONGITUDE");
                    if (!isNull && !isLongitude) {
                        // Names are matched through matchesColumn, so suffixed columns such as
                        // CDMA_DBM_a also take the getLong path.
                        String columnName = cursor.getColumnName(i);
                        // Columns listed here are always written as integers
                        if (!matchesColumn(columnName, LocationField.LOC_AGE.name())
                                && !matchesColumn(columnName, TimeField.TIME.name())
                                && !matchesColumn(columnName, CellInfoField.CDMA_LAT.name())
                                && !matchesColumn(columnName, CellInfoField.CDMA_LNG.name())
                                && !matchesColumn(columnName, SignalStrengthField.CDMA_ECIO.name())
                                && !matchesColumn(columnName, SignalStrengthField.CDMA_DBM.name())
                                && !matchesColumn(columnName, ServiceStateField.SS_STATE.name())
                                && !matchesColumn(columnName, CellInfoField.CDMA_SYS_ID.name())
                                && !matchesColumn(columnName, CellInfoField.CDMA_NET_ID.name())
                                && !matchesColumn(columnName, CellInfoField.CDMA_BSID.name())
                                && !matchesColumn(columnName, CellInfoField.CS_CDMA_ASU.name())
                                && !matchesColumn(columnName, CellInfoField.CS_CDMA_DBM.name())
                                && !matchesColumn(columnName, CellInfoField.CS_CDMA_ECIO.name())
                                && !matchesColumn(columnName, SignalStrengthField.EVDO_DBM.name())
                                && !matchesColumn(columnName, SignalStrengthField.EVDO_ECIO.name())
                                && !matchesColumn(columnName, SignalStrengthField.EVDO_SNR.name())
                                && !matchesColumn(columnName, SignalStrengthField.GSM_BIT_ERROR_RATE.name())
                                && !matchesColumn(columnName, SignalStrengthField.GSM_SIGNAL_STRENGTH.name())
                                && !matchesColumn(columnName, PressureType.PRESSURE_ACC.name())
                                && !matchesColumn(columnName, LightField.LIGHT_ACC.name())
                                && !matchesColumn(columnName, HumidityField.HUMIDITY_ACC.name())
                                && !matchesColumn(columnName, TemperatureType.TEMPERATURE_ACC.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_BYTES_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_BYTES_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_BYTES_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_BYTES_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_BYTES_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_BYTES_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_BYTES_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_BYTES_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_DROPS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_PACKETS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_DROPS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_TX_PACKETS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_DROPS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_PACKETS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_DROPS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_DELTA_RX_PACKETS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_DROPS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_PACKETS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_DROPS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_TX_PACKETS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_DROPS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_PACKETS_WIFI.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_DROPS_CELL.name())
                                && !matchesColumn(columnName, DataUsageKey.DT_TOT_RX_PACKETS_CELL.name())) {
                            // Other columns follow their stored type. A float goes through
                            // Float.toString so that the JSON shows its short decimal form: 0.1f
                            // becomes 0.1 instead of 0.10000000149011612.
                            if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                                jsonObject.put(column, Double.parseDouble(Float.toString(cursor.getFloat(i))));
                            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                                jsonObject.put(column, cursor.getLong(i));
                            } else {
                                // Text and any other stored type are written as strings.
                                jsonObject.put(column, cursor.getString(i));
                            }
                        } else {
                            jsonObject.put(column, cursor.getLong(i));
                        }
                    } else {
                        // Coordinates keep full double precision, unlike the float path above.
                        jsonObject.put(column, cursor.getDouble(i));
                    }
                }
            }

            // A comma is written only when another row follows, so three rows give
            // {...},{...},{...} with no trailing comma.
            writeString(gzipOutputStream, jsonObject.toString());
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                writeString(gzipOutputStream, ",");
            }
        }
    }

    /**
     * Merges device info and ParamCollector values into one flat object. Each put is caught on its
     * own, so one failing key does not drop the others. A ParamKey with the same name as an
     * InfoKey replaces that value.
     */
    public JSONObject buildInstallationJson() {
        JSONObject jsonObject = new JSONObject();
        for (InfoKey key: InfoKey.values()) {
            try {
                jsonObject.put(key.name(), InstanceHolder.instance.getInfo(key));
            } catch (JSONException ex) {}
        }

        ParamCollector paramCollector = new ParamCollector();
        for (ParamKey key: ParamKey.values()) {
            try {
                jsonObject.put(key.name(), paramCollector.getValue(key));
            } catch (JSONException ex) {}
        }
        return jsonObject;
    }

    /**
     * Builds {"installation": {...}, "reports": [ {column: version, ...} ]} with exactly one
     * report. A column whose lookup throws a JSONException or a NullPointerException is left out.
     * If an outer put fails, the partly filled object is still returned.
     */
    public JSONObject buildReportJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("installation", buildInstallationJson());
            JSONObject report = new JSONObject();

            for (ColumnDefinition col: ColumnDefinition.values()) {
                try {
                    report.put(col.name(), CommonHelpers.getColumnVersion(col));
                } catch (JSONException ex) {
                } catch (NullPointerException ex) {
                }
            }
            JSONArray array = new JSONArray();
            array.put(report);

            jsonObject.put("reports", array);
        } catch (JSONException ex) {

        }
        return jsonObject;
    }
}
