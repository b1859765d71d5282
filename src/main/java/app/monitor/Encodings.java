package app.monitor;

import java.nio.charset.Charset;

/**
 * The character set of the uploaded reports.
 */
public class Encodings {
  public static final Charset charset = Charset.forName("UTF-8");
}
