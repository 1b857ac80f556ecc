/*
 * Runs the login screen. It checks that the user name is a phone number or an email and that a
 * password is given, then sends a login request with the stored device id and, when available, GPS
 * coordinates. On success it stores the session and user in AppConfig, opens the database and
 * replaces the task with the role selection screen. It also offers Facebook sign-in, whose results
 * arrive through onActivityResult, and a Vietnamese/English toggle that relabels the visible text
 * in place. Preferences keep the last user id and name between launches, so the name field is
 * prefilled and a login by a different user calls Utils.logout first.
 */
package com.belbenex.xenhan.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.account.FacebookSignin;
import com.belbenex.xenhan.activity.SelectRoleActivity;
import com.belbenex.xenhan.app.LocaleHelper;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.request.LoginRequest;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseSettings;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The class's simple name, passed to trackScreenView as the screen name.
     */
    private static String TAG = LoginActivity.class.getSimpleName();

    private EditText userNameEditText;
    private EditText passwordEditText;

    /**
     * Created in onCreate; onActivityResult forwards results to it only when it is non-null.
     */
    private FacebookSignin fb;

    private AppPreferences appPreferences;

    /**
     * Shown when a login request starts and dismissed in both the success and failure callbacks.
     */
    private ProgressHUD progressHUD;

    /**
     * Checked means the "vn" language and unchecked means "en", both here and in the preference it
     * mirrors.
     */
    private ToggleButton languageBtn;

    TextView loginWithCustomerButton;
    TextView loginWithFacebookButton;
    TextView copyrightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login2);

        setCopyRight();

        getDefaultSetting();

        appPreferences = new AppPreferences(this);
        fb = new FacebookSignin(this);
        // The flag defaults to false, so the alert appears only when the launching intent sets it
        // to true.
        boolean sessionExpired = getIntent().getBooleanExtra("com.belbenex.xenhan.key.session.expired", false);

        if (sessionExpired) {
            Utils.showAlertDialogWithMessage(this, getString(R.string.error_title), getString(R.string.error_session_expired));
        }

        loginWithCustomerButton = (TextView) findViewById(R.id.login_with_account_button);
        // Html.fromHtml renders the second string in bold after the "login with" prefix;
        // updateLanguage rebuilds the same markup after a language change.
        loginWithCustomerButton.setText(Html.fromHtml(String.format("%s <b>%s</b>", getString(R.string.login_with), getString(R.string.login_with_customer_account))));

        loginWithCustomerButton.setOnClickListener(this);
        loginWithFacebookButton = (TextView) findViewById(R.id.login_with_facebook_button);
        loginWithFacebookButton.setText(Html.fromHtml(String.format("%s <b>%s</b>", getString(R.string.login_with), getString(R.string.login_with_fb))));
        loginWithFacebookButton.setOnClickListener(this);

        findViewById(R.id.active_account_button).setOnClickListener(this);
        findViewById(R.id.forgot_password_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);

        languageBtn = (ToggleButton) findViewById(R.id.languageBtn);

        userNameEditText = (EditText) findViewById(R.id.user_name_editText);
        passwordEditText = (EditText) findViewById(R.id.password_editText);
        // Copies the user name field's typeface so both fields render with the same font.
        passwordEditText.setTypeface(userNameEditText.getTypeface());

        progressHUD = new ProgressHUD(this, null);

        // The name comes from the last successful login, saved in checkUserWithPreviousUser; the
        // empty default leaves the field blank.
        String currentUserName = appPreferences.getString("com.belbenex.xenhan.key.account.current.user.name", "");
        if (!currentUserName.isEmpty()) {
            userNameEditText.setText(currentUserName);
        }

        onTouchViewListener();
        ProjectApplication.getInstance().trackScreenView(TAG);

        // With nothing stored, "vn" is assumed, so the first launch shows the toggle checked. The
        // state is set before the listener is attached below, so this initial setChecked does not
        // change the locale or write the preference.
        if (appPreferences.getString("com.belbenex.xenhan.key.language.app", "vn").equalsIgnoreCase("vn")) {
            languageBtn.setChecked(true);
        } else {
            languageBtn.setChecked(false);
        }

        languageBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LocaleHelper.setLocale(LoginActivity.this, "vn");
                    appPreferences.putString("com.belbenex.xenhan.key.language.app", "vn");
                    // Sets the state it already has; CompoundButton notifies listeners only on an
                    // actual change, so this does not re-enter the listener.
                    languageBtn.setChecked(true);
                } else {
                    LocaleHelper.setLocale(LoginActivity.this, "en");
                    appPreferences.putString("com.belbenex.xenhan.key.language.app", "en");
                    languageBtn.setChecked(false);
                }
                // Texts are refreshed in place, without recreating the activity, using strings for
                // the locale just set.
                updateLanguage();
            }
        });
    }

    /**
     * Reassigns each localized text on this screen by hand; a localized view left out of this list
     * keeps its old language after a toggle.
     */
    public void updateLanguage() {
        ((TextView) findViewById(R.id.active_account_button)).setText(getString(R.string.active_account_label_login));
        ((TextView) findViewById(R.id.forgot_password_button)).setText(getString(R.string.forgot_password_label));
        ((TextView) findViewById(R.id.register_button)).setText(getString(R.string.register_account_button));
        ((TextView) findViewById(R.id.languageText)).setText(getString(R.string.language));

        userNameEditText.setHint(getString(R.string.user_name_hint));
        passwordEditText.setHint(getString(R.string.password_hint));

        loginWithCustomerButton.setText(Html.fromHtml(String.format("%s <b>%s</b>", getString(R.string.login_with), getString(R.string.login_with_customer_account))));
        loginWithFacebookButton.setText(Html.fromHtml(String.format("%s <b>%s</b>", getString(R.string.login_with), getString(R.string.login_with_fb))));
    }

    private void onTouchViewListener() {
        // A touch on the root content view hides the keyboard; returning false leaves the event
        // unconsumed, so normal touch handling continues.
        View view = findViewById(android.R.id.content);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(LoginActivity.this, v);
                return false;
            }
        });

        // The hint is cleared while the field has focus and restored when focus leaves.
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userNameEditText.setHint(getString(R.string.user_name_hint));
                } else {
                    userNameEditText.setHint("");
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    passwordEditText.setHint(getString(R.string.password_hint));
                } else {
                    passwordEditText.setHint("");
                }
            }
        });

        // The keyboard's Done action on the password field starts the same login as the button;
        // other actions return false and keep their default handling.
        passwordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginWithCustomAccount();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void setCopyRight() {
        copyrightText = (TextView) findViewById(R.id.copyrightText);
        String versionName = "";
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo versionInfo =
                    manager.getPackageInfo(this.getPackageName(), 0);
            if (versionInfo.versionName != null && !versionInfo.versionName.isEmpty()) {
                versionName = " v" + versionInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String linkPrefix = "";
        // Checked in the order sandbox, uat, dev; a URL containing more than one of these gets
        // only the first suffix matched.
        if (AppConfig.getPrefixURL().contains("sandbox")) {
            linkPrefix = "-sandbox";
        } else if (AppConfig.getPrefixURL().contains("uat")) {
            linkPrefix = "-uat";
        } else if (AppConfig.getPrefixURL().contains("dev")) {
            linkPrefix = "-dev";
        }
        // trim removes leading or trailing spaces from the joined text, for example when there is
        // no version and no suffix.
        copyrightText.setText((getString(R.string.app_copyright) + versionName + (linkPrefix)).trim());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fb != null) {
            fb.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The five click listeners set in onCreate all route here by view id; unknown ids fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.active_account_button:
                gotoActiveAccount();

                break;
            case R.id.forgot_password_button:
                gotoForgotPassword();
                break;
            case R.id.login_with_account_button:
                loginWithCustomAccount();
                break;
            case R.id.login_with_facebook_button:
                loginWithFacebookAccount();
                break;
            case R.id.register_button:
                gotoRegisterAccount();
                break;
            default:
                break;
        }
    }

    private void gotoActiveAccount() {
        Intent i = new Intent(this, ActiveAccountWithUserActivity.class);
        startActivity(i);
    }

    private void gotoForgotPassword() {

        // The call button dials AppConfig.SUPPORT_PHONE_NUMBER; the close button has a null
        // listener and only dismisses the dialog.
        Utils.showAlertDialogWithTwoButtons(this, getString(R.string.menu_notification), getString(R.string.alert_message_forgot_password), getString(R.string.call_label), getString(R.string.close), new OneButtonAlertClickedListener() {
            @Override
            public void onButtonClicked(Activity activity) {
                Utils.call(LoginActivity.this, AppConfig.SUPPORT_PHONE_NUMBER);
            }
        }, null);
    }

    private void gotoRegisterAccount() {
        Intent i = new Intent(this, RegisterAccountActivity.class);
        startActivity(i);
    }

    private void loginWithCustomAccount() {
        // The user name is trimmed but the password is not, so spaces typed in the password are
        // sent as part of it.
        final String userName = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();

        if (userName.isEmpty()) {
            alert(getString(R.string.error_empty_user_name));
            return;
        }

        if (password.isEmpty()) {
            alert(getString(R.string.error_empty_password));
            return;
        }

        // Rejects input that is neither a phone nor an email; "abc", for example, fails both
        // checks and shows the wrong-user-name alert.
        if (!Utils.isValidPhone(userName) && !Utils.isValidEmail(userName)) {
            alert(getString(R.string.error_wrong_user_name));
            return;
        }

        String phone = null;
        String email = null;

        // Phone and email are tested separately. If a value passes both checks, both fields are
        // sent. The check above ensures at least one is set.
        if (Utils.isValidPhone(userName)) {
            phone = userName;
        }

        if (Utils.isValidEmail(userName)) {
            email = userName;
        }


        progressHUD.show();

        // -1 is sent when no device id has been stored.
        long deviceId = appPreferences.getLong(AppConfig.KEY_DEVICE_ID(), -1);

        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        request.setPhone(phone);
        request.setPassword(password);
        request.setDeviceId(deviceId);

        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        // Coordinates are set only when the tracker can get a location; otherwise they stay unset
        // on the request.
        if (gpsTracker.canGetLocation()) {
            request.setUserLat(gpsTracker.getLatitude());
            request.setUserLong(gpsTracker.getLongitude());
        }

        ServiceUtils.loginCustomerAccount(request, new RequestCallback<ResponseLogin>() {

            @Override
            public void onResponse(ResponseLogin response) {
                progressHUD.dismiss();

                // Must run before SelectRoleActivity starts, so that AppConfig holds the session
                // and user when the next screen opens.
                checkUserWithPreviousUser(response, userName);

                Intent intent = new Intent(LoginActivity.this, SelectRoleActivity.class);
                // CLEAR_TASK with NEW_TASK, together with finishAffinity, removes the login screen
                // from the back stack, so Back cannot return to it after login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAffinity();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                progressHUD.dismiss();
                // The server's error message is shown as is in the one-button alert.
                alert(errorMessage);
            }

        });

    }

    private void checkUserWithPreviousUser(ResponseLogin response, String userName) {
        // A different user than the last one signed in: clear the previous session first
        long userId = appPreferences.getLong("com.belbenex.xenhan.key.account.current.user.id", -1);
        // A stored id of -1 means no user has logged in before, so logout runs only when a
        // different user was stored. This must run before the putLong below overwrites it.
        if (userId > -1 && userId != response.getUser().getUserId()) {
            Utils.logout(this);
        }

        // These static AppConfig fields are assigned only after the old session has been logged
        // out above.
        AppConfig.session_id = response.getSessionId();
        AppConfig.user = response.getUser();

        ProjectApplication.getInstance().openDB();

        // This id is what the next login compares against above. The name fills the user
        // name field on the next launch (see onCreate).
        appPreferences.putLong("com.belbenex.xenhan.key.account.current.user.id", response.getUser().getUserId());
        appPreferences.putString("com.belbenex.xenhan.key.account.current.user.name", userName);
    }

    /**
     * The result of the Facebook flow comes back through onActivityResult, which forwards it to
     * fb.
     */
    private void loginWithFacebookAccount() {
        fb.signin();
    }

    /**
     * Shows a one-button dialog with the notification title and a close button that has no action.
     */
    private void alert(String message) {
        Utils.showAlertDialogWithOneButton(LoginActivity.this, getString(R.string.menu_notification), message, getString(R.string.close), null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Fetches app settings and stores the default shipping amount in preferences. When the setting
     * or its order part is null, nothing is written and any previously stored amount stays. A
     * failure shows the error message in an alert.
     */
    public void getDefaultSetting() {
        ServiceUtils.getAppSettings(new RequestCallback<ResponseSettings>() {

            @Override
            public void onResponse(ResponseSettings response) {
                if (response.getSetting() != null && response.getSetting().getOrder() != null) {
                    int defaultShipAmount = response.getSetting().getOrder().getDefaultShipAmount();
                    appPreferences.putInt("com.belbenex.xenhan.key.default.ship.amount", defaultShipAmount);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                alert(errorMessage);
            }
        });
    }
}
