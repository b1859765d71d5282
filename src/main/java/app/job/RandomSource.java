/*
 * Holds one shared static Random instance for callers to draw from.
 */
package app.job;

import java.util.Random;

public class RandomSource {
    public static final Random random = new Random();
}
