/*
 * Works like OnMapReadyStub and is the wrapper RemoteMapFragmentDelegate.getMapAsync writes into
 * its parcel, handing the callback a b_2 around each delegate it receives.
 */
package maps.api;

public final class OnMapReadyStubAlt extends c.c.a.c.j.h.g_2 {
    public final d_2 callback;

    public OnMapReadyStubAlt(final d_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(final c.c.a.c.j.h.b_2 delegate) {
        this.callback.a(new b_2(delegate));
    }
}
