/*
 * Shows other shippers as markers on a Google map around the camera, fed by a GeoFire query over a
 * Firebase database node whose name comes from the app mode. onCreate signs in anonymously and
 * builds the GeoFire, and onCreateView sets up the map. createQuery starts the query only once
 * both sign-in and the map are ready, and one shared listener turns key entries, moves and exits
 * into marker changes kept in two matching maps. Camera moves go through a timer to
 * didChangeCameraPosition, which re-centres the query on the main thread. Tapping a marker fetches
 * that user's profile and shows it in a dialog.
 */
package com.belbenex.xenhan.activity.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.LocationInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.merchant.MerchantOrderActivity;
import com.belbenex.xenhan.activity.order.CreateNewOrderV2Activity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ShipperMapFragment2 extends Fragment {
    /**
     * Log tag, also passed as the screen name for tracking in onCreate.
     */
    private static String TAG = ShipperMapFragment2.class.getSimpleName();

    GoogleMap googleMap;
    MapView mMapView;

    /**
     * Marker icons that updateMarker picks by prestige; all are loaded from drawable resources in
     * onCreateView.
     */
    BitmapDescriptor shipperLevel_1Icon;
    BitmapDescriptor shipperLevel0Icon;
    BitmapDescriptor shipperLevel1Icon;
    BitmapDescriptor shipperLevel2Icon;
    BitmapDescriptor shipperLevel3Icon;
    BitmapDescriptor shipperLevel4Icon;

    // Add online marker in a list
    HashMap<String, Marker> markerUsersOnline = new HashMap<>();
    /**
     * Reverse of markerUsersOnline, from marker to user key, used by showUserProfile to find who
     * was tapped. updateMarker adds to both maps and onKeyExited removes from both, so they stay
     * in step.
     */
    HashMap<Marker, String> markerToUsers = new HashMap<>();

    /**
     * Set only from the sign-in callback; together with a non-null googleMap it gates createQuery.
     */
    Boolean didAuth = false;
    GeoFire geoFire = null;
    /**
     * The live query: replaced by createQuery, moved by didChangeCameraPosition, and detached and
     * nulled in onDestroy.
     */
    GeoQuery geoQuery = null;

    /**
     * Shared by every query createQuery makes; entries and moves go through updateMarker, exits
     * drop the marker.
     */
    private GeoQueryEventListener geoQueryEventListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(String key, LocationInfo locationInfo) {
            updateMarker(key, locationInfo);
        }

        @Override
        public void onKeyExited(String key) {
            // The signed-in user's own key never gets a marker, so its exit finds null here and
            // changes nothing.
            Marker mapMarker = markerUsersOnline.get(key);
            if (mapMarker != null) {
                markerToUsers.remove(mapMarker);
                mapMarker.remove();
                markerUsersOnline.remove(key);
            }
        }

        @Override
        public void onKeyMoved(String key, LocationInfo locationInfo) {
            updateMarker(key, locationInfo);
        }

        @Override
        public void onGeoQueryReady() {

        }

        @Override
        public void onGeoQueryError(DatabaseError error) {

        }
    };

    /**
     * Pending camera-change timer, replaced in onCameraChange and cleared in
     * didChangeCameraPosition under the fragment's lock.
     */
    Timer changedPositionTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MerchantOrderObserver.getInstance().loadLastOrders(null);
        ProjectApplication.getInstance().trackScreenView(TAG);

        // The node name is "shipper-geo-" followed by the app mode, so each mode reads its own set
        // of shipper locations.
        String databaseFileName = new StringBuilder("shipper-geo-").append(AppConfig.getAppMode()).toString();
        DatabaseReference sharedDatabaseReference = FirebaseDatabase.getInstance().getReference(databaseFileName);

        Log.e(TAG, "Key: " + databaseFileName);
        // sign in Firebase anonymously, then start the query
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The listener is tied to the activity and runs on the main thread; only a successful
        // sign-in marks didAuth and tries the query.
        auth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.e(TAG, "onComplete: " + String.valueOf(task.isSuccessful()));
                if (task.isSuccessful()) {
                    didAuth = true;
                    createQuery();
                }
                if (!task.isSuccessful()) {
                    Log.e(TAG, "signInAnonymously", task.getException());
                }
            }
        });

        // Built after the sign-in call is made; since createQuery posts its work to the main
        // looper, that work cannot run before onCreate returns, so geoFire is set by then.
        geoFire = new GeoFire(sharedDatabaseReference);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shipper_map, container, false);
        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle, starting with this create call and the saved
        // state, before it can be used.
        mMapView.onCreate(savedInstanceState);

        // Resumed here straight away so the map renders; the fragment's later pause and resume,
        // and the end of its view, are forwarded to the MapView.
        mMapView.onResume();

        try {
            // An initialization failure is only printed; map setup carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                googleMap = map;
                // The my-location layer is turned on with either fine or coarse location
                // permission; with neither it stays off.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                // Center the camera on the last known location
                Location currentLocation = ProjectApplication.getGpsTracker().getLastLocation();
                if (currentLocation != null) {
                    double currentLatitude = currentLocation.getLatitude();
                    double currentLongitude = currentLocation.getLongitude();
                    LatLng currentLatLng = new LatLng(currentLatitude, currentLongitude);
                    // The move centres the camera instantly, then the zoom to level 14 is animated
                    // on that centre; with no last location the camera keeps its default.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                }

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        showUserProfile(marker);
                        // Returning false keeps the map's default marker-click behaviour in
                        // addition to the profile lookup.
                        return false;
                    }
                });

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // The TimerTask runs on the Timer's background thread, so
                        // didChangeCameraPosition posts its map and GeoQuery work back to the main
                        // looper. A timer left from an earlier change is cancelled first, under the
                        // same lock as didChangeCameraPosition, so no timer is left running.
                        synchronized (ShipperMapFragment2.this) {
                            if (changedPositionTimer != null) {
                                changedPositionTimer.cancel();
                            }
                            changedPositionTimer = new Timer();
                            // Delay 0 with a 1000 ms period, but didChangeCameraPosition cancels
                            // the timer on its first run, so each camera change gives a single
                            // call.
                            changedPositionTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "onCameraChange");
                                    didChangeCameraPosition();
                                }
                            }, 0, 1000);
                        }
                    }
                });

                // Second caller of createQuery; whichever of this and the sign-in callback comes
                // last is the one that actually creates the query.
                createQuery();
            }
        });

        rootView.findViewById(R.id.newOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static state in CreateNewOrderV2Activity so it opens for a fresh
                // order, not an edit or re-created one.
                CreateNewOrderV2Activity.editingOrder = null;
                CreateNewOrderV2Activity.isReCreateOrder = false;

                Intent myIntent = new Intent(getActivity(), CreateNewOrderV2Activity.class);
                // Request code 1022 is matched in onActivityResult.
                startActivityForResult(myIntent, 1022);
            }
        });

        rootView.findViewById(R.id.historyOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MerchantOrderActivity.class);
                startActivity(myIntent);
            }
        });

        shipperLevel_1Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level_1);
        shipperLevel0Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level0);
        shipperLevel1Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level1);
        shipperLevel2Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level2);
        shipperLevel3Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level3);
        shipperLevel4Icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_level4);

        return rootView;
    }

    /**
     * GETTERS & SETTERS
     */

    private GeoLocation getMapGeoLocation() {
        // Reads the camera target; callers reach it only with googleMap set, through createQuery's
        // check or an existing geoQuery, which is made only after that check.
        LatLng latLng = googleMap.getCameraPosition().target;
        return new GeoLocation(latLng.latitude, latLng.longitude);
    }

    private double radiusOfMap() {
        // Measures half the visible width in km as the distance from the centre to the west edge
        // along the centre's latitude. Example: a view 0.1 degrees of longitude wide at the
        // equator gives about 0.05 × 111.3 ≈ 5.6 km; anything under 2 km is raised to 2.
        VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
        double left = vr.latLngBounds.southwest.longitude;

        Location centerLocation = new Location("center");
        centerLocation.setLatitude(vr.latLngBounds.getCenter().latitude);
        centerLocation.setLongitude(vr.latLngBounds.getCenter().longitude);

        Location leftLocation = new Location("center");
        leftLocation.setLatitude(centerLocation.getLatitude());
        leftLocation.setLongitude(left);

        double distance = centerLocation.distanceTo(leftLocation) / 1000.0;
        if (distance < 2) distance = 2;
        Log.e(TAG, "distance: " + String.valueOf(distance));

        // The computed distance is only logged; a fixed radius is used
        return 50.0;
    }

    /**
     * QUERY FUNCTIONS
     */

    private void createQuery() {
        // Posted to the main looper so map and query work happens on the main thread whichever
        // callback calls it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null && didAuth) {
                    // Runs only once both the map and anonymous sign-in are ready. Both callbacks
                    // (and a new view's map) can get here, so an earlier query is removed first.
                    if (geoQuery != null) {
                        geoQuery.removeAllListeners();
                    }
                    // GeoFire radii are in kilometres, so the query covers 50 km around the camera
                    // target.
                    geoQuery = geoFire.queryAtLocation(getMapGeoLocation(), radiusOfMap());
                    geoQuery.addGeoQueryEventListener(geoQueryEventListener);
                }
            }
        });
    }

    /**
     * Synchronized on the fragment, the same lock onCameraChange takes, so the timer cannot be
     * replaced while it is being cancelled here.
     */
    private synchronized void didChangeCameraPosition() {
        // Cancelling stops the periodic timer after this first run; null marks that no change is
        // pending.
        if (changedPositionTimer != null) {
            changedPositionTimer.cancel();
            changedPositionTimer = null;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // geoQuery is null before the first query exists and after onDestroy, and then
                    // the move is ignored; exceptions from the map or query are printed and
                    // dropped.
                    if (geoQuery != null) {
                        geoQuery.setCenter(getMapGeoLocation());
                        geoQuery.setRadius(radiusOfMap());
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the query listener for entries and moves; it moves an existing marker or creates
     * one, and skips the signed-in user's own key.
     */
    private void updateMarker(String key, LocationInfo locationInfo) {
        // The key is compared with the user id written as a decimal string, ignoring case.
        if (AppConfig.user != null
                && String.valueOf(AppConfig.user.getUserId()).equalsIgnoreCase(key)) {
            return;
        }

        Marker mapMarker = markerUsersOnline.get(key);
        if (mapMarker != null) {
            // An existing marker keeps the icon it was created with; only its position changes
            // here.
            mapMarker.setPosition(new LatLng(locationInfo.getLocation().latitude, locationInfo.getLocation().longitude));
        } else {
            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(new LatLng(locationInfo.getLocation().latitude, locationInfo.getLocation().longitude));

            // Prestige 1 to 4 and -1 have their own icons; any other value, for example 0, 5 or
            // -2, gets the level-0 icon.
            switch (locationInfo.getPrestige()) {
                case 4:
                    markerOpt.icon(shipperLevel4Icon);
                    break;
                case 3:
                    markerOpt.icon(shipperLevel3Icon);
                    break;
                case 2:
                    markerOpt.icon(shipperLevel2Icon);
                    break;
                case 1:
                    markerOpt.icon(shipperLevel1Icon);
                    break;
                case -1:
                    markerOpt.icon(shipperLevel_1Icon);
                    break;
                default:
                    markerOpt.icon(shipperLevel0Icon);
                    break;
            }
            markerOpt.title("");
            markerOpt.snippet("");
            Marker marker = googleMap.addMarker(markerOpt);
            // Both maps are filled together so onKeyExited and showUserProfile can find the marker
            // from either side.
            markerToUsers.put(marker, key);
            markerUsersOnline.put(key, marker);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the new-order request (1022) with result code 102 opens the order history; a
        // failure to start it is tracked, not thrown.
        if (requestCode == 1022
                && resultCode == 102) {
            try {
                Intent myIntent = new Intent(getActivity(), MerchantOrderActivity.class);
                startActivity(myIntent);
            } catch (Exception ignore) {
                ProjectApplication.getInstance().trackException(ignore);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the MapView's resume and pause in step with the fragment, and ends it with the
        // fragment's view.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the shared listener stops further marker updates; nulling makes a pending
        // didChangeCameraPosition skip its work.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
            geoQuery = null;
        }
    }

    public void refreshWhenLanguageDidChange() {

    }

    private void showUserProfile(Marker marker) {
        // The tapped marker's key, stored by updateMarker from the GeoFire key, is parsed as a
        // long user id.
        Long userId = Long.parseLong(markerToUsers.get(marker));
        if (userId != null) {
            // The progress indicator is dismissed first in both the response and failure paths.
            final ProgressHUD mProgressHUB = ProgressHUD.show(getContext(), "");
            ServiceUtils.getUserProfile(userId, new RequestCallback<ResponseGetUserProfile>() {
                @Override
                public void onResponse(ResponseGetUserProfile response) {
                    mProgressHUB.dismiss();
                    if (response != null && response.getUser() != null) {
                        // The fresh profile goes into the UserObserver cache and is read back by
                        // id for the dialog.
                        UserObserver.getInstance().insertOrUpdate(response.getUser());
                        BaseUser user = UserObserver.getInstance().getUserById(userId);
                        // No dialog once the user has left the map (no context then).
                        if (user != null && getContext() != null) {
                            UserProfileDialog profileDialog = new UserProfileDialog(getContext(), user, "", null);
                            profileDialog.show();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    mProgressHUB.dismiss();
                    // On failure it falls back to any cached copy of the user; with none, no
                    // dialog appears.
                    BaseUser user = UserObserver.getInstance().getUserById(userId);
                    if (user != null && getContext() != null) {
                        UserProfileDialog profileDialog = new UserProfileDialog(getContext(), user, "", null);
                        profileDialog.show();
                    }
                }
            });

        }
    }
}
