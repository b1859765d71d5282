package app.remoteconfig;

/**
 * Declares no members; implemented by RemoteConfigStore and NetworkIdentity.
 */
public interface ConfigMarker {
}
