package app.sdk;

import app.filter.ResponseInterceptor;

public final class HttpClientHolder {
    /**
     * One pass-through interceptor shared process-wide; initialiseSdk2 resets it.
     */
    public static final ResponseInterceptor interceptor = new ResponseInterceptor();
}
