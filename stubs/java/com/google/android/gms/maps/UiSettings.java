// Stand-in for the Google Maps SDK (not served by the registry): keeps the map's UI settings.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean rotateGestures = true;
    public boolean scrollGestures = true;
    public boolean zoomGestures = true;
    public boolean mapToolbar = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = scrollGestures = zoomGestures = enabled;
    }
}
