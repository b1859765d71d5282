/*
 * Method-free interface; implementing classes take on no obligations from it.
 */
package app.player.video;

public interface MetricsReporter {
}
