package app.holder;

/**
 * The SDK's logger, handed out by RaltaTiaSdk.getLogger(). The SDK builds its debug messages but
 * emits none, so it carries no state.
 */
public final class SdkLogger {
    public static final SdkLogger instance = new SdkLogger();
}
