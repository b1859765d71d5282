/*
 * Snapshots permission grants as a stored record. toContentValues asks the PermissionManager
 * singleton for each permission at call time, so values reflect the moment of writing rather than
 * construction. The class has no state of its own and getEvent always returns EMPTY.
 */
package app.device.status;

import android.Manifest;
import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.permission.PermissionManager;
import app.schedule.Scheduler;

public class PermissionState implements DataRecord {

    /**
     * getVersion returns the code given to each constant, and getName returns the constant name,
     * which also serves as the column name.
     */
    public enum PermissionKey implements FieldKey {
        PM_ACCESS_COARSE_LOCATION(3015000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3015000, Integer.class),
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),
        PM_READ_PHONE_STATE(3015000, Integer.class);

        public final int code;

        public final Class type;

        PermissionKey(int code, Class type) {
            this.code = code;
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
            return code;
        }
    }

    /**
     * Accepts any permission name, not only those listed in PermissionKey, and returns the
     * checker's result unchanged.
     */
    public Object getByName(String name) {
        return PermissionManager.Holder.INSTANCE.checker.checkPermission(name);
    }

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        return Scheduler.ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues cv) {
        // Each key becomes a column named after its enum constant. Three values come from the
        // checker, while background location uses backgroundLocationState instead.
        for (PermissionKey key : PermissionKey.values()) {
            Object value = null;

            switch (key) {
                case PM_ACCESS_COARSE_LOCATION:
                    value = PermissionManager.Holder.INSTANCE.checker.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case PM_ACCESS_FINE_LOCATION:
                    value = PermissionManager.Holder.INSTANCE.checker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case PM_ACCESS_BACKGROUND_LOCATION:
                    value = PermissionManager.Holder.INSTANCE.backgroundLocationState();
                    break;
                case PM_READ_PHONE_STATE:
                    value = PermissionManager.Holder.INSTANCE.checker.checkPermission(Manifest.permission.READ_PHONE_STATE);
                    break;
            }

            CommonHelpers.putValue(cv, key.name(), value);
        }

        return cv;
    }
}
