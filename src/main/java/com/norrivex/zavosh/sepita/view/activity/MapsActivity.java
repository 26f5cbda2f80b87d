/*
 * Lets the user choose a location on a Google map and passes it on to DetailsActivity. The user
 * can pan the camera, jump to the device's position with the find-me view, or tap a saved address
 * that is loaded from the server into a horizontal list. Camera listeners keep the static
 * cameraLatLng and selectedAddressId up to date. On submit, the camera centre is written as the
 * address of the stored PostOrderObject, and only the service name goes in the intent. The loading
 * flag blocks submit and back while the saved-address request or a re-login is running; a 401 or
 * status 16 answer logs in again and reloads the list.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Address;
import com.norrivex.zavosh.sepita.model.AddressSaved;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.getAddressOnMap.GetAddressOnMapResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddressOnMap.Result;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressClickListener;
import unnamed.AddressSavedAdapter;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppPreferences;
import unnamed.NetworkUtils;
import unnamed.NoInternetSnackbar;
import unnamed.PostOrderStorage;

/**
 * Serves as its own map-ready, camera-idle, click and saved-address-tap listener, so every handler
 * below works on the same fields.
 */
public class MapsActivity extends BaseActivity implements GoogleMap.OnCameraIdleListener, OnMapReadyCallback, View.OnClickListener, AddressClickListener {

    IranSansTextView submitButton;
    private GoogleMap mapController;
    /**
     * Public and static, so the last camera target outlives this activity instance. It is written
     * on map ready, on each camera idle, on permission grant and again on submit.
     */
    public static LatLng cameraLatLng;
    private boolean locationPermissionGranted = false;
    /**
     * Set by a saved-address tap and reset by the next onCameraIdle. While it is true, the move
     * listeners leave selectedAddressId alone.
     */
    public Boolean addressSelected = false;
    /**
     * Id of the tapped saved address. A camera move that did not start from a tap sets it back to
     * null.
     */
    public static String selectedAddressId;
    private ImageView findMeView;
    private RecyclerView addressRecyclerView;
    private AddressSavedAdapter addressAdapter;
    private List<AddressSaved> savedAddresses;
    private LinearLayoutManager layoutManager;
    /**
     * Last device position seen by moveToCurrentLocation; it stays null until a location fix
     * arrives.
     */
    private LatLng currentLatLng = null;
    Location lastLocation;
    private FusedLocationProviderClient locationProvider;
    private GoogleApiClient googleApiClient;
    LatLng initialCameraTarget;
    ProgressBar progressBar;
    /**
     * Rebuilt on every submit from the camera target.
     */
    public static Address selectedAddress;
    String serviceName;
    private ApiClient addressLoader;
    /**
     * True while saved addresses or a login token are being fetched. onClick and onBackPressed
     * ignore the user while it is set.
     */
    public boolean loading = false;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        // Requests fine location right away if it is missing. The answer comes back in
        // onRequestPermissionsResult under request code 99.
        checkLocationPermission();
        // The value is passed unchanged to DetailsActivity on submit. getString returns null when
        // the extra is absent.
        serviceName = getIntent().getExtras().getString("service", null);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        findMeView = (ImageView) findViewById(R.id.findMe);

        setSupportActionBar(toolbar);

