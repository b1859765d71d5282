package app.device.status;

/**
 * Interface to record duration
 *
 */
public interface DurationListener {

    /**
     * Method to set the received duration the argument
     *
     * @param dur long
     */
    void setDuration(long dur);


}
