package com.belbenex.xenhan.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.activity.SelectRoleActivity;
import com.belbenex.xenhan.activity.SplashScreen;
import com.belbenex.xenhan.activity.register.ActiveAccountNonUserActivity;
import com.belbenex.xenhan.activity.register.ActiveAccountWithUserActivity;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.activity.register.RegisterAccountActivity;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.merchant.CreateOrderTest;
import com.belbenex.xenhan.model.request.ActiveAccountRequest;
import com.belbenex.xenhan.model.request.RegisterAccountRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.Utils;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the launcher, then the rules of their forms and the error codes they read. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HostTestCase {

    /**
     * The platform's action for the runtime permission request screen. A requested permission
     * shows up as a started activity with this action, so tests compare the next started intent's
     * action with it.
     */
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Used both as the preference key for the current user name and as the extra key that hands
     * the phone number to ActiveAccountNonUserActivity.
     */
    private static final String USER_NAME = "com.belbenex.xenhan.key.account.current.user.name";

    @Test
    public void startChainAsksForLocationThenRegistersTheDeviceOnce() {
        // Both location permissions start out denied, so the splash has to ask for them and the
        // test can walk the grant path.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        // The system's permission dialog covers the splash; the user allows.
        assertEquals(PERMISSION_DIALOG, shadowOf(app).getNextStartedActivity().getAction());
        // The request the splash made. It is used below to answer with the same request code and
        // permissions.
        PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
        // Pausing the splash stands for the system dialog covering it while the user decides.
        splash.pause();
        // The grant is recorded in the shadow application first, so a later permission check in
        // the app sees it.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The result array has two entries, one for each location permission denied above.
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        splash.resume();
        // waitAndFollow reaching LoginActivity shows that the start chain continued after the
        // grant.
        waitAndFollow(LoginActivity.class);
        assertTrue(AppConfig.device_id > 0);
        // The -1 default means a device id that was never stored fails the comparison rather than
        // passing by chance.
        assertEquals(AppConfig.device_id, (long) new AppPreferences(app).getLong(AppConfig.KEY_DEVICE_ID(), -1));
        // After the login screen, another second of real time passes. No further started activity
        // may appear, so the chain opens the login screen just once.
        final long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerWithInviterThenActivateChooseRoleAndReachMain() {
        long inviterId = signIn("Inviter Ann", "0902100001", 1).getUserId();
        // Drops the user that signIn left in memory, so the flow below begins with no one signed
        // in.
        AppConfig.user = null;
        LoginActivity login = launch();
        login.findViewById(R.id.register_button).performClick();
        RegisterAccountActivity register = follow(RegisterAccountActivity.class);
        type(register, R.id.name_editText, "New Bob");
        type(register, R.id.phone_email_editText, "0902100002");
        type(register, R.id.password_editText, "secret1");
        // Mismatched passwords are caught by the form itself, before any registration call.
        type(register, R.id.repeat_password_editText, "secret2");
        assertEquals(register.getString(R.string.repeat_password_wrong), alertOn(register, R.id.register_button));
        type(register, R.id.repeat_password_editText, "secret1");
        // Typing the inviter's phone makes the screen look up his name. The lookup is not
        // immediate, so the next lines wait until the name view is filled.
        type(register, R.id.introducerPhoneText, "0902100001");
        final TextView inviterName = (TextView) register.findViewById(R.id.introducerNameText);
        waitFor(() -> inviterName.length() > 0);
        assertEquals("Inviter Ann", inviterName.getText().toString());

        register.findViewById(R.id.register_button).performClick();
        ActiveAccountNonUserActivity activation = waitAndFollow(ActiveAccountNonUserActivity.class);
        // The activation code is read from the server for the phone just registered, as the user
        // would read it from a message.
        type(activation, R.id.active_code_editText, server.getActivationCode("0902100002"));
        assertEquals(activation.getString(R.string.active_account_successfull), alertOn(activation, R.id.active_button));
        // The positive button of the success alert is what moves on to the role screen.
        press(DialogInterface.BUTTON_POSITIVE);
        SelectRoleActivity role = waitAndFollow(SelectRoleActivity.class);
        role.findViewById(R.id.btn_merchant_role).performClick();
        follow(MainActivity.class);
        assertEquals("New Bob", AppConfig.user.getDisplayName());
        // The inviter id from the first signIn must come back on the new user, so the phone typed
        // above was sent with the registration.
        assertEquals(inviterId, AppConfig.user.getInviter().getUserId());
        // Picking the merchant role leaves user type 1.
        assertEquals(1, AppConfig.user.getUserType());
    }

    @Test
    public void roleScreenAsksForStorageOnlyWhileItStaysOpen() {
        // Storage is denied, so any storage request by the role screen shows up as a
        // PERMISSION_DIALOG start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("Role Kim", "0902117001", 2);
        // A kept role goes on to the main screen at once: the closing screen asks for nothing.
        SelectRoleActivity kept = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        assertNull(shadowOf(kept).getLastRequestedPermission());
        // This consumes the MainActivity start from the queue, so the check at the end of the test
        // sees only what the second screen started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No role yet: the screen stays for the choice and asks.
        AppConfig.user.setUserType(0);
        SelectRoleActivity choose = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        // With user type 0 the screen stays open for the choice instead of finishing.
        assertFalse(choose.isFinishing());
        assertEquals(PERMISSION_DIALOG, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void resendTheCodeThenActivateWithATypedUserName() {
        // Registered but left inactive. The code the server holds now is kept to compare after the
        // resend.
        account("0902100003", false);
        String firstCode = server.getActivationCode("0902100003");
        LoginActivity login = launch();
        login.findViewById(R.id.active_account_button).performClick();
        ActiveAccountWithUserActivity activation = follow(ActiveAccountWithUserActivity.class);
        // Resend with an empty user name is refused on the form.
        assertEquals(activation.getString(R.string.error_empty_user_name), alertOn(activation, R.id.resend_active_code_button));
        type(activation, R.id.active_user_editText, "0902100003");
        assertEquals(activation.getString(R.string.resend_active_code_successfull), alertOn(activation, R.id.resend_active_code_button));
        // A successful resend replaces the server's code for that phone.
        assertNotEquals(firstCode, server.getActivationCode("0902100003"));

        // The new code is typed in lower case and still accepted.
        type(activation, R.id.active_code_editText, server.getActivationCode("0902100003").toLowerCase());
        assertEquals(activation.getString(R.string.active_account_successfull), alertOn(activation, R.id.active_button));
        press(DialogInterface.BUTTON_POSITIVE);
        waitAndFollow(SelectRoleActivity.class);
        assertEquals("0902100003", AppConfig.user.getUserPhone());
        // The activated user name is kept in preferences under USER_NAME.
        assertEquals("0902100003", new AppPreferences(app).getString(USER_NAME, ""));
    }

    @Test
    public void logInByEmailAndPassword() {
        account("i4a.dan@example.com", true);
        LoginActivity login = launch();
        type(login, R.id.user_name_editText, "i4a.dan@example.com");
        type(login, R.id.password_editText, "secret2");
        // With a wrong password the server answer is shown as the wrong-password alert, and the
        // screen stays on login.
        assertEquals(login.getString(R.string.error_wrong_password), alertOn(login, R.id.login_with_account_button));
        type(login, R.id.password_editText, "secret1");
        login.findViewById(R.id.login_with_account_button).performClick();
        waitAndFollow(SelectRoleActivity.class);
        assertEquals("i4a.dan@example.com", AppConfig.user.getEmail());
        // A successful login leaves a non-empty session id in memory.
        assertFalse(AppConfig.session_id.isEmpty());
        AppPreferences preferences = new AppPreferences(app);
        // The user id is stored under its own preference key; the -1 default makes a missing key
        // fail.
        assertEquals(AppConfig.user.getUserId(), (long) preferences.getLong("com.belbenex.xenhan.key.account.current.user.id", -1));
        assertEquals("i4a.dan@example.com", preferences.getString(USER_NAME, ""));
    }

    @Test
    public void logInWithFacebookThenAgainAtTheNextStartFromTheKeptToken() {
        // Sets the account the Facebook login will hand back. Its picture address points at the
        // host's server.
        LoginManager.setAccount("i4a-fb-1", "Fb Carol", "i4a.carol@example.com", "female", server.getUrl() + "images/carol.jpg");
        final LoginActivity login = launch();
        login.findViewById(R.id.login_with_facebook_button).performClick();
        // The first click starts the Facebook screen. Its intent is kept so the test can answer it
        // as a cancel.
        final Intent asked = shadowOf(app).getNextStartedActivity();
        // A canceled result with no data makes the login screen show the cancel warning.
        assertEquals(login.getString(R.string.facebook_cancel_warning), alertAfter(() ->
                shadowOf(login).receiveResult(asked, Activity.RESULT_CANCELED, null)));
        login.findViewById(R.id.login_with_facebook_button).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        // The second time the Facebook screen is actually built from the intent the login asked
        // for. Its result code and result intent are then fed back to the login screen, as the
        // system would.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, again).setup().get();
        shadowOf(login).receiveResult(again, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        waitAndFollow(SelectRoleActivity.class);
        long userId = AppConfig.user.getUserId();
        assertEquals("Fb Carol", AppConfig.user.getDisplayName());
        // The gender "female" given above is read as 0.
        assertEquals(0, AppConfig.user.getGender());

        // The next start, as a new process has it: nothing in memory, the token kept on the device.
        AppConfig.showedSplash = false;
        // User and session are cleared and showedSplash reset. The splash then starts from nothing
        // but what is kept on the device, so reaching the role screen with the same user id shows
        // the kept token was used.
        AppConfig.user = null;
        AppConfig.session_id = "";
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        waitAndFollow(SelectRoleActivity.class);
        assertEquals(userId, AppConfig.user.getUserId());
    }

    @Test
    public void facebookProfileThatCannotBeReadGivesNoLoginToSend() throws Exception {
        // No profile from /me, and a profile whose picture comes without its address.
        assertNull(Utils.getLoginInfo(null));
        // A picture object whose data has no address also gives no login info.
        assertNull(Utils.getLoginInfo(new JSONObject("{\"id\":\"i20-fb-1\",\"name\":\"Fb Dung\",\"picture\":{\"data\":{}}}")));
    }

    @Test
    public void languageButtonRelabelsTheLoginScreen() {
        LoginActivity login = launch();
        TextView register = (TextView) login.findViewById(R.id.register_button);
        TextView language = (TextView) login.findViewById(R.id.languageText);
        // The login screen starts in Vietnamese.
        assertEquals("Đăng ký", register.getText().toString());
        // One click switches the labels to English and stores "en" as the app language. A second
        // click switches them back.
        login.findViewById(R.id.languageBtn).performClick();
        assertEquals("Register", register.getText().toString());
        assertEquals("Language", language.getText().toString());
        assertEquals("en", new AppPreferences(app).getString("com.belbenex.xenhan.key.language.app", ""));
        login.findViewById(R.id.languageBtn).performClick();
        assertEquals("Đăng ký", register.getText().toString());
        assertEquals("Ngôn ngữ", language.getText().toString());
    }

    @Test
    public void forgotPasswordCallWithoutThePhonePermissionShowsAToast() {
        // CALL_PHONE is denied, so choosing to call support cannot place the call.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = launch();
        assertEquals(login.getString(R.string.alert_message_forgot_password), alertOn(login, R.id.forgot_password_button));
        // The negative button of the forgot-password alert is the call choice. Without the
        // permission it shows a toast, and no call activity starts.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.support_cannot_call), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginScreenStoresTheDefaultShipAmount() {
        launch();
        final AppPreferences preferences = new AppPreferences(app);
        // The amount is stored after the login screen starts, not at once. The test waits until
        // the key no longer reads the -1 default.
        waitFor(() -> preferences.getInt("com.belbenex.xenhan.key.default.ship.amount", -1) != -1);
        // 15000 is the amount the host's server hands out, stored as is.
        assertEquals(15000, preferences.getInt("com.belbenex.xenhan.key.default.ship.amount", -1));
    }

    @Test
    public void expiredSessionOpensLoginWithTheNotice() {
        // Launching first gives the app a running screen from which it can open login.
        launch();
        signIn("Sam", "0902100005", 1);
        // A session the server does not know. Any call made with it comes back as a session error.
        AppConfig.session_id = "expired";
        // The profile call uses the unknown session. Its answer is not read here; the check is
        // what the app does on screen.
        ServiceUtils.getUserProfile(new Answer<ResponseGetUserProfile>() {
        });
        LoginActivity login = waitAndFollow(LoginActivity.class);
        assertEquals(login.getString(R.string.error_session_expired), message(ShadowAlertDialog.getLatestAlertDialog()));
        // The expired session also clears the user held in memory.
        assertNull(AppConfig.user);
    }

    // ---------------------------------------------------------------- rules and error codes

    @Test
    public void loginFormChecksInOrder() {
        // Built directly, not through launch, so only the form checks are exercised.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        assertEquals(login.getString(R.string.error_empty_user_name), alertOn(login, R.id.login_with_account_button));
        type(login, R.id.user_name_editText, "0902100090");
        assertEquals(login.getString(R.string.error_empty_password), alertOn(login, R.id.login_with_account_button));
        // The shortened nine-digit number passes the empty checks. After the password is filled it
        // fails the user name format check, which comes after both empty checks.
        type(login, R.id.user_name_editText, "090210009");
        type(login, R.id.password_editText, "secret1");
        assertEquals(login.getString(R.string.error_wrong_user_name), alertOn(login, R.id.login_with_account_button));
    }

    @Test
    public void registerFormChecksInOrder() {
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        // Each row holds the id name of a field to fill, the text to type and the name of the
        // string the next register click must show. A null field means type nothing; a null
        // message means the row only prepares the next one.
        String[][] steps = {
                {null, null, "error_empty_name"},
                {"name_editText", "Al", "error_wrong_name"},
                {"name_editText", "Alan", "error_empty_phone_or_email"},
                {"phone_email_editText", "alan@", "error_wrong_phone_email"},
                {"phone_email_editText", "0902100091", "error_empty_password"},
                {"password_editText", "12345", "wrong_lenght_password"},
                {"password_editText", "123456789012345678901", "wrong_lenght_password"},
                {"password_editText", "secret1", "repeat_password_wrong"},
                {"repeat_password_editText", "secret1", null},
                {"introducerPhoneText", "0902", "please_choose_introducer"},
        };
        for (String[] step : steps) {
            if (step[0] != null) {
                type(register, id("id", step[0]), step[1]);
            }
            if (step[2] != null) {
                // The expected string name is the assertion message, so a failure names the row
                // that broke.
                assertEquals(step[2], register.getString(id("string", step[2])), alertOn(register, R.id.register_button));
            }
        }
        // No activation code for the phone means no row ever reached the server's registration.
        assertNull(server.getActivationCode("0902100091"));
    }

    @Test
    public void activationFormsCheckTheNameThenTheCode() {
        // The phone comes in through the USER_NAME extra. This screen therefore checks only the
        // code.
        ActiveAccountNonUserActivity byPhone = Robolectric.buildActivity(ActiveAccountNonUserActivity.class,
                new Intent(app, ActiveAccountNonUserActivity.class).putExtra(USER_NAME, "0902100092")).setup().get();
        assertEquals(byPhone.getString(R.string.error_empty_active_code_input), alertOn(byPhone, R.id.active_button));
        ActiveAccountWithUserActivity typed = Robolectric.buildActivity(ActiveAccountWithUserActivity.class).setup().get();
        // The screen where the user types his name checks the name before the code.
        assertEquals(typed.getString(R.string.error_empty_user_name), alertOn(typed, R.id.active_button));
        type(typed, R.id.active_user_editText, "0902100092");
        assertEquals(typed.getString(R.string.error_empty_active_code_input), alertOn(typed, R.id.active_button));
    }

    @Test
    public void errorCodesReadByTheAccountScreens() {
        // One account active and one registered but not active, both with password secret1.
        account("0902100006", true);
        account("0902100007", false);
        // 316, account already active: both activation screens and the resend say so; register shows
        // the server's message.
        ActiveAccountNonUserActivity byPhone = Robolectric.buildActivity(ActiveAccountNonUserActivity.class,
                new Intent(app, ActiveAccountNonUserActivity.class).putExtra(USER_NAME, "0902100006")).setup().get();
        // The code is never checked against the server's code here; the account-already-active
        // answer comes first.
        type(byPhone, R.id.active_code_editText, "ABCDEF");
        assertEquals(byPhone.getString(R.string.error_account_activated), alertOn(byPhone, R.id.active_button));
        ActiveAccountWithUserActivity typed = Robolectric.buildActivity(ActiveAccountWithUserActivity.class).setup().get();
        type(typed, R.id.active_user_editText, "0902100006");
        type(typed, R.id.active_code_editText, "ABCDEF");
        assertEquals(typed.getString(R.string.error_account_activated), alertOn(typed, R.id.active_button));
        // The resend button gives the same answer for an active account.
        assertEquals(typed.getString(R.string.error_account_activated), alertOn(typed, R.id.resend_active_code_button));
        RegisterAccountActivity register = fillRegister("0902100006");
        // Registering an active phone again gives the already-exists message.
        assertEquals(register.getString(R.string.error_user_already_exists), alertOn(register, R.id.register_button));

        // 323, registered but not active: register offers the activation screen with the phone
        // filled in; login shows the server's message.
        register = fillRegister("0902100007");
        // For an inactive phone the register alert offers activation, and its positive button
        // opens the activation screen.
        assertEquals(register.getString(R.string.error_user_registered), alertOn(register, R.id.register_button));
        press(DialogInterface.BUTTON_POSITIVE);
        typed = waitAndFollow(ActiveAccountWithUserActivity.class);
        // The phone typed at registration is carried into the activation screen's user field.
        assertEquals("0902100007", ((EditText) typed.findViewById(R.id.active_user_editText)).getText().toString());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_editText, "0902100007");
        type(login, R.id.password_editText, "secret1");
        // Logging in to the inactive account gives the not-active message.
        assertEquals(login.getString(R.string.error_user_not_active), alertOn(login, R.id.login_with_account_button));
    }

    /** The inviter as the contacts app shares him. */
    public static class InviterContact extends CreateOrderTest.Contacts {
        @Override
        protected String number() {
            // Given with dashes, as a contacts app may store it. The lookup below still finds the
            // inviter, who was signed in with the same digits and no dashes.
            return "0902-118-001";
        }
    }

    @Test
    public void inviterFromContactsOnceAllowedIsDroppedWhenThePhoneNoLongerNamesHim() {
        signIn("Inviter Kim", "0902118001", 1);
        AppConfig.user = null;
        // The contacts provider is registered under the platform's contacts authority, so the
        // app's contact query reaches InviterContact.
        Robolectric.setupContentProvider(InviterContact.class, ContactsContract.AUTHORITY);
        // READ_CONTACTS is denied at first, so the picker button must ask for it before opening
        // contacts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        final RegisterAccountActivity register = fillRegister("0902118002");
        allowWhenAsked(register, R.id.introducerPhoneBtn, Manifest.permission.READ_CONTACTS, 253);
        // Once allowed, the screen opens the contact picker for a result.
        ShadowActivity.IntentForResult contacts = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        // Answers the picker with a contact URI as the contacts app would, so the screen reads the
        // number from the provider.
        shadowOf(register).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        final TextView inviterName = (TextView) register.findViewById(R.id.introducerNameText);
        waitFor(() -> inviterName.length() > 0);
        assertEquals("Inviter Kim", inviterName.getText().toString());

        // The phone is shortened: it names nobody, so the registration waits for an inviter.
        type(register, R.id.introducerPhoneText, "0902");
        assertEquals(register.getString(R.string.please_choose_introducer), alertOn(register, R.id.register_button));
        // The registration was never sent.
        assertNull(server.getActivationCode("0902118002"));
    }

    // ---------------------------------------------------------------- helpers

    private Intent launcherIntent() {
        // The same intent the system launcher uses to start the app.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app from its launcher and follows the start chain to the login screen. */
    private LoginActivity launch() {
        // The controller is not kept. The screens that follow are found through the started
        // activity queue.
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        return waitAndFollow(LoginActivity.class);
    }

    /** An account registered through the app's own call (password secret1), activated if asked. */
    private static void account(String phoneOrEmail, boolean active) {
        RegisterAccountRequest account = new RegisterAccountRequest();
        account.setName("Tester");
        // A value with "@" is sent as the email and the phone is left null; otherwise it is sent
        // as the phone.
        account.setPhone(phoneOrEmail.contains("@") ? null : phoneOrEmail);
        account.setEmail(phoneOrEmail.contains("@") ? phoneOrEmail : null);
        account.setPassword("secret1");
        Answer<ResponseServer> registered = new Answer<ResponseServer>() {
        };
        ServiceUtils.register(account, registered);
        // Blocks until the registration answer arrives, so activation below finds the server's
        // code.
        registered.await();
        if (active) {
            ActiveAccountRequest activation = new ActiveAccountRequest();
            activation.setUserActive(phoneOrEmail);
            // The code comes from the server for the same phone or email, so activation always
            // matches.
            activation.setActiveCode(server.getActivationCode(phoneOrEmail));
            Answer<ResponseLogin> activated = new Answer<ResponseLogin>() {
            };
            ServiceUtils.active(activation, activated);
            activated.await();
        }
    }

    private RegisterAccountActivity fillRegister(String phone) {
        // A register screen with every field valid except the inviter, which stays empty.
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        type(register, R.id.name_editText, "Tester");
        type(register, R.id.phone_email_editText, phone);
        type(register, R.id.password_editText, "secret1");
        type(register, R.id.repeat_password_editText, "secret1");
        return register;
    }

    private int id(String type, String name) {
        // Looks up a resource id by type and name. An unknown name gives 0.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the message of the alert the screen then shows. */
    private static String alertOn(final Activity activity, final int id) {
        // The alert is read after the click's work has run, not at the click itself.
        return alertAfter(() -> activity.findViewById(id).performClick());
    }

    private static String alertAfter(Runnable action) {
        // Clearing the recorded dialogs first makes the dialog read below the one caused by the
        // action, not one left from an earlier step.
        ShadowAlertDialog.reset();
        action.run();
        // Waits until some alert appears. If none does, the outcome depends on waitFor.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String message(AlertDialog dialog) {
        // The text of the alert's message, read through its shadow.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses a button of the alert on screen. */
    private static void press(int which) {
        // Acts on the most recent alert, so call it only after the alert has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }
}
