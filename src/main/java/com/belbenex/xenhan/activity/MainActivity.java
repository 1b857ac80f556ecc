/*
 * Runs the main screen after login, with a toolbar, a navigation drawer and one content fragment
 * at a time. onCreate first handles any pending notification data held in AppConfig. It then shows
 * a start screen chosen from the logged-in user's role, or sends the user to login when there is
 * no user. displayView maps drawer positions to actions: some open other activities, some swap the
 * content fragment, and one logs out. An app-update check runs at creation and again on each
 * resume that follows a pause, guarded by two flags so that only one prompt is in progress at a
 * time.
 */
package com.belbenex.xenhan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.login.LoginManager;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.map.ShipperMapFragment2;
import com.belbenex.xenhan.activity.register.EditProfileActivity;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.fragment.FragmentDrawer;
import com.belbenex.xenhan.fragment.MerchantOrdersFragment;
import com.belbenex.xenhan.fragment.ShipperNewOrdersFragment;
import com.belbenex.xenhan.gcm.NotificationHandleActivity;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.request.LogoutRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;
import com.robohorse.gpversionchecker.GPVersionChecker;
import com.robohorse.gpversionchecker.base.VersionInfoListener;
import com.robohorse.gpversionchecker.domain.Version;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, FragmentDrawer.FragmentDrawerListener {

    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy, so it is null
     * whenever no MainActivity has been created or the last one has been destroyed.
     */
    public static MainActivity shareMainActivity;

    /**
     * Drawer labels loaded in onCreate; being static, the array is shared by every instance and
     * reloaded by each onCreate.
     */
    private static String[] titles = null;

    private RelativeLayout helpLayout;

    AppPreferences kSharePreferences;

    ProgressHUD progressHUD;
    /**
     * Set in onPause and cleared in onResume, so the restore and update-check work in onResume
     * only runs on a resume that follows a pause, not on the first resume after onCreate, which
     * has already done that work.
     */
    private boolean onPause = false;
    /**
     * Last fragment committed by displayView; didChangeLanguage and helpAction branch on its type,
     * and onResume re-shows a start screen while it is null.
     */
    Fragment currentFragment = null;
    /**
     * When it holds 1 at a resume after a pause, the new-orders screen is shown and the value is
     * reset to -1.
     */
    private int openFromNoti = -1;
    /**
     * Cleared only by the first button of the optional-update dialog; once false,
     * checkUpdateVersion skips both the forced and the store checks for this instance.
     */
    boolean shouldCheckUpdatedVersion = true;
    /**
     * Re-entry guard for checkUpdateVersion. The update prompts' buttons clear it, and so does a
     * store check that finds no newer version; while it is set, further checks return at once.
     */
    boolean isCheckingUpdateVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigned before any other setup, so code reading shareMainActivity during the rest of
        // onCreate already sees this instance.
        shareMainActivity = this;
        progressHUD = new ProgressHUD(this, "");
        kSharePreferences = new AppPreferences(this);

        titles = getResources().getStringArray(R.array.nav_drawer_labels_for_ship);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        helpLayout = (RelativeLayout) mToolbar.findViewById(R.id.helpLayout);
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // Pending notification data is handled once and then cleared, so a later onCreate does not
        // handle the same notification again.
        if(AppConfig.needToShowNotificationForData != null){
            NotificationHandleActivity.handleForNotification(AppConfig.needToShowNotificationForData,this);
            AppConfig.needToShowNotificationForData = null;
        }
        // The role picks the first screen: a shipper gets position 1 (new orders), and any other
        // role gets position 2 (map). With no user, gotoLoginActivity finishes this activity.
        if(AppConfig.user != null){
            if(AppConfig.user.getUserType() == FieldsConstant.ROLE_SHIPPER){
                displayView(1);
            }else{
                displayView(2);
            }
        }else{
            gotoLoginActivity();
        }

        checkUpdateVersion();

    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Only the two shipper fragments support a language refresh; for them the toolbar title is
     * re-read from resources so it appears in the new language. Any other fragment keeps its
     * current title.
     */
    @Override
    public void didChangeLanguage() {
        if (currentFragment != null) {
            if (currentFragment instanceof ShipperMapFragment2) {
                ((ShipperMapFragment2) currentFragment).refreshWhenLanguageDidChange();
                String title = getString(R.string.map_title);
                getSupportActionBar().setTitle(title);
            } else if (currentFragment instanceof ShipperNewOrdersFragment) {
                ((ShipperNewOrdersFragment) currentFragment).refreshWhenLanguageDidChange();
                String Title = getString(R.string.receive_new_order_title);
                getSupportActionBar().setTitle(Title);
            }
        }
    }

    /**
     * Fetches the profile and hands it to EditProfileActivity through its static profileUser field
     * before starting it. The HUD is hidden on both paths, and an error alert is shown when the
     * call fails or returns no user.
     */
    private void showEditProfile(){
        progressHUD.show();
        ServiceUtils.getUserProfile(new RequestCallback<ResponseGetUserProfile>() {
            @Override
            public void onResponse(ResponseGetUserProfile response) {
                progressHUD.hide();
                if(response.getUser() != null){
                    EditProfileActivity.profileUser = response.getUser();
                    Intent editProfile = new Intent(MainActivity.this, EditProfileActivity.class);
                    startActivity(editProfile);
                }else{
                    Utils.showErrorAlert(MainActivity.this);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                progressHUD.hide();
                Utils.showErrorAlert(MainActivity.this);
            }
        });
    }
    /**
     * Positions -1 (edit profile), 0 (notifications) and 3 (support) open other screens without
     * touching the fragment. Positions 1 and 2 replace the content fragment, and 4 logs out.
     */
    public void displayView(int position) {

        if(position == -1){
            showEditProfile();
        }else if (position == 3) {
            Intent i = new Intent(this, SupportActivity.class);
            startActivity(i);
        } else if (position == 0) {
            //NotificationsAction
            Intent i = new Intent(MainActivity.this, NotificationsActivity.class);
            startActivity(i);
        } else {
            Fragment fragment = null;
            String title = getString(R.string.app_name);

            // Choosing a screen also rewrites the shared user's role: 1 marks it shipper and 2
            // marks it merchant. onCreate and onResume later use that role to pick the start
            // screen.
            switch (position) {
                case 1:
                    if(AppConfig.user != null){
                        AppConfig.user.setUserType(FieldsConstant.ROLE_SHIPPER);
                        fragment = new ShipperNewOrdersFragment();
                    }else{
                        gotoLoginActivity();
                        return;
                    }

                    break;
                case 2:
                    if(AppConfig.user != null){
                        AppConfig.user.setUserType(FieldsConstant.ROLE_MERCHANT);
                        fragment = new ShipperMapFragment2();
                    }else{
                        gotoLoginActivity();
                        return;
                    }
                    break;
                // Logout leaves fragment null, so no transaction is made and the title and
                // currentFragment stay as they were.
                case 4:
                    logout();
                    break;

                default:
                    break;
            }

            // The help button is visible only with the new-orders screen. For example, position 2
            // hides it and uses the map title.
            if (position >= 0 && position < 4) {

                if (position == 2) {
                    helpLayout.setVisibility(View.GONE);
                    title = getString(R.string.map_title);
                } else if (position == 1) {
                    title = getString(R.string.receive_new_order_title);
                    helpLayout.setVisibility(View.VISIBLE);
                } else {
                    helpLayout.setVisibility(View.GONE);
                    title = titles[position % titles.length];
                }

            }

            // The new fragment replaces whatever is in the container. The title and
            // currentFragment change only when a fragment was created, that is, for positions 1
            // and 2.
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();

                // set the toolbar title
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }

                currentFragment = fragment;
            }

        }
    }

    /**
     * Sends the session id, plus coordinates when the GPS tracker can give a location. Both the
     * success and the failure callbacks dismiss the HUD and go to login, so local logout happens
     * whatever the server answers.
     */
    private void logout() {

        final ProgressHUD mProgressHUD = ProgressHUD.show(this, null);
        final LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setSessionId(AppConfig.session_id);
        if (ProjectApplication.getGpsTracker().canGetLocation()) {
            logoutRequest.setUserLat(ProjectApplication.getGpsTracker().getLatitude());
            logoutRequest.setUserLong(ProjectApplication.getGpsTracker().getLongitude());
        }

        ServiceUtils.logOut(logoutRequest, new RequestCallback<ResponseServer>() {
            @Override
            public void onResponse(ResponseServer response) {
                mProgressHUD.dismiss();
                gotoLoginActivity();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUD.dismiss();
                gotoLoginActivity();
            }
        });
    }



    /**
     * Clears the app's stored login through Utils.logout and the Facebook login session, then
     * starts LoginActivity and finishes this activity.
     */
    private void gotoLoginActivity() {
        Utils.logout(this);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Asks before leaving. Confirming moves the whole task to the background instead of finishing
     * the activity, and the second button has no listener.
     */
    @Override
    public void onBackPressed() {
        Utils.showAlertDialogWithTwoButtons(this, getString(R.string.exit), getString(R.string.exit_app_question), getString(R.string.exit), getString(R.string.cancel),
                new OneButtonAlertClickedListener() {
                    @Override
                    public void onButtonClicked(Activity activity) {
                        moveTaskToBack(true);
                    }
                }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // If the user was cleared while away, login is started, every activity in the task is
        // finished and nothing else runs.
        if(AppConfig.user == null){
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
            return;
        }

        // After a pause the screen is rebuilt when no fragment is shown, a pending request to show
        // new orders is honoured, and the update check is run again.
        if (onPause) {
            if (currentFragment == null) {
                if(AppConfig.user == null){
                    gotoLoginActivity();
                    return;
                }
                if(AppConfig.user.getUserType() == FieldsConstant.ROLE_SHIPPER){
                    displayView(1);
                }else{
                    displayView(2);
                }
            }
            if (openFromNoti == 1) {
                displayView(1);
                openFromNoti = -1;
            }

            onPause = false;

            checkUpdateVersion();
        }
    }
    /**
     * A forced update applies when the application reports a required version later than the fixed
     * version string. Its dialog cannot be cancelled and offers only an update button. Otherwise
     * the store's latest version is queried through GPVersionChecker, and its listener decides on
     * the optional prompt.
     */
    public void checkUpdateVersion() {
        if (!isCheckingUpdateVersion) {
            isCheckingUpdateVersion = true;
        } else {
            return;
        }
        // The guard above is already set at this point, so a call made while this flag is false
        // leaves isCheckingUpdateVersion set.
        if(shouldCheckUpdatedVersion){
            String requiredVersion = ProjectApplication.getInstance().getRequiredVersion();
            // Forced update: the versions are compared part by part as numbers. For example,
            // "2.4.2" and "2.10.0" are after "2.4.1" and trigger the dialog.
            if (requiredVersion != null && compareVersions(requiredVersion, "2.4.1") > 0 ) {
                try {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.warning_alert_title))
                            .setMessage(getString(R.string.alert_update_app))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        isCheckingUpdateVersion = false;
                                        dialog.dismiss();

                                        updateAppVersion();
                                    } catch (Exception ex) {
                                    }
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } catch (Exception ex) {
                }
            } else {
                //Check the new version
                new GPVersionChecker.Builder(this).setVersionInfoListener(new VersionInfoListener() {
                    @Override
                    public void onResulted(Version version) {
                        // Optional update: the store's version is compared the same way. The first
                        // listener stops further checks for this instance; the second clears the
                        // guard and opens the store. No newer version clears the guard at once.
                        if (compareVersions("2.4.1", version.getNewVersionCode()) < 0) {
                            Utils.showAlertDialogWithTwoButtons(MainActivity.this,
                                    getString(R.string.app_name),
                                    getString(R.string.alert_update_app_no_force),
                                    getString(R.string.cancel),
                                    getString(R.string.update),
                                    new OneButtonAlertClickedListener() {
                                @Override
                                public void onButtonClicked(Activity activity) {
                                    shouldCheckUpdatedVersion = false;
                                    isCheckingUpdateVersion = false;
                                }
                                }, new OneButtonAlertClickedListener() {
                                        @Override
                                        public void onButtonClicked(Activity activity) {
                                            isCheckingUpdateVersion = false;
                                            updateAppVersion();
                                        }
                                    }
                            );
                        } else {
                            isCheckingUpdateVersion = false;
                        }
                    }
                }).create();
            }
        }

    }

    /**
     * Compares dotted versions part by part as numbers, reading only each part's digits; a missing
     * part counts as 0. For example, "2.10.0" is after "2.4.1".
     */
    private static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped; trailing empty parts are dropped, so "2.4."
        // splits into the same two parts as "2.4".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The leading "0" makes an empty, missing or digit-free part parse as 0. For example,
            // "2.4" against "2.4.0" compares 0 with 0 at the third part and returns 0. A part
            // whose digits exceed the range of a long makes parseLong throw NumberFormatException.
            int d = Long.compare(Long.parseLong("0" + (i < x.length ? x[i] : "").replaceAll("\\D", "")),
                    Long.parseLong("0" + (i < y.length ? y[i] : "").replaceAll("\\D", "")));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
    /**
     * Opens the store app's page first; if no activity can handle the market URI,
     * ActivityNotFoundException is caught and the web store page is opened instead.
     */
    private void updateAppVersion() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belbenex.xenhan")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belbenex.xenhan")));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static handle does not keep pointing at a destroyed activity.
        shareMainActivity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.helpLayout: {
                helpAction();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Maps the current fragment to a help screen type passed as an extra: 1 for new orders, 3 for
     * merchant orders, and 0 for anything else, including no fragment.
     */
    private void helpAction() {

        int type = 0;
        if (currentFragment instanceof ShipperNewOrdersFragment) {
            type = 1;
        } else if (currentFragment instanceof MerchantOrdersFragment) {
            type = 3;
        }

        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.putExtra("com.belbenex.xenhan.key.help.screen.type", type);
        startActivity(helpIntent);

    }
}
