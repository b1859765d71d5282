/*
 * Keeps a duplicate-free list of completion callbacks and calls each one in registration order
 * from notifyListeners. Because the list is copy-on-write, adding or removing a listener during a
 * notification does not disturb the loop already running.
 */
package app.measurement;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry implements ListenerRegistry2 {
	public final CopyOnWriteArrayList<CompletionCallback> listeners = new CopyOnWriteArrayList<CompletionCallback>();

	@Override
	public void addListener(final CompletionCallback listener) {
		if (listener == null) {
			return;
		}
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		} 
	}
	
	@Override
	public void removeListener(final CompletionCallback listener) {
		if (listener == null) {
			return;
		}
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}
	
	public void notifyListeners() {
		 for (final CompletionCallback listener : this.listeners) {
			listener.onComplete();
		 }
	}
}
