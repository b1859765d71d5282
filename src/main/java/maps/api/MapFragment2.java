/*
 * Hosts a map in a fragment whose work is done by a remote object reached through numbered
 * transaction codes. The fragment's lifecycle overrides drive the helper in field delegate. That
 * helper builds a RemoteMapFragmentDelegate only once it holds both an activity and a creation
 * listener. Until then, map callbacks wait in pendingCallbacks, and several lifecycle calls go to
 * the helper's a(int) instead. RemoteMapFragmentDelegate turns each call into a transaction code,
 * passes saved state through separate Bundles, and rethrows any RemoteException wrapped in an
 * unchecked exception. Many overrides also set the inherited flag H.
 */
package maps.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.s.y;

import c.c.a.c.j.h.p;
import c.c.a.c.j.h.q;
import c.c.a.c.j.h.s;

import com.google.android.gms.maps.GoogleMapOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that inflates and controls a map.
 */
public class MapFragment2 extends b.i.a.e_2 {

    /**
     * There is one helper per fragment, built with the fragment itself; the lifecycle overrides
     * below read it or drive it.
     */
    public final MapFragmentDelegate delegate = new MapFragmentDelegate(this);

    /**
     * Lifecycle helper for {@link MapFragment2} that creates the remote map delegate once both an activity
     * and a creation listener are set, and keeps map callbacks until then.
     */
    public static final class MapFragmentDelegate extends c.c.a.c.f.a_2<RemoteMapFragmentDelegate> {

        /**
         * Both a(Activity) overrides of the fragment set this before calling createDelegate; while
         * it is null, createDelegate does nothing.
         */
        public Activity activity;
        public final b.i.a.e_2 fragment;
        /**
         * Stored by a(listener). The delegate is built as soon as this field and activity are both
         * non-null, whichever of them arrives last.
         */
        public c.c.a.c.f.d_2<RemoteMapFragmentDelegate> creationListener;
        /**
         * Holds callbacks from MapFragment2.getMapAsync made before the remote delegate exists, in
         * arrival order and with duplicates kept.
         */
        public final List<c.c.a.c.j.d_2> pendingCallbacks = new ArrayList<>();

        public MapFragmentDelegate(b.i.a.e_2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void a(c.c.a.c.f.d_2<RemoteMapFragmentDelegate> listener) {
            this.creationListener = listener;
            // Trying at once covers the case where the activity was attached before the listener
            // arrived.
            createDelegate();
        }

        public final void createDelegate() {
            Activity currentActivity = this.activity;
            // A non-null inherited field a turns this into a no-op, so repeat calls, such as from
            // both a(Activity) overrides, do not build a second delegate.
            if (currentActivity != null && this.creationListener != null && a == null) {
                try {
                    c.c.a.c.j.c_2.a(currentActivity);
                    p creator = c.c.a.c.j.h.m.a(this.activity);
                    c.c.a.c.f.c_2<Activity> wrappedActivity = new c.c.a.c.f.c_2<>(this.activity);
                    c.c.a.c.j.h.c_2 remoteDelegate = ((q) creator).a(wrappedActivity);
                    // A null result leaves the listener uncalled and pendingCallbacks untouched.
                    // Nothing in this method assigns field a, so a later call can try again.
                    if (remoteDelegate == null) {
                        return;
                    }
                    ((c.c.a.c.f.e_2) this.creationListener).a(new RemoteMapFragmentDelegate(fragment, remoteDelegate));

                    // hand over the callbacks that arrived before the delegate existed
                    for (final c.c.a.c.j.d_2 callback : this.pendingCallbacks) {
                        a.getMapAsync(callback);
                    }

                    // Clearing after the loop keeps the list from holding callbacks that have
                    // already been handed over.
                    this.pendingCallbacks.clear();
                } catch (RemoteException e) {
                    // RemoteException is checked, so it is rethrown inside an unchecked type, and
                    // none of these methods has to declare it.
                    throw new c.c.a.c.j.i.e_2(e);
                } catch (c.c.a.c.e.g_2 ignored) {
                }
            }
        }
    }

