/*
 * Empty marker interface that ConnectivityPresenter implements.
 */
package app.presenter;

public interface Presenter {
}
