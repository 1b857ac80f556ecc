/*
 * Exercises MainActivity under Robolectric after signing in with a given user type: which fragment
 * it shows first, what each drawer row opens, what logging out clears and when an update dialog
 * appears. Drawer rows are clicked by adapter position, so the tests depend on the drawer's row
 * order. The update test drives pause and resume itself through an ActivityController, changing
 * the package's version name before each resume.
 */
package com.belbenex.xenhan.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.activity.NotificationsActivity;
import com.belbenex.xenhan.activity.SupportActivity;
import com.belbenex.xenhan.activity.map.ShipperMapFragment2;
import com.belbenex.xenhan.activity.register.EditProfileActivity;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.fragment.ShipperNewOrdersFragment;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its home per role, the drawer's items, log out and the update check at start and at each return. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest extends MainTestCase {

    /** MainActivity as SelectRoleActivity starts it. */
    private MainActivity startMain() {
        // Goes through MainTestCase.start, so the main looper has run what the activity posted
        // before the caller inspects it.
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static Fragment shown(MainActivity main) {
        // Read fresh on each call, so the waits below see a fragment that replaced the earlier
        // one.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void tapItem(MainActivity main, int position) {
        ListView items = (ListView) main.findViewById(R.id.drawerList);
        // Clicks by adapter position, so each index in the tests is tied to the drawer's row
        // order.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void shipperDrawerOpensEachScreenAndSwitchesHome() {
        signIn("Drawer Shipper", "0904000101", 2);
        MainActivity main = startMain();
        // User type 2 opens on the new-orders fragment.
        assertTrue(shown(main) instanceof ShipperNewOrdersFragment);
        assertNull("no newer version: no update dialog", ShadowAlertDialog.getLatestAlertDialog());

        tapItem(main, 0);
        follow(NotificationsActivity.class);
        tapItem(main, 3);
        follow(SupportActivity.class);
        main.findViewById(R.id.drawerHeader).performClick();
        waitAndFollow(EditProfileActivity.class);
        // The edit-profile screen reads its user from the static profileUser field, which must
        // hold the signed-in account.
        assertEquals("Drawer Shipper", EditProfileActivity.profileUser.getUserName());

        // Row 2 switches home to the map and sets the user type to 1, and row 1 switches back to
        // new orders and type 2, so the drawer changes AppConfig.user as well as the fragment.
        tapItem(main, 2);
        waitFor(() -> shown(main) instanceof ShipperMapFragment2);
        assertEquals(1, AppConfig.user.getUserType());
        tapItem(main, 1);
        waitFor(() -> shown(main) instanceof ShipperNewOrdersFragment);
        assertEquals(2, AppConfig.user.getUserType());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() {
        // Kept so the session and user can be restored after logout clears them.
        Object[] merchant = account("Logout Merchant", "0904000102", 1);
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof ShipperMapFragment2);

        // Row 4 logs out: both static session fields are cleared and the main activity finishes.
        tapItem(main, 4);
        waitAndFollow(LoginActivity.class);
        assertNull(AppConfig.user);
        assertNull(AppConfig.session_id);
        assertTrue(main.isFinishing());

        // The server ended the session: a call with it sends the app back to login.
        use(merchant);
        ServiceUtils.getUserProfile(MainDrawerTest.<ResponseGetUserProfile>answer());
        waitAndFollow(LoginActivity.class);
    }

    @Test
    public void updateCheckAtEachReturnOffersANewerStoreVersion() {
        signIn("Update Shipper", "0904017101", 2);
        // Built with a controller rather than start, so the test can pause and resume the same
        // instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // An always-true condition just lets the main looper run what start-up posted.
        waitFor(() -> true);
        assertNull("the store has this version: no dialog", ShadowAlertDialog.getLatestAlertDialog());

        // The store (its stand-in reports the installed version) offers 2.4.2, then 2.10.0.
        for (String newer : new String[]{"2.4.2", "2.10.0"}) {
            // Changes the version name of the app's own package as the package manager reports it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = newer;
            // Each resume runs the check again, so one dialog is expected per cycle.
            main.pause().resume();
            waitFor(() -> true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(newer, dialog != null && dialog.isShowing());
            assertEquals(main.get().getString(R.string.alert_update_app_no_force), String.valueOf(shadowOf(dialog).getMessage()));
            // The positive button starts the store page through a market: URI on the application
            // context.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            assertEquals("market://details?id=com.belbenex.xenhan", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }
}
