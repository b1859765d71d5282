// Stand-in for the Google Maps SDK (not served by the registry): a marker kept in its map's marker list,
// with its position, icon and tag.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    public final LatLng position;
    public BitmapDescriptor icon;
    public Object tag;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