        submitButton = (IranSansTextView) findViewById(R.id.btn_submit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until onMapReady hides it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gray_light0), PorterDuff.Mode.SRC_ATOP);


        // Only a warning: the map and the address request still start.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NoInternetSnackbar.showNoInternetSnackbar(submitButton);
        }

        locationProvider = LocationServices.getFusedLocationProviderClient(this);

        submitButton.setOnClickListener(this);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later. Until then mapController is null, so submit and saved-address
        // taps do nothing.
        mapFragment.getMapAsync(this);
        addressRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_latLon);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        savedAddresses = new ArrayList<AddressSaved>();
        // The adapter holds this same list instance, and loadSavedAddresses refills it in place.
        // Replacing the list object would leave the adapter showing the old one.
        addressAdapter = new AddressSavedAdapter(savedAddresses, this);
        // Routes taps on a saved address to onValueChanged.
        addressAdapter.addressClickListener = MapsActivity.this;

        addressRecyclerView.setLayoutManager(layoutManager);

        addressRecyclerView.setAdapter(addressAdapter);

        addressLoader = ApiClient.getInstance(this);
        // Sets loading to true before the user can submit anything.
        loadSavedAddresses(addressLoader);


    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Once connected, the client moves the camera to the device location. If permission is
        // missing, moveToCurrentLocation just returns.
        buildGoogleApiClient();
        progressBar.setVisibility(View.GONE);
        mapController = map;
        mapController.setOnCameraIdleListener(this);
        findMeView.setOnClickListener(this);
        // Records the map's starting target, so a submit before any camera move still has a
        // position.
        cameraLatLng = mapController.getCameraPosition().target;

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse permission the method stops here. The default camera position
            // and the two move listeners below are not set up in that case.
            return;
        }
        mapController.setMyLocationEnabled(true);
        // The built-in my-location button is hidden because the findMe view does its job.
        mapController.getUiSettings().setMyLocationButtonEnabled(false);
        // Default camera position
        LatLng defaultMarker = new LatLng(35.6892, 51.389);
        // moveCamera jumps at once at zoom 14, unlike the animated moves used elsewhere.
        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultMarker, 14f));
        initialCameraTarget = mapController.getCameraPosition().target;

        // The move-start and move listeners both clear the id. When a tap set addressSelected, the
        // id survives the whole animation until onCameraIdle resets the flag.
        mapController.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted() {

                // A move started by picking a saved address keeps its id until the camera is idle
                if (!addressSelected) {
                    selectedAddressId = null;
                }
            }
        });
        mapController.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
            if (!addressSelected) {
                selectedAddressId = null;
            }
            }
        });
    }

    /**
     * Runs on each map ready and builds a new client every time. It synchronizes on the activity
     * instance.
     */
    protected synchronized void buildGoogleApiClient() {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Runs only when the connection succeeds. Suspension and failure do
                        // nothing, so the camera stays where it is.
                        moveToCurrentLocation(mapController);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {}
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * The parameter shadows the field of the same name. Two sources are read: the legacy client's
     * cached location only updates currentLatLng, while the fused provider's asynchronous result
     * also animates the camera to zoom 14. If both are null, nothing moves.
     */
    public void moveToCurrentLocation(final GoogleMap mapController) {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mapController.setMyLocationEnabled(true);
        mapController.getUiSettings().setMyLocationButtonEnabled(false);

        // Synchronous and may return null when no location is cached.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        // The listener is scoped to this activity, so it is dropped when the activity stops.
        locationProvider.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                // A null location means the device has no recent fix; the camera stays put.
                if (location != null) {
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLatLng, 14f);
                    mapController.animateCamera(cu);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Submitting is ignored while saved addresses or a token are still loading, and
                // until the map is ready.
                if (!loading && mapController != null) {
                // The network is checked again at submit time, because it may have changed since
                // onCreate.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    NoInternetSnackbar.showNoInternetSnackbar(submitButton);
                } else {
                    Intent i = new Intent(this, DetailsActivity.class);
                    // The address travels through PostOrderStorage: the order is loaded, given the
                    // address, and saved back before the next screen starts.
                    PostOrderStorage orderStorage = new PostOrderStorage(getBaseContext());
                    try {
                        // Reads the target again so a pan that has not yet reached onCameraIdle is
                        // still caught. If the read throws, the last stored cameraLatLng is used.
                        cameraLatLng = mapController.getCameraPosition().target;
                    } catch (Exception e) {
                    }
                    selectedAddress = new Address();
                    // Coordinates are stored as strings, e.g. latitude 35.6892 becomes "35.6892".
                    selectedAddress.setLat(String.valueOf(cameraLatLng.latitude));
                    selectedAddress.setLong(String.valueOf(cameraLatLng.longitude));
                    PostOrderObject o = orderStorage.load();
                    o.setAddress(selectedAddress);
                    orderStorage.save(o);
                    i.putExtra("service", serviceName);
                    startActivity(i);
                }
            }
            break;
            case R.id.findMe:
                // Only fine location is checked here. When a rationale should be shown, permission
                // is requested again. Otherwise GPS is checked, and moveToCurrentLocation then
                // returns early unless coarse location is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        checkLocationPermission();
                    } else {
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // Only the GPS provider counts here; a network-only location setting leads
                        // to the settings screen.
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            moveToCurrentLocation(mapController);
                        } else {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
                } else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        moveToCurrentLocation(mapController);
                    } else {

                        // With permission but GPS off, a confirmation dialog offers to open the
                        // system location settings; No just dismisses it.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        View view2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_confirmation, null);
                        dialogBuilder.setView(view2);
                        dialogBuilder.create();
                        final AlertDialog dialog = dialogBuilder.show();
                        // The transparent window background leaves only the inflated layout
                        // visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        IransansButton yesBtn = (IransansButton) view2.findViewById(R.id.yesBtn);
                        IranSansTextView textView = (IranSansTextView) view2.findViewById(R.id.text);
                        IransansButton noBtn = (IransansButton) view2.findViewById(R.id.noBtn);
                        textView.setText(R.string.turnOneLocation);
                        yesBtn.setText(R.string.turnOn);
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onCameraIdle() {
        // Fires at the end of every camera move, whether a user pan, a saved-address animation or
        // a current-location animation. It stores the target and ends any selection begun in
        // onValueChanged.
        cameraLatLng = mapController.getCameraPosition().target;
        addressSelected = false;
    }

    /**
     * Returns true only if fine location is already granted. Otherwise it starts a request and
     * returns false; both request branches are the same except that the first also clears the
     * flag.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationPermissionGranted = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            // False means a request is pending, not that it was denied.
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 99 is the request code used in checkLocationPermission.
            case 99: {
                // grantResults is empty when the request was interrupted, which counts the same as
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Repeats the setup onMapReady skipped while permission was missing: idle
                        // listener, my-location layer and default camera. The move listeners are
                        // not added here.
                        mapController.setOnCameraIdleListener(this);
                        cameraLatLng = mapController.getCameraPosition().target;
                        if (ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mapController.setMyLocationEnabled(true);
                        LatLng defaultMarker = new LatLng(35.6892, 51.389);
                        mapController.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(defaultMarker, 14f));
                        initialCameraTarget = mapController.getCameraPosition().target;
                        // This flag is set here and cleared on denial. Nothing reads it.
                        locationPermissionGranted = true;
                    }
                } else {

                    locationPermissionGranted = false;
                }
            }
        }
    }

    /**
     * value is an adapter position. For example, tapping the second chip passes 1 and animates to
     * savedAddresses.get(1).
     */
    @Override
    public void onValueChanged(int value) {
        if (mapController != null && savedAddresses.get(value).getLatLng() != null) {
            addressSelected = true;
            // value is an adapter position into savedAddresses. Setting addressSelected before
            // animateCamera lets the move listeners keep this id for the move that follows.
            // Taps are ignored until the map is ready, and on a place without coordinates.
            selectedAddressId = savedAddresses.get(value).getId();
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(savedAddresses.get(value).getLatLng(), 14f);
            mapController.animateCamera(cu);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading, so the screen stays until the request or re-login
        // finishes.
        if (!loading) {
            super.onBackPressed();
        }
    }

    /**
     * Every branch that ends the request clears loading, except the reLogin branches. They keep it
     * true until the login result arrives, and a successful login calls this method again.
     */
    void loadSavedAddresses(ApiClient addressLoader) {
        loading = true;

        addressLoader.getAddressesOnMap(new ApiCallback<ApiResponse<GetAddressOnMapResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetAddressOnMapResult> result) {
                // The result is null when the request failed outright.
                onAddressesLoaded(e, result);
            }

            public void onAddressesLoaded(Exception e, ApiResponse<GetAddressOnMapResult> response) {
                if (response != null) {
                    // HTTP 401 starts a re-login. Only a 200 goes on to read the status in the
                    // body; any other code shows a generic error.
                    if (response.getHeaders().code() == 401) {
                        reLogin();
                    } else if (response.getHeaders().code() == 200) {
                        // Status code 16 also asks for a new login
                        if(response.getResult().getStatus().getStatusCode() == 16) {
                            reLogin();
                        } else {
                            if (response.getResult().getStatus().getIsSuccess()) {
                                List<Result> addresses = response.getResult().getResult();
                                // The list is cleared only on success, so a failed reload keeps
                                // the entries already shown.
                                savedAddresses.clear();
                                // Each server entry is copied into an AddressSaved.
                                for (int i = 0; i < addresses.size(); i++) {
                                    AddressSaved address = new AddressSaved();
                                    Result result = addresses.get(i);
                                    LatLng latLng = null;
                                    try {
                                        // Null or non-numeric strings make parseDouble throw, e.g.
                                        // long "abc" gives a NumberFormatException. The entry is
                                        // then kept with a null LatLng, and onValueChanged ignores
                                        // taps on it.
                                        latLng = new LatLng(Double.parseDouble(result.getLat()), Double.parseDouble(result.getLong()));
                                    } catch (Exception e2) {
                                    }
                                    address.setLatLng(latLng);
                                    address.setTitle(result.getTitle());
                                    address.setId(result.getId());
                                    savedAddresses.add(address);
                                }
                                // Refreshes the list view after the shared list has been refilled.
                                addressAdapter.notifyDataSetChanged();
                                loading = false;
                            } else {
                                // The server's own status message is shown when the request
                                // succeeded but the body reports failure.
                                Toast.makeText(MapsActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                loading = false;
                            }
                        }
                    } else {
                        Toast.makeText(MapsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        loading = false;
                    }
                } else {
                    // A null response, meaning no answer at all, is reported as a network problem.
                    Toast.makeText(MapsActivity.this, getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                    loading = false;
                }
            }
        });
    }

    /**
     * Reads the stored user as JSON from AppPreferences, parses it with Gson and logs in with its
     * cell number and activation code. loading stays true during the login.
     */
    public void reLogin() {
        UserObject userObject = (new Gson().fromJson(new AppPreferences().getUserObject(this), UserObject.class));
        addressLoader.login(userObject.getCellNumber(), userObject.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                onTokenLoaded(e, result);
            }

            public void onTokenLoaded(Exception e, ApiResponse<GetTokenResult> response) {
                // A null response means the login request got no answer.
                if (response == null) {
                    Toast.makeText(MapsActivity.this, getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                    loading = false;
                } else if (response.getHeaders().code() == 200) {
                    if (response.getResult().getStatus().getIsSuccess()) {
                        AppPreferences preferences = new AppPreferences();
                        // Stores the new token so the client built next can use it.
                        preferences.setLoginToken(MapsActivity.this, response.getResult().getResult().getTokenId());
                        // The reload uses a new client built with the fresh token. The
                        // addressLoader field keeps its original client, so a later reLogin still
                        // calls login through that one.
                        ApiClient apiClient = ApiClient.getInstance(MapsActivity.this, preferences.getLoginToken(MapsActivity.this));
                        // The reload sets loading to true again. A 401 or status 16 there starts
                        // another reLogin.
                        loadSavedAddresses(apiClient);
                        Log.i("kk", "login kard");

                    } else {
                        // The login succeeded at the HTTP level but the body reported failure, so
                        // its message is shown and loading is cleared.
                        Toast.makeText(MapsActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        loading = false;
                    }
                } else {
                    Toast.makeText(MapsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    loading = false;
                }
            }
        });
    }
}
