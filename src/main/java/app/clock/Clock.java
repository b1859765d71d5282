/*
 * Supplies the current time as a Date or as epoch milliseconds.
 */
package app.clock;

import java.util.Date;

public class Clock {

    public Date now(){
        return new Date();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
