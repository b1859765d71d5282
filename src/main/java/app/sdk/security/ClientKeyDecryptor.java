package app.sdk.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Opens a client key with the given cipher settings. The settings hold no licence key material,
 * so every key is refused, like a licence server that knows no client.
 */
public class ClientKeyDecryptor {
    public final KeyCipherConfig config;

    public ClientKeyDecryptor(KeyCipherConfig config) {
        this.config = config;
    }

    public String decrypt(String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException {
        throw new InvalidKeyException("Client key refused");
    }
}
