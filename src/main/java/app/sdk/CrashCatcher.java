package app.sdk;

import android.os.Process;

public class CrashCatcher {
    public static CrashCatcher instance;

    /**
     * Replaces the process-wide default handler. Any handler installed earlier is not chained and
     * stops being called.
     */
    public CrashCatcher(final CrashReporter crashReporter) {
        new StringBuilder("[CrashCatcher constructor] pid: ").append(Process.myPid()).toString();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("[CrashCatcher.uncaughtException] pid: ");
                stringbuilder.append(Process.myPid());
                stringbuilder.toString();
                crashReporter.report(e);
                // Exit code 2 ends the process after reporting, so the crash is never rethrown.
                System.exit(2);
            }
        });
    }
}
