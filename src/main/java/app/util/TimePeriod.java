/*
 * Each constant builds on an earlier one, so DAY is 86,400,000 and MONTH counts 31 days.
 */
package app.util;

/**
 * Time periods in milliseconds
 */
public enum TimePeriod {

    HOUR(3600 * 1000),
    DAY(HOUR.millis * 24),
    WEEK(DAY.millis * 7),
    MONTH(DAY.millis * 31),
    THREE_MONTHS(MONTH.millis * 3),
    ALL_TIME(MONTH.millis * 12 * 50);

    public long millis;

    TimePeriod(long millis) {
        this.millis = millis;
    }
}
