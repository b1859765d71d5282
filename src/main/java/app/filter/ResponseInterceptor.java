package app.filter;

import http.ResponseData;

/**
 * Pass-through: intercept returns the response unchanged, and reset has no state to clear.
 */
public class ResponseInterceptor {
  public ResponseData intercept(ResponseData response) {
    return response;
  }

  public void reset() {
  }
}
