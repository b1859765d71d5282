/*
 * Extends i and only keeps the given b_2.b_3 adapter in a public field.
 */
package maps.api;

import c.c.a.c.j.h.i;

public final class InfoWindowAdapterStub extends i {

    public final b_2.b_3 infoWindowAdapter;

    public InfoWindowAdapterStub(b_2.b_3 infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
    }
}
