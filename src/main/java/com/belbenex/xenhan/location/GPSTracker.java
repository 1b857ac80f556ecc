/*
 * Tracks the device's best known location by registering itself with LocationManager for both GPS
 * and network updates and keeping whichever fix wins isBetterLocation in the single location
 * field. getLocationData first drops any registrations this listener holds. It then registers with
 * each enabled provider, starting with the one getBestProviderName picks, and seeds location from
 * each provider's last known fix. It returns the stored fix at once, so the result may still be
 * null. Later fixes arrive through onLocationChanged. When a fix improves on the stored one, it is
 * stored, pushed to the server through ProjectApplication and forwarded to the registered
 * listener.
 */
package com.belbenex.xenhan.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.listener.LocationChangedListener;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Used only in the constructor to obtain the LocationManager.
     */
    private final Context mContext;
    /**
     * Becomes true once getLocationData finds GPS or network enabled; nothing here ever sets it
     * back to false.
     */
    boolean canGetLocation = false;
    /**
     * Best fix so far, shared by the provider seeding and onLocationChanged; null until some fix
     * passes isBetterLocation.
     */
    private Location location = null;
    /**
     * Cached coordinates stay 0.0 until a fix exists, and setLocationChangedListener treats 0.0 as
     * having no location.
     */
    double latitude;
    double longitude;
    protected LocationManager locationManager;
    private LocationChangedListener locationChangedListener;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
    }

    /**
     * Returns the enabled provider that best meets low power and fine accuracy, or null when none
     * is enabled; it only decides which provider registers first.
     */
    String getBestProviderName() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        return locationManager.getBestProvider(criteria, true);
    }

    Location getOldLocation() {
        return location;
    }

    void setOldLocation(Location loc) {
        location = loc;
    }

    /**
     * A fix more than a minute newer always wins and one more than a minute older always loses.
     * Inside that window the new fix wins if it is more accurate, or newer and not less accurate,
     * or newer from the same provider and at most 200 m less accurate. Example: old fix at 20 m,
     * new fix 30 s later at 150 m from the same provider gives a delta of 130, which is 200 or
     * less, so it is accepted; from a different provider it is rejected.
     */
    private static boolean isBetterLocation(Location currentBestLocation, Location newLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Location.getTime is in milliseconds, so 1000 * 60 is the one-minute window.
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 1000 * 60;//  1 minute
        boolean isSignificantlyOlder = timeDelta < -1000 * 60;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The int cast truncates toward zero, so an accuracy difference under one metre (for
        // example 10.4 against 10.0) counts as equal, neither more nor less accurate.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) return true;
        else if (isNewer && !isLessAccurate) return true;
        else
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Null-safe comparison in which two null provider names count as the same provider.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Registers for fresh updates and returns whatever fix is stored right now, without waiting
     * for one. Repeated calls re-register rather than add registrations, because removeUpdates
     * clears this listener first.
     */
    @SuppressLint("MissingPermission")
    public Location getLocationData() {
        try {
            // Without either location permission it returns the stored fix and registers nothing;
            // an exception thrown by the check is swallowed and the method carries on.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return location;
            }
        } catch (Exception ex) {

        }
        try {

            // Clears every update request held by this listener before the requests below
            // re-create them.
            locationManager.removeUpdates(this);

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled, canGetLocation keeps its previous value and no updates
            // are requested.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
                Log.i("GPSTracker", "no network provider is enabled");
            } else {
                this.canGetLocation = true;

                String providerName = getBestProviderName();

                // Both providers are requested either way; the order only decides which last known
                // fix is compared first, and that can change which fix is kept.
                if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(providerName)){
                    requestLocationUpdateByGPS();
                    requestLocationUpdateByNetwork();
                }else{
                    requestLocationUpdateByNetwork();
                    requestLocationUpdateByGPS();
                }
            }
        } catch (Exception ex) {

        }
        // Updates requested above arrive later through onLocationChanged, so this may still be
        // null or an older fix.
        return location;
    }

    /**
     * Does nothing while GPS is disabled or both permissions are missing. Otherwise it registers
     * for GPS updates and adopts the GPS last known fix if it beats the stored one.
     */
    private void requestLocationUpdateByGPS() {

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (Exception ex) {

            }
            // Updates at most every 5000 ms and only after at least 10 m of movement.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    5000,
                    10, this);
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                if (isBetterLocation(getOldLocation(), loc)) {
                    setOldLocation(loc);
                }
            }
        }
    }

    /**
     * Same steps as requestLocationUpdateByGPS, applied to the network provider.
     */
    private void requestLocationUpdateByNetwork() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (Exception ex) {

            }
            // Same limits as the GPS request: 5000 ms and 10 m.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    5000,
                    10, this);
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                if (isBetterLocation(getOldLocation(), loc)) {
                    setOldLocation(loc);
                }
            }
        }
    }

    /**
     * Refreshes the cached latitude from the stored fix when there is one; with no fix it returns
     * the cached value, which starts at 0.0.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    public Location getLastLocation() {
        return location;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * LocationManager calls this for updates from either provider; a fix that loses
     * isBetterLocation is dropped with no side effects.
     */
    @Override
    public void onLocationChanged(Location loc) {
        if (isBetterLocation(getOldLocation(), loc)) {
            setOldLocation(loc);
            // The server update runs only for accepted fixes, before the listener is told.
            ProjectApplication.getInstance().updateLocationToServer(false);
            if (locationChangedListener != null) {
                // Passes the stored field, which now holds loc.
                locationChangedListener.onLocationChanged(location);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Stores the listener and immediately delivers the current fix when both coordinates are
     * non-zero, so a listener set after a fix still gets it. A fix lying exactly on latitude 0 or
     * longitude 0 is not delivered here.
     */
    public void setLocationChangedListener(LocationChangedListener locationChanged) {
        this.locationChangedListener = locationChanged;

        if (this.getLatitude() != 0.0 && this.getLongitude() != 0.0) {
            locationChangedListener.onLocationChanged(location);
        }
    }
}
