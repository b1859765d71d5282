package app.remoteconfig;

/**
 * Declares no members; fetchConfigFrom still casts every source to ConfigDownloader.
 */
public interface ConfigDownloadSource {
}
