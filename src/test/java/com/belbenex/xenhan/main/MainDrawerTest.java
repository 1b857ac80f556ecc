package com.belbenex.xenhan.main;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its home per role, the drawer's items, log out and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest extends MainTestCase {

    /** MainActivity as SelectRoleActivity starts it. */
    private MainActivity startMain() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void tapItem(MainActivity main, int position) {
        ListView items = (ListView) main.findViewById(R.id.drawerList);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void shipperDrawerOpensEachScreenAndSwitchesHome() {
        signIn("Drawer Shipper", "0904000101", 2);
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof ShipperNewOrdersFragment);
        assertNull("no newer version: no update dialog", ShadowAlertDialog.getLatestAlertDialog());

        tapItem(main, 0);
        follow(NotificationsActivity.class);
        tapItem(main, 3);
        follow(SupportActivity.class);
        main.findViewById(R.id.drawerHeader).performClick();
        waitAndFollow(EditProfileActivity.class);
        assertEquals("Drawer Shipper", EditProfileActivity.profileUser.getUserName());

        tapItem(main, 2);
        waitFor(() -> shown(main) instanceof ShipperMapFragment2);
        assertEquals(1, AppConfig.user.getUserType());
        tapItem(main, 1);
        waitFor(() -> shown(main) instanceof ShipperNewOrdersFragment);
        assertEquals(2, AppConfig.user.getUserType());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() {
        Object[] merchant = account("Logout Merchant", "0904000102", 1);
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof ShipperMapFragment2);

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
}
