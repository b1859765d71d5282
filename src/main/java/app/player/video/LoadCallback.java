/*
 * Receives a VideoInfoLoader outcome: onLoaded with usable info, otherwise onFailed.
 */
package app.player.video;

public interface LoadCallback {
    void onLoaded(ParsedInfo info);

    void onFailed();
}
