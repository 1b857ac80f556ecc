/*
 * Checks that a signed-in shipper's moves are sent on: after moving, the server's
 * shipper_locations JSON must hold his user id with the new latitude and longitude.
 */
package com.belbenex.xenhan.shipper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

/** The shipper's position reaches the server as he moves, where merchants' maps read it. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends ShipperTestCase {

    @Test
    public void myPositionReachesTheServerAsIMove() {
        shipperSignsIn();
        home(0);
        // The new position is 0.01 degrees from the starting spot's latitude, so a stale position
        // cannot pass the check.
        final double lat = spotLat + 0.01;
        moveTo(lat, 100.02);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll reads the whole locations object and picks the shipper's entry by user
                // id; both coordinates are compared exactly against the values passed to moveTo.
                try (InputStreamReader in = new InputStreamReader(new URL(server.getUrl() + "firebase/shipper_locations").openStream(), "UTF-8")) {
                    JsonObject mine = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject(String.valueOf(shipper.getUserId()));
                    return mine != null && mine.get("lat").getAsDouble() == lat && mine.get("lng").getAsDouble() == 100.02;
                }
            }
        });
    }
}
