package app.sdk.security;

/**
 * The SDK was used before a client key was stored, or the stored key is empty.
 */
public class SdkInitException extends Exception {
    public SdkInitException(String message) {
        super(message);
    }
}
