/*
 * Shows on a map where the shipper of a merchant order has been, beside the user's own position,
 * and draws a walking route through the shipper's points. onCreate reads the order from the intent
 * and wires the buttons. Once the map is ready it places the own-location marker, starts following
 * location changes and calls getData. A successful response fills listLocations and runs
 * addMarkers and then addRoutes. allMarkers mirrors every marker on the map so markers can be put
 * back after googleMap.clear(), and currentLocationMarker is the one entry kept across refreshes.
 */
package com.belbenex.xenhan.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.Location;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.request.ShipperLocationRequest;
import com.belbenex.xenhan.model.response.ResponseGetShipperLocation;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShipperPositionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Runtime class name, used as the log tag and as the screen name sent for tracking.
     */
    private final String TAG = getClass().getSimpleName();

    Context context;
    GoogleMap googleMap;
    List<Location> listLocations;
    BaseUser shipper;
    /**
     * Held as Object and cast to MerchantOrder at each use, so a serializable extra of another
     * type fails at the first cast.
     */
    Object order;

    /**
     * Options for every marker drawn, kept because GoogleMap.clear() wipes the map and the markers
     * must be re-added from this list.
     */
    List<MarkerOptions> allMarkers = new ArrayList<MarkerOptions>();
    MarkerOptions currentLocationMarker = null;

    /**
     * Camera padding in pixels for the bounds fit in addMarkers; stays 0 if the icon cannot be
     * decoded.
     */
    int mapPadding = 0;

    private ProgressHUD progressHUD;

    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shipper_position);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(R.string.shipper_location_title);
        progressHUD = new ProgressHUD(this, null);

        context = getApplicationContext();

        listLocations = new ArrayList<Location>();

        order = getIntent().getSerializableExtra("order_object_serializable");
        shipper = ((MerchantOrder) order).getShipper();
        initView();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // getData runs only from this callback on first load, so by then googleMap is set and the
        // drawing methods do not return early.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap _googleMap) {
                googleMap = _googleMap;
                final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_merchant);
                // Last known fix; when it is null, no own marker appears until the first
                // location-change event.
                android.location.Location myLocation = ProjectApplication.getGpsTracker().getLastLocation();

                if (myLocation != null) {
                    double latitude = myLocation.getLatitude();
                    double longitude = myLocation.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));

                    // Shipper markers are added later, so at this point the own marker is the only
                    // entry in allMarkers.
                    currentLocationMarker = new MarkerOptions()
                            .position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                            .icon(icon);
                    allMarkers.add(currentLocationMarker);
                    googleMap.addMarker(currentLocationMarker);

                }

                // Each own-location change removes the old own marker from the list and clears the
                // map, which also removes any route polyline. It then re-adds the remaining
                // markers and adds a fresh own marker at the new position.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                    @Override
                    public void onMyLocationChange(android.location.Location location) {
                        if (currentLocationMarker != null) {
                            allMarkers.remove(currentLocationMarker);
                        }
                        googleMap.clear();
                        for (MarkerOptions item : allMarkers) {
                            googleMap.addMarker(item);
                        }

                        currentLocationMarker = new MarkerOptions()
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                .icon(icon);
                        allMarkers.add(currentLocationMarker);
                        googleMap.addMarker(currentLocationMarker);
                    }
                });

                getData();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        try {
            // Padding is 1.2 times the marker icon's pixel height, truncated to int; a 53 px icon
            // gives (int) 63.6 = 63. Any exception leaves the padding at 0.
            mapPadding = (int) (1.2 * (BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_location_merchant)).getHeight());
        } catch (Exception ex) {
        }

        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * The phone and SMS buttons are hidden when the order has no bid phone. The Facebook button is
     * disabled unless both the signed-in user and the shipper have a Facebook id.
     */
    private void initView() {
        ImageView btnPhone = (ImageView) findViewById(R.id.btnPhone);
        ImageView btnSms = (ImageView) findViewById(R.id.btnSms);
        ImageView btnFaceSms = (ImageView) findViewById(R.id.btnFaceSms);
        btnPhone.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        btnFaceSms.setOnClickListener(this);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.refreshBtn).setOnClickListener(this);
        findViewById(R.id.layoutPhoneCall).setOnClickListener(this);

        if (((MerchantOrder) order).getBidPhone() != null && !((MerchantOrder) order).getBidPhone().isEmpty()) {
            ((TextView) findViewById(R.id.txtPhone)).setText(((MerchantOrder) order).getBidPhone());
        } else {
            btnPhone.setVisibility(View.GONE);
            btnSms.setVisibility(View.GONE);
        }

        if (AppConfig.user.getFacebookId() == null || AppConfig.user.getFacebookId().isEmpty()
                || shipper.getUserFacebook() == null || shipper.getUserFacebook().isEmpty()) {
            btnFaceSms.setEnabled(false);
            btnFaceSms.setImageResource(R.drawable.white_fb_btn_disable);
        }
    }

    /**
     * The user's coordinates are sent only when the GPS tracker can supply them. The shipper id
     * falls back in three steps: the shipper's shipperId if positive, else the order's shipperId,
     * else the shipper's userId. For example, 0, then 0, then userId 42 sends 42.
     */
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        if(order == null) {
            Utils.showErrorAlert(ShipperPositionActivity.this);
            return;
        }

        ShipperLocationRequest shipperRequest = new ShipperLocationRequest();
        shipperRequest.setSessionId(AppConfig.session_id);
        if (ProjectApplication.getGpsTracker().canGetLocation()) {
            shipperRequest.setUserLat(ProjectApplication.getGpsTracker().getLatitude());
            shipperRequest.setUserLong(ProjectApplication.getGpsTracker().getLongitude());
        }
        shipperRequest.setOrderId(((MerchantOrder)order).getOrderId());

        if(shipper.getShipperId() > 0){
            shipperRequest.setShipperId(shipper.getShipperId());
        } else {
            shipperRequest.setShipperId(((MerchantOrder)order).getShipperId());
        }

        if(shipperRequest.getShipperId() <= 0){
            shipperRequest.setShipperId(shipper.getUserId());
        }


        // The HUD is dismissed in both callbacks, so each request shows it exactly once.
        progressHUD.show();
        ServiceUtils.getShiperLocation(shipperRequest, new RequestCallback<ResponseGetShipperLocation>() {

            @Override
            public void onResponse(ResponseGetShipperLocation responseGetShipperLocation) {
                progressHUD.dismiss();
                // The new list replaces the old one before drawing. Markers are placed before the
                // route, and route exceptions are swallowed so the progress bar is still hidden.
                listLocations = responseGetShipperLocation.getLocations();
                Log.i(TAG, "list locations Size size : " + listLocations.size());
                addMarkers();
                try {
                    addRoutes();
                } catch (Exception ex) {
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                progressHUD.dismiss();
                progressBar.setVisibility(View.GONE);
                Utils.showInfDialogWithMessage(ShipperPositionActivity.this, getResources().getString(R.string.error_title),
                        getResources().getString(R.string.unable_to_locate_the_driver));
            }
        });
    }

    /**
     * The single route line currently on the map, replaced by each addRoutes call.
     */
    Polyline polyline = null;

    /**
     * Any earlier polyline is removed before the size check, so a response with fewer than two
     * points leaves no route. Routing runs asynchronously, and the line is drawn later in
     * onRoutingSuccess.
     */
    private void addRoutes() {
        if (googleMap == null) {
            return;
        }

        if(polyline != null) {
            polyline.remove();
            polyline = null;
        }

        int size = listLocations.size();

        if (size < 2) {
            return;
        }

        Routing.Builder builder = new Routing.Builder();

        builder.travelMode(AbstractRouting.TravelMode.WALKING).avoid().withListener(new RoutingListener() {
            @Override
            public void onRoutingFailure(RouteException e) {
                Log.e("Routing", e.getLocalizedMessage());
            }

            @Override
            public void onRoutingStart() {
            }

            @Override
            public void onRoutingSuccess(ArrayList<Route> routes, int i) {
                // Only the first returned route is drawn, in red, and stored so the next refresh
                // can remove it.
                if (routes != null && routes.size() > 0) {

                    Route route = routes.get(0);
                    PolylineOptions rectOptions = route.getPolyOptions();
                    rectOptions.color(Color.RED);
                    polyline = googleMap.addPolyline(rectOptions);
                }
            }

            @Override
            public void onRoutingCancelled() {

            }
        });
        // Waypoints follow the order the server returned the locations in.
        List<LatLng> waypoints = new ArrayList<LatLng>();
        for (int i = 0; i < size; i++) {
            Location sl = listLocations.get(i);
            waypoints.add(new LatLng(sl.getUserLat(), sl.getUserLong()));
        }

        List<LatLng> sWps = standardWaypoints(waypoints);
        builder.waypoints(sWps);
        Routing routing = builder.build();
        routing.execute();
    }

    /**
     * Thins the route points before routing. The first and last points are always kept. Between
     * them, a point is kept only if it is more than 300 m from the previous kept point. Fewer
     * than two input points give an empty list.
     */
    private List<LatLng> standardWaypoints(List<LatLng> waypoints) {
        List<LatLng> retVal = new ArrayList<LatLng>();
        if (waypoints.size() > 1) {
            LatLng from = waypoints.get(0);
            LatLng to = waypoints.get(waypoints.size() - 1);
            List<LatLng> removedList = new ArrayList<LatLng>();
            // Before thinning, the scan walks back from the second-to-last point and drops the
            // first point found within 300 m of the end. It stops there, so at most one such point
            // is removed. With A, B, C, D and C 250 m from D, C is removed and B is not checked.
            for (int i = waypoints.size() - 2; i >= 1; i--) {
                LatLng l = waypoints.get(i);
                if (distance(l.latitude, l.longitude, to.latitude, to.longitude) < 300) {
                    removedList.add(l);
                    break;
                }
            }
            // removeAll drops every entry equal to that point and changes the caller's list. from
            // and to were read beforehand, so they still open and close the result.
            waypoints.removeAll(removedList);
            removedList.clear();
            double lastLat = from.latitude;
            double lastLng = from.longitude;
            retVal.add(from);
            // Each middle point is measured against the last kept point, not the previous input.
            // For A, B 200 m from A, and C 500 m from A, B is skipped and C is kept.
            for (int i = 1; i < waypoints.size() - 1; i++) {
                LatLng l = waypoints.get(i);
                float dist = distance(lastLat, lastLng, l.latitude, l.longitude);
                if (dist > 300) {
                    lastLat = l.latitude;
                    lastLng = l.longitude;
                    Log.e("DIST", String.valueOf(dist));
                    retVal.add(l);
                }
            }
            retVal.add(to);
        }
        return retVal;
    }


    /**
     * Haversine great-circle distance on a sphere with radius 3958.75 miles, converted to metres
     * with the factor 1609. A latitude change of 0.01° gives about 0.691 miles, or about 1112 m.
     */
    private float distance(double lat_a, double lng_a, double lat_b, double lng_b) {
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat_b - lat_a);
        double lngDiff = Math.toRadians(lng_b - lng_a);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;

        int meterConversion = 1609;

        return new Float(distance * meterConversion).floatValue();
    }


    /**
     * Nothing is drawn until the map exists and at least one location was returned. An empty
     * response therefore leaves the previous shipper markers in place.
     */
    private void addMarkers() {
        if (googleMap == null) {
            return;
        }

        int size = listLocations.size();
        if (size < 1) {
            return;
        }

        // Entries beside the own-location marker are shipper markers already drawn, so they are
        // cleared before redrawing. The own-location marker is put back first so it survives the
        // refresh.
        if (allMarkers.size() > (currentLocationMarker != null ? 1 : 0)) {
            allMarkers.clear();
            googleMap.clear();

            if (currentLocationMarker != null) {
                allMarkers.add(currentLocationMarker);
                googleMap.addMarker(currentLocationMarker);
            }
        }

        // Bounds cover every shipper point plus the own marker, so the camera fit shows them all.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < size; i++) {
            LatLng point = new LatLng(listLocations.get(i).getUserLat(), listLocations.get(i).getUserLong());
            builder.include(point);
            // The first returned location gets icon_location, and every later one gets
            // icon_last_location.
            if (i == 0) {
                addMarkers(R.drawable.icon_location, point);
            } else {
                addMarkers(R.drawable.icon_last_location, point);
            }
        }

        if (currentLocationMarker != null) {
            builder.include(currentLocationMarker.getPosition());
        }

        // The padding keeps marker icons near the edges from being cut off by the bounds fit.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);

        googleMap.moveCamera(cu);

        // Zoom is capped at 16, the same level as the initial view, so a single point or tightly
        // grouped points do not zoom in further.
        if (googleMap.getCameraPosition().zoom > 16) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The phone icon and the phone layout both dial the bid phone. The SMS button opens a message
     * with an empty body, and refresh repeats the whole request-and-draw cycle.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btnPhone:
            case R.id.layoutPhoneCall:
                Utils.call(this, ((MerchantOrder) order).getBidPhone());
                break;
            case R.id.btnSms:
                Utils.sendSms(this, ((MerchantOrder) order).getBidPhone(), "");
                break;
            case R.id.btnFaceSms:
                btnFaceSms();
                break;
            case R.id.refreshBtn:
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Passes both the shipper's id and its Facebook id to the messenger helper.
     */
    public void btnFaceSms() {
        Utils.callToFBMessenger(shipper.getShipperId(), shipper.getFbid(), ShipperPositionActivity.this);
    }

    /**
     * Recording the options in allMarkers is what lets the location-change redraw restore this
     * marker after clear(). Nothing is recorded while the map is null.
     */
    private void addMarkers(int icon, LatLng point) {
        if (googleMap != null) {
            MarkerOptions opt = new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromResource(icon));
            allMarkers.add(opt);
            googleMap.addMarker(opt);
        }
    }
}
