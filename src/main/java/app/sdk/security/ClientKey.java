package app.sdk.security;

/**
 * The encrypted client key the app passes to RaltaTiaSdk.initialiseSdk2.
 */
public class ClientKey {
    public final String key;

    public ClientKey(String key) {
        this.key = key;
    }
}
