/*
 * Holds one user problem report and flattens it into ContentValues keyed by ReportField names. The
 * report covers problem type, sentiment, detail, a manual location, an app experience and a custom
 * question answer. toContentValues walks every ReportField constant and picks the matching public
 * field, so each constant needs its own case to be written with a value. LocationContext is stored
 * by its offset number, not by its name.
 */
package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

public class ReportData implements DataRecord {

    /**
     * Callers set these fields directly. Primitives default to 0 or false and are always written
     * with a value, while the String, Integer and LocationContext fields may be null.
     */
    public String problemType;
    public int problemTypeInt;
    public String problemSubtype;
    public int problemSubtypeInt;
    public boolean sentimentAdj;
    public String sentiment;
    public int sentimentInt;
    public boolean detailAdj;
    public String detail;
    public boolean locationAdj;
    public double manualLat;
    public double manualLng;
    public LocationContext locationContext;
    public String appQoePackage;
    public String appQoeActivity;
    /**
     * Boxed, so an unset value is written as null rather than 0.
     */
    public Integer appQoeLastUsed;
    public String appQoeExperience;
    public String appQoeComment;
    public String custQuestionId;
    public String custQuestionText;
    public String custResponseId;
    public String custResponseText;

    /**
     * Column schema for the report. Each constant's name is the ContentValues key, its class is
     * the declared value type, and its number is what getVersion returns. The base fields use
     * 3000000, and the location context, app experience and custom question groups use higher
     * numbers.
     */
    public enum ReportField implements FieldKey {
        RP_PROBLEM_TYPE(3000000, String.class),
        RP_PROBLEM_TYPE_INT(3000000, Integer.class),
        RP_PROBLEM_SUBTYPE(3000000, String.class),
        RP_PROBLEM_SUBTYPE_INT(3000000, Integer.class),
        RP_SENTIMENT_ADJ(3000000, Boolean.class),
        RP_SENTIMENT(3000000, String.class),
        RP_SENTIMENT_INT(3000000, Integer.class),
        RP_DETAIL_ADJ(3000000, Boolean.class),
        RP_DETAIL(3000000, String.class),
        RP_LOC_ADJ(3000000, Boolean.class),
        RP_MAN_LAT(3000000, Double.class),
        RP_MAN_LNG(3000000, Double.class),
        RP_MAN_LOC_CONTEXT(3019000, Integer.class),
        RP_APPQOE_PACKAGE(3022000, String.class),
        RP_APPQOE_ACTIVITY(3022000, String.class),
        RP_APPQOE_LAST_USED(3022000, Integer.class),
        RP_APPQOE_EXPERIENCE(3022000, String.class),
        RP_APPQOE_COMMENT(3022000, String.class),
        RP_CUST_QUESTION_ID(3024000, String.class),
        RP_CUST_QUESTION_TXT(3024000, String.class),
        RP_CUST_RESPONSE_ID(3024000, String.class),
        RP_CUST_RESPONSE_TXT(3024000, String.class);

        public final Class valueType;
        public final int versionCode;

        ReportField(int versionCodeIn, Class valueTypeIn) {
            this.versionCode = versionCodeIn;
            this.valueType = valueTypeIn;
        }

        @Override
        public String getName() {
            return name();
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
     * Manual location context; offset is the number written to RP_MAN_LOC_CONTEXT.
     */
    public enum LocationContext {
        UNKNOWN(-1),
        INDOORS(0),
        OUTDOORS(1);

        /**
         * The -1 initializer is always overwritten by the constructor argument.
         */
        public int offset = -1;

        LocationContext(int offset) {
            this.offset = offset;
        }
    }

    /**
     * Reports give the scheduler no event: this returns null, not ScheduleEvent.EMPTY as the other
     * records here do.
     */
    @Override
    public ScheduleEvent getEvent() {
        return null;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Keys are written in ReportField declaration order. A constant without a case would leave
        // value null, and CommonHelpers.putValue would receive that null.
        for (ReportField rd : ReportField.values()) {
            String key = rd.name();
            Object value = null;
            switch (rd) {
                case RP_PROBLEM_TYPE:
                    value = problemType;
                    break;
                case RP_PROBLEM_SUBTYPE:
                    value = problemSubtype;
                    break;
                case RP_SENTIMENT_ADJ:
                    value = sentimentAdj;
                    break;
                case RP_SENTIMENT:
                    value = sentiment;
                    break;
                case RP_SENTIMENT_INT:
                    value = sentimentInt;
                    break;
                case RP_DETAIL_ADJ:
                    value = detailAdj;
                    break;
                case RP_DETAIL:
                    value = detail;
                    break;
                case RP_LOC_ADJ:
                    value = locationAdj;
                    break;
                case RP_MAN_LAT:
                    value = manualLat;
                    break;
                case RP_MAN_LNG:
                    value = manualLng;
                    break;
                case RP_MAN_LOC_CONTEXT:
                    // Example: INDOORS writes 0, OUTDOORS 1 and UNKNOWN -1; a null context writes
                    // null.
                    value = locationContext == null ? null : locationContext.offset;
                    break;
                case RP_APPQOE_PACKAGE:
                    value = appQoePackage;
                    break;
                case RP_APPQOE_ACTIVITY:
                    value = appQoeActivity;
                    break;
                case RP_APPQOE_LAST_USED:
                    value = appQoeLastUsed;
                    break;
                case RP_APPQOE_EXPERIENCE:
                    value = appQoeExperience;
                    break;
                case RP_APPQOE_COMMENT:
                    value = appQoeComment;
                    break;
                case RP_PROBLEM_TYPE_INT:
                    // The int problem fields appear late in the switch, but the enum order still
                    // writes them right after their String counterparts.
                    value = problemTypeInt;
                    break;
                case RP_PROBLEM_SUBTYPE_INT:
                    value = problemSubtypeInt;
                    break;
                case RP_CUST_QUESTION_ID:
                    value = custQuestionId;
                    break;
                case RP_CUST_QUESTION_TXT:
                    value = custQuestionText;
                    break;
                case RP_CUST_RESPONSE_ID:
                    value = custResponseId;
                    break;
                case RP_CUST_RESPONSE_TXT:
                    value = custResponseText;
                    break;
            }
            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }
}
