/*
 * Holds one shared ResponseInterceptor, created when this class is first loaded and used by
 * RaltaTiaSdk's HTTP client setup.
 */
package app.sdk;

import app.filter.ResponseInterceptor;

public final class HttpClientHolder {
    public static final ResponseInterceptor interceptor = new ResponseInterceptor();
}
