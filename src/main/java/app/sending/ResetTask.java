/*
 * Timer task that resets SendScheduler2.lastSendTime to 0, then cancels the Timer that ran it.
 */
package app.sending;

import java.util.Timer;
import java.util.TimerTask;

public class ResetTask extends TimerTask {
    public final Timer timer;

    public ResetTask(SendScheduler2 sendScheduler, Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        SendScheduler2.lastSendTime = 0;
        this.timer.cancel();
    }
}
