// Stand-in for Google Maps' GoogleMap: keeps the markers added and the camera's last bounds, and calls
// the OnMapLoadedCallback once the map's view is laid out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;
    private LatLngBounds cameraBounds;

    GoogleMap() {
    }

    /** The device's location is not shown here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Records the bounds at once; the real map moves the camera over an animation and fits the
     * bounds to the view with the padding.
     */
    public void animateCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }
}
