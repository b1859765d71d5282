/*
 * Returns the given client unchanged, and reset does nothing.
 */
package app.filter;

import okhttp3.OkHttpClient;

public class ResponseInterceptor {
  public OkHttpClient intercept(OkHttpClient response) {
    return response;
  }

  public void reset() {
  }
}
