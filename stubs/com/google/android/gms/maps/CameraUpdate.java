// Stand-in for Google Maps' CameraUpdate: a camera move to a target at a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    public CameraUpdate(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + "}";
    }
}
