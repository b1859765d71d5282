package app.remoteconfig;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ConfigResponse {
    public final Response response;

    public ConfigResponse(Response response) {
        this.response = response;
    }

    /**
     * Reads and closes the body, even when the read fails. A failed read throws IllegalStateException.
     * The bytes are decoded with the platform default charset.
     */
    public String readBody() {
        ResponseBody body = response.body();
        byte[] content = new byte[0];
        try {
            content = body.bytes();
        } catch (IOException e) {
            String message = "Cannot read response body for request: " + response.request().url();
            throw new IllegalStateException(message, e);
        } finally {
            body.close();
        }
        return new String(content);
    }
}
