/*
 * Holds process-wide state behind the static instance set in onCreate: preferences, a lazily made
 * GPS tracker, and two database sessions tied to the signed-in user. openDB must run after
 * AppConfig.user is set and before any session getter is used. Both closeDB and openDB clear the
 * DAO observers. updateLocationToServer reads the tracker's last fix and sends it through
 * ServiceUtils according to the user's role, rate-limited by lastLocationUpdate.
 */
package com.belbenex.xenhan.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.gcm.NotificationDisplay;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.dao.DaoMaster;
import com.belbenex.xenhan.model.dao.DaoSession;
import com.belbenex.xenhan.model.dao.UserDaoMaster;
import com.belbenex.xenhan.model.dao.UserDaoSession;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.daomodels.NotificationObserver;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderObserver;
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: shared GPS tracker, preferences and the signed-in user's local databases.
 * There is no analytics service, so screens and exceptions are only logged.
 */
public class ProjectApplication extends Application {

    private static final String TAG = ProjectApplication.class.getSimpleName();
    /**
     * Positions that arrive sooner than this after the last one sent are not sent, unless forced.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 60 * 1000;

    /**
     * Set in onCreate, which runs before any activity or service of the app is created;
     * getInstance returns it.
     */
    private static ProjectApplication sInstance;

    private GPSTracker gpsTracker;
    private AppPreferences appPreferences;
    private SQLiteDatabase db;
    private SQLiteDatabase userDb;
    private DaoSession daoSession;
    private UserDaoSession userDaoSession;
    /**
     * Time in milliseconds of the last position sent. The starting value of 0 lets the first call
     * pass the interval check.
     */
    private long lastLocationUpdate = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        appPreferences = new AppPreferences(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
    }

    public static ProjectApplication getInstance() {
        return sInstance;
    }

    public static GPSTracker getGpsTracker() {
        // Created on first use and reused afterwards. It needs sInstance, so it works only after
        // onCreate.
        if (sInstance.gpsTracker == null) {
            sInstance.gpsTracker = new GPSTracker(sInstance);
        }
        return sInstance.gpsTracker;
    }

    public AppPreferences getAppPreferences() {
        return appPreferences;
    }

    /**
     * Opens the databases of the user in AppConfig.user (each user has their own files) and
     * drops the observers, so the next getInstance binds them to the new sessions.
     */
    public void openDB() {
        // Closing first releases the previous user's databases and observers before the new files
        // are opened.
        closeDB();
        // User id 42 gives the files 42-xenhan-db and 42-xenhan-users-db; with no user they are
        // xenhan-db and xenhan-users-db.
        String prefix = AppConfig.user != null ? AppConfig.user.getUserId() + "-" : "";
        db = new DaoMaster.DevOpenHelper(this, prefix + "xenhan-db", null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
        userDb = new UserDaoMaster.UserDevOpenHelper(this, prefix + "xenhan-users-db", null).getWritableDatabase();
        userDaoSession = new UserDaoMaster(userDb).newSession();
    }

    public void closeDB() {
        // Observers are cleared even when no database was open.
        clearObservers();
        if (db != null) {
            db.close();
            db = null;
        }
        if (userDb != null) {
            userDb.close();
            userDb = null;
        }
        // From here the session getters return null until openDB runs again.
        daoSession = null;
        userDaoSession = null;
    }

    private void clearObservers() {
        MerchantOrderObserver.clear();
        ShipperGetOrderObserver.clear();
        ShipperNewOrderObserver.clear();
        NotificationObserver.clear();
        UserObserver.clear();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public UserDaoSession getUserDaoSession() {
        return userDaoSession;
    }

    public void trackScreenView(String screenName) {
        // Screen names only go to logcat, at info level.
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public void removeNotification(DataNoti dataNoti) {
        // Cancels the displayed notification by the id carried in dataNoti.
        NotificationDisplay.removeNotification(this, dataNoti.getNotificationId());
    }

    /**
     * No source of a required app version exists here, so there is none: no forced update.
     */
    public String getRequiredVersion() {
        return null;
    }

    /**
     * Sends the tracker's position for the signed-in user: a shipper's through
     * updateShipperLocation, a merchant's through pingMerchant. Unless forced, at most once per
     * LOCATION_UPDATE_INTERVAL.
     */
    public void updateLocationToServer(boolean force) {
        Location location = getGpsTracker().getLastLocation();
        long now = System.currentTimeMillis();
        // No session, no user or no fix returns early without touching the timestamp. With a fix
        // sent at t = 0 s, an unforced call at t = 30 s returns early (30000 < 60000), and one at
        // t = 65 s sends.
        if (AppConfig.session_id == null || AppConfig.user == null || location == null
                || (!force && now - lastLocationUpdate < LOCATION_UPDATE_INTERVAL)) {
            return;
        }
        // The time is recorded before the request goes out. A failed send, or a user who is
        // neither shipper nor merchant, therefore still holds off the next unforced update for the
        // whole interval.
        lastLocationUpdate = now;

        UpdateLocationRequest request = new UpdateLocationRequest();
        request.setSessionId(AppConfig.session_id);
        request.setUserLat(location.getLatitude());
        request.setUserLong(location.getLongitude());
        RequestCallback<ResponseServer> callback = new RequestCallback<ResponseServer>() {
            // Success needs no action; only failures are logged.
            @Override
            public void onResponse(ResponseServer serverResponse) {
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                Log.w(TAG, "location update failed: " + errorCode + " " + errorMessage);
            }
        };
        if (AppConfig.isShipper()) {
            ServiceUtils.updateShipperLocation(request, callback);
        } else if (AppConfig.isMerchant()) {
            ServiceUtils.pingMerchant(request, callback);
        }
    }
}
