package app.sdk.security;

/**
 * Cipher settings for opening client keys. No licence key material ships with this build, so
 * there is nothing here that opens a key: ClientKeyDecryptor refuses every client key.
 */
public class KeyCipherConfig {
}
