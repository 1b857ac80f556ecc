package com.belbenex.xenhan.main;

import android.content.Intent;
import android.os.Looper;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's home: the shippers near the map's centre, as they send their positions. */
@RunWith(RobolectricTestRunner.class)
public class MerchantMapTest extends MainTestCase {

    private GoogleMap map;

    /** The marker at the point, or null: waits, letting the map's data refresh as time passes, for it to be there or not. */
    private Marker waitForMarkerAt(final double lat, final double lng, final boolean there) {
        final Marker[] found = new Marker[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            found[0] = null;
            for (Marker marker : map.getMarkers()) {
                if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) {
                    found[0] = marker;
                }
            }
            return (found[0] != null) == there;
        });
        return found[0];
    }

    @Test
    public void shipperSentPositionShowsOnMerchantMapFollowingTheCamera() {
        User shipper = signIn("Map Shipper", "0904000201", 2);
        moveTo(21.0311, 105.8511);
        signIn("Map Merchant", "0904000202", 1);
        takeMap(start(MainActivity.class, new Intent(app, MainActivity.class)));

        map.clickMarker(waitForMarkerAt(21.0311, 105.8511, true));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserProfileDialog);
        assertEquals("Map Shipper", UserObserver.getInstance().getUserById(shipper.getUserId()).getUserName());
        ShadowDialog.getLatestDialog().dismiss();

        // The camera to Ho Chi Minh City: the shipper in Hanoi is out of reach; back again, he shows.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.7725, 106.6980)));
        waitForMarkerAt(21.0311, 105.8511, false);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.0285, 105.8542)));
        waitForMarkerAt(21.0311, 105.8511, true);
    }

    /** The shipper sends his position with the app's call. */
    private void sendPosition(Object[] shipper, double lat, double lng) {
        use(shipper);
        sendPosition(lat, lng);
    }

    /** Keeps the map of the merchant's home once it is ready. */
    private void takeMap(MainActivity main) {
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        waitFor(() -> map != null);
    }

    /** The merchant's home with the shipper's marker on its map. */
    private ActivityController<MainActivity> homeWithShipperAt(Object[] merchant, double lat, double lng) {
        use(merchant);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        waitFor(() -> true);
        takeMap(home.get());
        waitForMarkerAt(lat, lng, true);
        return home;
    }

    /** Once the merchant has left the map, it follows the shippers no more. */
    @Test
    public void leftMapFollowsNoShipper() {
        Object[] shipper = account("Leaving Map Shipper", "0904217011", 2);
        sendPosition(shipper, 21.0322, 105.8533);
        Object[] merchant = account("Leaving Map Merchant", "0904217012", 1);
        homeWithShipperAt(merchant, 21.0322, 105.8533).pause().stop().destroy();

        sendPosition(shipper, 21.0344, 105.8555);
        use(merchant);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> true);
        }
        for (Marker marker : map.getMarkers()) {
            assertFalse(marker.getPosition().latitude == 21.0344 && marker.getPosition().longitude == 105.8555);
        }
    }

    /** The merchant taps a shipper and leaves the map before the profile arrives: no dialog, no crash. */
    @Test
    public void profileArrivingAfterLeavingTheMapShowsNothing() {
        Object[] shipper = account("Tapped Shipper", "0904217013", 2);
        sendPosition(shipper, 21.0233, 105.8411);
        Object[] merchant = account("Tapping Merchant", "0904217014", 1);
        ActivityController<MainActivity> home = homeWithShipperAt(merchant, 21.0233, 105.8411);
        map.clickMarker(waitForMarkerAt(21.0233, 105.8411, true));
        ProgressHUD wait = (ProgressHUD) ShadowDialog.getLatestDialog();
        home.pause().stop().destroy();
        waitFor(() -> !wait.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserProfileDialog);
    }
}
