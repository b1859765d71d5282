/*
 * When a is called, it wraps the received delegate in a b_2 and passes that to the stored
 * callback.
 */
package maps.api;

public final class OnMapReadyStub extends c.c.a.c.j.h.g_2 {
    public final d_2 callback;

    public OnMapReadyStub(d_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(c.c.a.c.j.h.b_2 delegate) {
        this.callback.a(new b_2(delegate));
    }
}
