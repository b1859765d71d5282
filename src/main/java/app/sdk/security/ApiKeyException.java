package app.sdk.security;

/**
 * The client key could not be opened.
 */
public class ApiKeyException extends Exception {
    public ApiKeyException(String message) {
        super(message);
    }
}
