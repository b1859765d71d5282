package app.sending;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerTask created by {@link SendScheduler#shouldSend} after recording
 * a send timestamp. After 10 seconds it resets the {@code lastSendTime}
 * to {@code 0} and cancels its timer.
 */
public final class CancelTimerTask extends TimerTask {
    public final Timer timer;

    public CancelTimerTask(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // Zero makes shouldSend reload the stored success time on its next call.
        SendScheduler.lastSendTime = 0L;
        this.timer.cancel();
    }
}
