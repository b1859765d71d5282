/*
 * Keeps one HTTP servlet request per thread in a static ThreadLocal, which getCurrentRequest
 * reads. On a thread where no request has been stored, it returns null.
 */
package app.request;

import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.LoggerFactory;

public class RequestHolder implements ServletRequestListener {

    public static final ThreadLocal<HttpServletRequest> currentRequest;

    static {
        LoggerFactory.getLogger(RequestHolder.class);
        currentRequest = new ThreadLocal<>();
    }

    public static HttpServletRequest getCurrentRequest() {
        return currentRequest.get();
    }
}
