// Stand-in for Play services' LocationServices: the device's last known location, read from
// Android's LocationManager (GPS, else network) when a location permission is granted.
package com.google.android.gms.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    /** The token to pass to {@link GoogleApiClient.Builder#addApi(Object)}. */
    public static final Object API = new Object() {
        @Override
        public String toString() {
            return "LocationServices.API";
        }
    };

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** Reads locations through a connected {@link GoogleApiClient}. */
    public static final class FusedLocationProviderApi {

        private FusedLocationProviderApi() {
        }

        /**
         * The last known location, or null when there is none, no location permission, or the
         * client is not connected (yet) or was built without {@link #API}.
         */
        public Location getLastLocation(GoogleApiClient client) {
            if (client == null || !client.isConnected() || !client.hasApi(API)) {
                return null;
            }
            return lastKnownLocation(client.getContext());
        }
    }

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    /**
     * The last known location of the GPS provider, else of the network provider, else null.
     * Null as well without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
     */
    static Location lastKnownLocation(Context context) {
        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // no such provider on this device
            return null;
        }
    }
}
