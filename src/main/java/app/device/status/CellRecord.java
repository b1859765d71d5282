package app.device.status;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;

import app.core.helpers.CommonHelpers;
import app.measurement.MeasurementInstruction;
import app.measurement.SessionKey;
import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.BuildInfo;

/**
 * One cell of a cell scan, stored as a cell_scan row: the session, the time, the operator and the
 * cell as JSON (LTE, NR, WCDMA and TD-SCDMA cells; other types have no JSON).
 */
public class CellRecord implements DataRecord {
    public final String name;
    public final long time;
    public final String networkOperator;
    public final CellInfoRecord cell;

    public CellRecord(MeasurementInstruction instruction, CellInfo cellInfo, String networkOperator) {
        this.name = instruction.name;
        this.time = System.currentTimeMillis();
        this.networkOperator = networkOperator;
        BuildInfo buildInfo = BuildInfo.getInstance();
        if (cellInfo instanceof CellInfoLte) {
            cell = new LteCellInfo((CellInfoLte) cellInfo, buildInfo);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
            cell = new NrCellRecord((CellInfoNr) cellInfo, buildInfo);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
            cell = new TdscdmaCellRecord((CellInfoTdscdma) cellInfo, buildInfo);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
            cell = new WcdmaCellRecord((CellInfoWcdma) cellInfo, buildInfo);
        } else {
            cell = null;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        CommonHelpers.putValue(values, SessionKey.NAME.name(), name);
        CommonHelpers.putValue(values, SessionKey.SESSION_INTERRUPTED.name(), false);
        CommonHelpers.putValue(values, CellScanColumns.Column.TIME.name(), time);
        CommonHelpers.putValue(values, CellScanColumns.Column.NETWORK_ID.name(), networkOperator);
        CommonHelpers.putValue(values, CellScanColumns.Column.CELL_INFO.name(), cell != null ? cell.json.toString() : null);
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }
}
