/*
 * Drives MapsActivity against the local BackendServer with a signed-in user: map() saves an order
 * with service id 1 and type code 1 to PostOrderStorage and builds the activity with the SERVICE
 * extra, and loaded() runs it through setup and waits until loading ends with two saved places.
 * Tests check that a chosen place becomes the order's point and leads to DetailsActivity, that
 * back is ignored while loading, how the find-me button follows permission and GPS state, and that
 * a refused token leads to a new login. The tests read the activity's loading field and the static
 * selectedAddressId and cameraLatLng directly.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.view.activity.DetailsActivity;
import com.norrivex.zavosh.sepita.view.activity.MapsActivity;

import backend.BackendServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPreferences;
import unnamed.PostOrderStorage;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Passed as the intent's service extra and expected back unchanged on the DetailsActivity
     * intent.
     */
    private static final String SERVICE = "{\"id\":\"1\",\"serviceTypeCode\":\"1\"}";

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.signIn("09121234567", "سارا");
    }

    @Test
    public void aSavedPlaceIsSubmittedAsTheOrderPointAndBackWaitsWhileLoading() {
        // with location allowed, so the camera's move listeners are on
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create runs here, so loading is still under way and back must not finish the
        // screen.
        ActivityController<MapsActivity> controller = map().create();
        MapsActivity maps = controller.get();
        maps.onBackPressed();
        assertFalse(maps.isFinishing());
        controller.start().postCreate(null).resume().visible();
        TestSupport.idleUntil(() -> !maps.loading);
        RecyclerView places = maps.findViewById(R.id.recyclerView_latLon);
        // Measure and layout give the list real children for visibleTexts and getChildAt.
        places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        places.layout(0, 0, 1080, 200);
        assertEquals("میدان آزادی\nمیدان تجریش\n", TestSupport.visibleTexts(places));
        places.getChildAt(1).performClick();
        // Row 1 is the second place, whose id is "p2".
        assertEquals("p2", MapsActivity.selectedAddressId);
        maps.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SERVICE, next.getStringExtra("service"));
        // The order's address holds the chosen place's coordinates as strings under lat and long.
        assertEquals("{\"lat\":\"35.8044\",\"long\":\"51.4339\"}", new Gson().toJson(new PostOrderStorage(maps).load().getAddress()));
        maps.onBackPressed();
        // Once loading is over, back finishes the screen as usual.
        assertTrue(maps.isFinishing());
    }

    @Test
    public void findMeFollowsPermissionAndGps() {
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and no location permission has been granted yet.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapsActivity maps = loaded();
        shadowOf(maps).clearNextStartedActivities();
        maps.findViewById(R.id.findMe).performClick();
        // With GPS off, the first tap opens the location settings screen directly.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).getNextStartedActivity().getAction());

        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf((Application) app()).grantPermissions(fine);
        // The grant is delivered as a permission result, after which the camera sits at a fixed
        // point whose value the test pins.
        maps.onRequestPermissionsResult(99, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(new LatLng(35.6892, 51.389), MapsActivity.cameraLatLng);
        maps.findViewById(R.id.findMe).performClick();
        // With permission granted but GPS still off, the tap shows a dialog instead, and its yes
        // button opens location settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(maps.getString(R.string.turnOneLocation), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.yesBtn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).getNextStartedActivity().getAction());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.72);
        here.setLongitude(51.42);
        // With GPS on and a last known location, the camera moves to that location and no activity
        // starts.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        maps.findViewById(R.id.findMe).performClick();
        TestSupport.idleUntil(() -> new LatLng(35.72, 51.42).equals(MapsActivity.cameraLatLng));
        assertEquals(null, shadowOf(maps).getNextStartedActivity());
    }

    @Test
    public void anUnknownOrExpiredTokenLogsInAgain() {
        // The first load must replace a token the backend never issued, and the second one that
        // has expired.
        new AppPreferences().setLoginToken(app(), "unknown");
        loaded();
        BackendServer.expireToken(new AppPreferences().getLoginToken(app()));
        loaded();
    }

    private static MapsActivity loaded() {
        MapsActivity maps = map().setup().get();
        // The list must hold two places and loading must be over before the test goes on.
        TestSupport.idleUntil(() -> !maps.loading && ((RecyclerView) maps.findViewById(R.id.recyclerView_latLon)).getAdapter().getItemCount() == 2);
        return maps;
    }

    private static ActivityController<MapsActivity> map() {
        PostOrderObject order = new PostOrderObject();
        order.setServiceId("1");
        order.setServiceTypeCodeId("1");
        // The order is stored before the activity is built, so each build starts from the same
        // stored order with service id 1.
        new PostOrderStorage(app()).save(order);
        return Robolectric.buildActivity(MapsActivity.class, new Intent(app(), MapsActivity.class).putExtra("service", SERVICE));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
