// Stand-in for Play services' FusedLocationProviderClient: the last known location as a finished
// task (Play services' own Task, whose listeners are told on the main thread).
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null");
        }
        this.activity = activity;
    }

    /** Reads the last known location now (null when none or not permitted). */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastKnownLocation(activity));
    }
}
