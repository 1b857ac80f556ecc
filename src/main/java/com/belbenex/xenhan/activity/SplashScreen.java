package com.belbenex.xenhan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import co.mobiwise.fastgcm.GCMListener;
import co.mobiwise.fastgcm.GCMManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.app.LocaleHelper;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.listener.LocationChangedListener;
import com.belbenex.xenhan.location.LocationUtils;
import com.belbenex.xenhan.model.DeviceInfo;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.CheckConditionConnect;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity implements GCMListener {
    private final String TAG = this.getClass().getSimpleName();

    private CheckConditionConnect checkConditionConnect;
    private AppPreferences appPreferences;

    private boolean onPause = false;

    private boolean locationChanged = true;

    //==========View progress========================
    ProgressHUD mProgressHUD;
    TextView copyrightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig.showedSplash is static, so a second launch of this screen in the same process
        // finishes at once. It is set before the layout loads.
        if (AppConfig.showedSplash) {
            finish();
            return;
        }
        AppConfig.showedSplash = true;
        setContentView(R.layout.activity_splash);

        copyrightText = (TextView) findViewById(R.id.copyrightText);
        // versionName stays empty when the package lookup fails or the name is null or empty; a
        // name of 1.2 becomes " v1.2".
        String versionName = "";
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String tmpVersionName = info.versionName;
            if (tmpVersionName != null && !tmpVersionName.isEmpty()) {
                versionName = " v" + tmpVersionName;
            }
        } catch (PackageManager.NameNotFoundException e2) {
            versionName = "";
        }
        //-------------
        String linkPrefix = "";
        // The first match wins, so a URL holding both "sandbox" and "dev" gets "-sandbox"; a URL
        // with none of the three adds no suffix.
        if (AppConfig.getPrefixURL().contains("sandbox")) {
            linkPrefix = "-sandbox";
        } else if (AppConfig.getPrefixURL().contains("uat")) {
            linkPrefix = "-uat";
        } else if (AppConfig.getPrefixURL().contains("dev")) {
            linkPrefix = "-dev";
        }

        copyrightText.setText((getString(R.string.app_copyright) + versionName + linkPrefix).trim());
        appPreferences = new AppPreferences(this);
        String appLanguage = appPreferences.getString("com.belbenex.xenhan.key.language.app", "");
        // With no saved language, the device language picks vi or en; the read just below, with
        // "vn" as its default, is applied last and sets the final locale.
        if (appLanguage.isEmpty()) {
            String deviceLanguage = Locale.getDefault().getLanguage();
            if (deviceLanguage.equalsIgnoreCase("vi")) {
                LocaleHelper.setLocale(this, deviceLanguage);
            } else {
                LocaleHelper.setLocale(this, "en");
            }
        }
        String language = appPreferences.getString("com.belbenex.xenhan.key.language.app", "vn");
        LocaleHelper.setLocale(this, language);
        ((TextView) findViewById(R.id.merchantSplashText)).setText(getString(R.string.cargo_transport));

        checkConditionConnect = new CheckConditionConnect(this);
        mProgressHUD = new ProgressHUD(this, null);

        // Starts the startup chain; each later step is reached only from the callback or branch of
        // the one before it.
        checkCondition();

        //----------
        ProjectApplication.getInstance().trackScreenView(TAG);

        AppsFlyerLib.getInstance().sendDeepLinkData(this);
    }

    /**
     * When isConnectAll is false nothing else happens here; the chain resumes through onResume
     * after the activity has been paused.
     */
    private void checkCondition() {
        boolean check = checkConditionConnect.isConnectAll();
        if (check) {
            checkPermission();
        }
    }


    //===================check permission for lolipop api >22===========

    private PermissionUtil.PermissionRequestObject mGpsPermissionRequest;

    /**
     * Request code 253 comes back through onRequestPermissionsResult. The result arrives before
     * onResume, so clearing onPause stops onResume from running the chain again at once.
     */
    private void checkPermission() {
        // Below Android M location permissions are granted at install time, so the runtime request
        // is skipped.
        if (Utils.checkVersionM()) {
            mGpsPermissionRequest = PermissionUtil.with(this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION);
            mGpsPermissionRequest.onAllGranted(new Func() {
                @Override
                protected void call() {
                    onPause = false;
                    checkGooglePlayServiceVersion();
                }
            }).onAnyDenied(new Func() {
                @Override
                protected void call() {
                    Utils.showErrorAlert(SplashScreen.this);
                    onPause = false;
                }
            }).ask(253);
        } else {
            //>> nếu device < version M.
            checkGooglePlayServiceVersion();
        }
    }

    /**
     * Only SUCCESS continues the chain. Both failure dialogs cannot be cancelled and only open the
     * store, so the chain restarts through onResume once the user comes back.
     */
    private void checkGooglePlayServiceVersion() {
        int isGooglePlayVersionOK = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isGooglePlayVersionOK != ConnectionResult.SUCCESS) {
            if (isGooglePlayVersionOK == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.warning_alert_title)).setMessage(getString(R.string.alert_update_gms)).setCancelable(false).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGooglePlayService();
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {
                new AlertDialog.Builder(this).setTitle(getString(R.string.warning_alert_title)).setMessage(getString(R.string.alert_install_gms)).setCancelable(false).setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGooglePlayService();
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        } else {
            gotoInfoDevice();
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no app can handle
     * it.
     */
    private void showGooglePlayService() {
        final String appName = "com.google.android.gms";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * With a known location it goes straight to the device id step. Otherwise it waits for the
     * tracker's first fix, and locationChanged lets only one update start checkDeviceId.
     */
    public void gotoInfoDevice() {
        Location location = ProjectApplication.getGpsTracker().getLocationData();
        if (location != null) {
            checkDeviceId();
            locationChanged = false;
        } else {
            ProjectApplication.getGpsTracker().setLocationChangedListener(new LocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (locationChanged) {
                        checkDeviceId();
                        locationChanged = false;
                    }
                }
            });
        }
    }


    /**
     * Registers this activity with GCMManager; the token comes back through onDeviceRegisted,
     * which passes it to sendDeviceInfo.
     */
    private void getToken() {
        GCMManager.getInstance(this).registerListener(this);
    }

    /**
     * A present, unexpired Facebook token goes to the graph request; otherwise the login screen
     * opens and this screen finishes.
     */
    private void checkAccountToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            Utils.facebookGraphRequest(this, accessToken);
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            SplashScreen.this.finish();
        }
    }

    /**
     * -1 marks a device that has never been registered. Any stored non-negative id is reused, so
     * registration runs only once per install.
     */
    private void checkDeviceId() {
        long deviceId = appPreferences.getLong(AppConfig.KEY_DEVICE_ID(), -1);
        if (deviceId < 0) {
            getToken();
        } else {
            AppConfig.device_id = deviceId;
            checkAccountToken();

            LocationUtils.getSupportLocations();
        }
    }

    public void sendDeviceInfo(String tokenResponse) {
        // The progress HUD is shown before the token check, so both branches below must dismiss
        // it.
        mProgressHUD.show();
        if (tokenResponse != null && !tokenResponse.isEmpty()) {
            AppConfig.gcm_token = tokenResponse;
            DeviceInfo device = Utils.getDeviceInfo(this);
            ServiceUtils.registerDevice(device, new RequestCallback<Long>() {
                @Override
                public void onResponse(Long response) {
                    mProgressHUD.dismiss();
                    AppConfig.device_id = response;
                    // Storing the id under KEY_DEVICE_ID lets the next launch skip GCM and server
                    // registration in checkDeviceId.
                    appPreferences.putLong(AppConfig.KEY_DEVICE_ID(), response);

                    checkAccountToken();
                    LocationUtils.getSupportLocations();
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    mProgressHUD.dismiss();
                    // On failure the chain stops at this alert; nothing here retries the
                    // registration.
                    Utils.showAlertDialogWithMessage(SplashScreen.this, getString(R.string.error_title), errorMessage);
                }
            });
        } else {
            mProgressHUD.dismiss();
            Utils.showErrorAlert(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen left the foreground, so the next onResume runs the startup chain
        // again.
        onPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (onPause) {
            if (checkConditionConnect.isOpenedDialog()) {
                // Clears the connection checker's opened-dialog flag before the check runs again.
                checkConditionConnect.setOpenedDialog(false);
            }
            checkCondition();
            onPause = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionUtil, which calls the onAllGranted or onAnyDenied
        // callback set in checkPermission. The field is null below Android M or before any
        // request.
        if (mGpsPermissionRequest != null) {
            mGpsPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //===================>end check permission.<================

    @Override
    public void onMessage(String from, Bundle data) {

    }

    @Override
    public void onPlayServiceError() {

    }

    @Override
    public void onDeviceRegisted(String token) {
        sendDeviceInfo(token);
    }
}
