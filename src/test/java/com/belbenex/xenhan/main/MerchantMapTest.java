package com.belbenex.xenhan.main;

import android.content.Intent;
import android.os.Looper;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's home: the shippers near the map's centre, as they send their positions. */
@RunWith(RobolectricTestRunner.class)
public class MerchantMapTest extends MainTestCase {

    private GoogleMap map;

    /** Waits, letting the map's data refresh as time passes, until the map shows this many shippers. */
    private void waitForMarkers(final int count) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return map.getMarkers().size() == count;
        });
    }

    @Test
    public void shipperSentPositionShowsOnMerchantMapFollowingTheCamera() {
        User shipper = signIn("Map Shipper", "0904000201", 2);
        moveTo(21.0300, 105.8500);
        signIn("Map Merchant", "0904000202", 1);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        waitFor(() -> map != null);

        waitForMarkers(1);
        Marker marker = map.getMarkers().get(0);
        assertEquals(21.0300, marker.getPosition().latitude, 1e-6);
        assertEquals(105.8500, marker.getPosition().longitude, 1e-6);

        map.clickMarker(marker);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserProfileDialog);
        assertEquals("Map Shipper", UserObserver.getInstance().getUserById(shipper.getUserId()).getUserName());
        ShadowDialog.getLatestDialog().dismiss();

        // The camera to Ho Chi Minh City: the shipper in Hanoi is out of reach; back again, he shows.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.7725, 106.6980)));
        waitForMarkers(0);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.0285, 105.8542)));
        waitForMarkers(1);
        assertTrue(map.getMarkers().get(0).getPosition().latitude > 21);
    }
}
