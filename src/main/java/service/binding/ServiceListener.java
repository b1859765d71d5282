package service.binding;

/**
 * Listener handed to BaseServiceConnection to be told about
 * service binding/unbinding.
 *
 * @param <I> AIDL interface of associated service
 */
public interface ServiceListener<I> {
    void onConnected(I service);

    void onDisconnected();
}
