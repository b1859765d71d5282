/*
 * Constructing one replaces the process-wide default uncaught-exception handler. The new handler
 * passes the throwable to the given reporter, then exits the process with status 2.
 */
package app.sdk;

public class CrashCatcher {
    public static CrashCatcher instance;

    public CrashCatcher(final CrashReporter crashReporter) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                // Reporting comes first because System.exit ends the process and nothing after it
                // runs.
                crashReporter.report(e);
                System.exit(2);
            }
        });
    }
}
