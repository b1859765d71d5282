package app.settings;

/**
 * The settings type the senders and the config downloader hold; ClientSettings is the one kind.
 */
public interface Settings2 {
}
