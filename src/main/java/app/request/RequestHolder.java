package app.request;

import h.b.c_2;

import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * Holds one request per thread. get returns null on a thread where no request was set.
 */
public class RequestHolder implements ServletRequestListener {

    public static final ThreadLocal<HttpServletRequest> currentRequest;

    static {
        c_2.a(RequestHolder.class);
        currentRequest = new ThreadLocal<>();
    }

    public static HttpServletRequest getCurrentRequest() {
        return currentRequest.get();
    }
}
