// Stand-in for the Google Maps SDK (not served by the registry): only what the project calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
