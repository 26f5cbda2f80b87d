// Stand-in for Google Maps' CameraUpdate: a camera move to a target at a zoom level.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateRequest {

    private final LatLng target;
    private final float zoom;

    public CameraUpdateRequest(LatLng target, float zoom) {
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
        return "CameraUpdateRequest{target=" + target + ", zoom=" + zoom + "}";
    }
}
