package app.remoteconfig;

import f.b0;
import f.c0;

import java.io.IOException;

public class ConfigResponse {
    public final b0 response;

    public ConfigResponse(b0 response) {
        this.response = response;
    }

    /**
     * Reads and closes the body, even when the read fails. A failed read gives an empty string.
     * The bytes are decoded with the platform default charset.
     */
    public String readBody() {
        c0 body = response.h;
        byte[] content = new byte[0];
        try {
            content = body.bytes();
        } catch (IOException e) {
            String message = "Cannot read response body for request: " + response.b.a;
        } finally {
            body.close();
        }
        return new String(content);
    }
}
