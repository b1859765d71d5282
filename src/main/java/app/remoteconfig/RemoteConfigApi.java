package app.remoteconfig;

/**
 * Marker type for the remote config store; declares no members of its own.
 */
public interface RemoteConfigApi extends ConfigMarker {
}
