// Stand-in for Play services' FusedLocationProviderClient: the last known location as a task
// whose listeners are told on the main thread.
package unnamed;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Activity activity;

    LocationClient(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null");
        }
        this.activity = activity;
    }

    /** Reads the last known location now (null when none or not permitted). */
    public LocationTask getLastLocation() {
        return new LocationTask(LocationApi.lastKnownLocation(activity));
    }

    /** A finished read of the last known location. */
    public static final class LocationTask {

        private final Location result;
        private final Handler handler = new Handler(Looper.getMainLooper());

        LocationTask(Location result) {
            this.result = result;
        }

        /**
         * Tells {@code listener} the location (possibly null) on the main thread, later, unless
         * {@code activity} is finishing or destroyed by then.
         */
        public LocationTask addOnSuccessListener(final Activity activity,
                                                 final SuccessListener<Location> listener) {
            if (listener == null) {
                throw new NullPointerException("listener must not be null");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                        return;
                    }
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        public Location getResult() {
            return result;
        }
    }
}
