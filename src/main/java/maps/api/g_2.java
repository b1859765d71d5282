/*
 * Sends single boolean settings to the remote object held in field a. Each of the five methods
 * writes its flag into the Parcel from proxy.c() and sends it with its own code: 8, 18, 7, 4 or 5.
 * The flag is the only value written. Any RemoteException is rethrown inside an unchecked
 * exception.
 */
package maps.api;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Forwards boolean settings to the wrapped remote delegate.
 */
public final class g_2 {

    public final c.c.a.c.j.h.d_2 a;

    public g_2(c.c.a.c.j.h.d_2 delegate) {
        this.a = delegate;
    }

    public final void a(boolean enabled) {
        try {
            // Because of this cast, the object given to the constructor must be a k, or every
            // method throws ClassCastException.
            c.c.a.c.h.f.a_2 proxy = (c.c.a.c.j.h.k) this.a;
            Parcel parcel = proxy.c();
            c.c.a.c.h.f.c_2.a(parcel, enabled);
            proxy.b(8, parcel);
        } catch (RemoteException e) {
            throw new c.c.a.c.j.i.e_2(e);
        }
    }

    public final void b(boolean enabled) {
        try {
            c.c.a.c.h.f.a_2 proxy = (c.c.a.c.j.h.k) this.a;
            Parcel parcel = proxy.c();
            c.c.a.c.h.f.c_2.a(parcel, enabled);
            proxy.b(18, parcel);
        } catch (RemoteException e) {
            throw new c.c.a.c.j.i.e_2(e);
        }
    }

    public final void c(boolean enabled) {
        try {
            c.c.a.c.h.f.a_2 proxy = (c.c.a.c.j.h.k) this.a;
            Parcel parcel = proxy.c();
            c.c.a.c.h.f.c_2.a(parcel, enabled);
            proxy.b(7, parcel);
        } catch (RemoteException e) {
            throw new c.c.a.c.j.i.e_2(e);
        }
    }

    public final void d(boolean enabled) {
        try {
            c.c.a.c.h.f.a_2 proxy = (c.c.a.c.j.h.k) this.a;
            Parcel parcel = proxy.c();
            c.c.a.c.h.f.c_2.a(parcel, enabled);
            proxy.b(4, parcel);
        } catch (RemoteException e) {
            throw new c.c.a.c.j.i.e_2(e);
        }
    }

    public final void e(boolean enabled) {
        try {
            c.c.a.c.h.f.a_2 proxy = (c.c.a.c.j.h.k) this.a;
            Parcel parcel = proxy.c();
            c.c.a.c.h.f.c_2.a(parcel, enabled);
            proxy.b(5, parcel);
        } catch (RemoteException e) {
            throw new c.c.a.c.j.i.e_2(e);
        }
    }

}