    /**
     * An implementation of {@link c.c.a.c.j.h.e_2} that passes its calls on to the instance of
     * {@link c.c.a.c.j.h.c_2} it wraps.
     */
    public static final class RemoteMapFragmentDelegate implements c.c.a.c.j.h.e_2 {

        public final b.i.a.e_2 fragment;
        public final c.c.a.c.j.h.c_2 remoteDelegate;

        public RemoteMapFragmentDelegate(b.i.a.e_2 fragment, c.c.a.c.j.h.c_2 remoteDelegate) {
            y.b(remoteDelegate);
            this.remoteDelegate = remoteDelegate;
            y.b(fragment);
            this.fragment = fragment;
        }

        @Override
        public final View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            try {
                final Bundle arguments = new Bundle();
                // Saved state crosses the call in a new Bundle. The helper copies into it before
                // the call and runs again with its arguments swapped afterwards, so the caller's
                // Bundle is never the one sent.
                c.c.a.c.j.h.l.a(savedInstanceState, arguments);
                final c.c.a.c.f.c_2<LayoutInflater> wrappedInflater = new c.c.a.c.f.c_2<>(inflater);
                final c.c.a.c.f.c_2<ViewGroup> wrappedParent = new c.c.a.c.f.c_2<>(parent);
                final s proxy = (s) this.remoteDelegate;
                final c.c.a.c.f.b_2 wrappedView = proxy.a(wrappedInflater, wrappedParent, arguments);
                c.c.a.c.j.h.l.a(arguments, savedInstanceState);
                // The remote side returns a wrapper, which is unwrapped with c_2.a and cast to
                // View.
                return (View) c.c.a.c.f.c_2.a(wrappedView);
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void b() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                // Sends code 16 with the Parcel from proxy.c(), to which nothing is written. The
                // sibling no-argument methods differ only in their code: 15, 5, 9, 7, 6 and 8.
                proxy.b(16, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void e() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(15, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void a() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(5, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void onLowMemory() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(9, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void d() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(7, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void c() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(6, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void f() {
            try {
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                proxy.b(8, proxy.c());
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void a(Activity activity, Bundle options, Bundle savedInstanceState) {
            // Read outside the try, so a Bundle without the key gives null options here; options
            // itself must not be null, or this line throws.
            final GoogleMapOptions googleMapOptions = (GoogleMapOptions) options.getParcelable("MapOptions");
            try {
                final Bundle arguments = new Bundle();
                c.c.a.c.j.h.l.a(savedInstanceState, arguments);
                final c.c.a.c.f.c_2<Activity> wrappedActivity = new c.c.a.c.f.c_2<>(activity);
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                final Parcel parcel = proxy.c();
                // The values are written in the order activity, options, state, and a Parcel is
                // read back in the order written, so this order has to stay as it is.
                c.c.a.c.h.f.c_2.a(parcel, wrappedActivity);
                c.c.a.c.h.f.c_2.a(parcel, googleMapOptions);
                c.c.a.c.h.f.c_2.a(parcel, arguments);
                proxy.b(2, parcel);
                c.c.a.c.j.h.l.a(arguments, savedInstanceState);
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void a(Bundle savedInstanceState) {
            try {
                final Bundle arguments = new Bundle();
                c.c.a.c.j.h.l.a(savedInstanceState, arguments);
                ((s) this.remoteDelegate).b(arguments);
                c.c.a.c.j.h.l.a(arguments, savedInstanceState);
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        @Override
        public final void b(Bundle savedInstanceState) {
            try {
                final Bundle arguments = new Bundle();
                c.c.a.c.j.h.l.a(savedInstanceState, arguments);
                final Bundle fragmentArguments = this.fragment.h;
                // Options stored on the fragment's field h under "MapOptions" are added to the
                // state Bundle sent with code 3. Without that key, only the copied saved state is
                // sent.
                if (fragmentArguments != null && fragmentArguments.containsKey("MapOptions")) {
                    c.c.a.c.j.h.l.a(arguments, "MapOptions", fragmentArguments.getParcelable("MapOptions"));
                }
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                final Parcel parcel = proxy.c();
                c.c.a.c.h.f.c_2.a(parcel, arguments);
                proxy.b(3, parcel);
                c.c.a.c.j.h.l.a(arguments, savedInstanceState);
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }

        public final void getMapAsync(final c.c.a.c.j.d_2 callback) {
            try {
                // The callback is wrapped in an OnMapReadyStubAlt and written before code 12, so
                // it is reached only through that stub's a method.
                final OnMapReadyStubAlt stub = new OnMapReadyStubAlt(callback);
                final c.c.a.c.h.f.a_2 proxy = (s) this.remoteDelegate;
                final Parcel parcel = proxy.c();
                c.c.a.c.h.f.c_2.a(parcel, stub);
                proxy.b(12, parcel);
            } catch (RemoteException e) {
                throw new c.c.a.c.j.i.e_2(e);
            }
        }
    }

    @Override
    public void a(Activity activity) {
        // Sets H, records the activity, then tries to build the delegate. If no listener is set
        // yet, nothing is built until the listener arrives.
        H = true;
        this.delegate.activity = activity;
        this.delegate.createDelegate();
    }

    @Override
    public void a(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // StrictMode is relaxed to permitAll for the delegate creation and attribute parsing
        // below, and the finally block restores it even if either of them throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            H = true;
            this.delegate.activity = activity;
            this.delegate.createDelegate();
            // Options are parsed from the XML attributes and stored under "MapOptions", the same
            // key that RemoteMapFragmentDelegate.a reads from its options Bundle.
            final GoogleMapOptions googleMap = GoogleMapOptions.a(activity, attrs);
            final Bundle bundle = new Bundle();
            bundle.putParcelable("MapOptions", googleMap);
            this.delegate.a(activity, bundle, savedInstanceState);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Setting the class loader lets Parcelable values in the restored Bundle, such as
            // GoogleMapOptions, be unmarshalled with this class's loader.
            savedInstanceState.setClassLoader(MapFragment2.class.getClassLoader());
        }
        H = true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = this.delegate.a(inflater, parent, savedInstanceState);
        view.setClickable(true);
        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        this.delegate.a(savedInstanceState);
    }

    @Override
    public void B() {
        H = true;
        this.delegate.a();
    }

    @Override
    public void C() {
        H = true;
        this.delegate.b();
    }

    public void getMapAsync(final c.c.a.c.j.d_2 callback) {
        y.b("getMapAsync must be called on the main thread.");
        // If the delegate exists, the callback goes out at once; otherwise it waits in
        // pendingCallbacks until createDelegate forwards it. Passing the same callback twice
        // queues or forwards it twice.
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.getMapAsync(callback);
        } else {
            this.delegate.pendingCallbacks.add(callback);
        }
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
    }


    @Override
    public void d(Bundle outState) {
        if (outState != null) {
            outState.setClassLoader(MapFragment2.class.getClassLoader());
        }
        // Only one source fills outState: the delegate when it exists, otherwise the Bundle the
        // helper holds.
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.a(outState);
        } else {
            // no remote delegate yet: save the state the helper still holds
            final Bundle pendingState = this.delegate.b;
            // A null helper Bundle adds nothing to outState.
            if (pendingState != null) {
                outState.putAll(pendingState);
            }
        }
    }

    @Override
    public void A() {
        // When no delegate exists yet, this falls back to the helper's a(int). Each such override
        // passes its own number: 5 here, 4 in D, 2 in y and 1 in w.
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.c();
        } else {
            this.delegate.a(5);
        }
        H = true;
    }

    @Override
    public void D() {
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.b();
        } else {
            this.delegate.a(4);
        }
        H = true;
    }

    @Override
    public void onLowMemory() {
        // Unlike its neighbours, this has no fallback: before the delegate exists, nothing is
        // forwarded and only H is set.
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.onLowMemory();
        }
        H = true;
    }

    @Override
    public void y() {
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.d();
        } else {
            this.delegate.a(2);
        }
        H = true;
    }

    @Override
    public void w() {
        final RemoteMapFragmentDelegate created = this.delegate.a;
        if (created != null) {
            created.f();
        } else {
            this.delegate.a(1);
        }
        // Ends with super.w() instead of setting H.
        super.w();
    }

}
