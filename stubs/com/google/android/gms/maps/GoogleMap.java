// Stand-in for Google Maps' GoogleMap: keeps a camera position and calls the camera listeners when
// it moves. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** Zoom levels a map accepts. */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    /** A new map looks at 0,0 from the farthest zoom. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private boolean myLocationEnabled;

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; listeners: move started, move, idle. */
    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Moves the camera (done at once here); listeners: move started, move, idle. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void apply(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("update must not be null");
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.getZoom()));
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted();
        }
        camera = new CameraPosition(update.getTarget(), zoom);
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }
}
