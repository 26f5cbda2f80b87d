// Stand-in for Google Maps' CameraUpdateFactory: makes camera moves.
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateRequests {

    private CameraUpdateRequests() {
    }

    /** A move that centres the camera on {@code target} at {@code zoom}. */
    public static CameraUpdateRequest newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdateRequest(target, zoom);
    }
}
