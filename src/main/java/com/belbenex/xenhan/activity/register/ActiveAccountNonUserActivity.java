/*
 * Activation screen for an account whose user name comes from the launching intent rather than
 * being typed. onCreate reads and trims that name, shows it masked through convertUser, and opens
 * a success dialog that closes itself after three seconds. A code of up to six capitals is
 * submitted by the button, by the keyboard Done action, or by a local broadcast that fills the
 * field and submits it. activeAccount sends the code with the device id and an optional location
 * through ServiceUtils.active. On success it stores the session and user in AppConfig, saves the
 * name to preferences, and moves to SelectRoleActivity in a cleared task.
 */
package com.belbenex.xenhan.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.SelectRoleActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.request.ActiveAccountRequest;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

/**
 * Kích hoạt tai khoan khong can nhap user name
 */
public class ActiveAccountNonUserActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Last submitted code. It is static, so one value is shared by every instance and outlives the
   * activity. The broadcast receiver declares its own local of the same name and does not write
   * here.
   */
  public static String verifyCode; // Xacs minh ma kich hoat
  private ProgressHUD progressHUD; // Progress dialog
  private AppPreferences appPreferences; // Chua cac cap Key-Value trong ung dung
  /**
   * Trimmed name from the intent extra. It stays null when the activity starts without extras, and
   * it is used for display, activation and resending.
   */
  private String userName;
  private EditText activeCodeEditText;
  /**
   * Kept as a field so the delayed runnable in showDialogRegisterSuccess can reach the dialog it
   * closes.
   */
  private AlertDialog alertSuccessfull;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_active_account_non_username);
    progressHUD = new ProgressHUD(ActiveAccountNonUserActivity.this, null);
    appPreferences = new AppPreferences(ActiveAccountNonUserActivity.this);

    // receive data from pre activity
    if ((getIntent() != null) && (getIntent().getExtras() != null)) {
      userName = getIntent().getExtras().getString(
          "com.belbenex.xenhan.key.account.current.user.name", "");
      userName = userName.trim();
    }
    initView();

    showDialogRegisterSuccess();
  }

  /**
   * Builds and shows a registration-success dialog that closes on its OK button or by itself three
   * seconds later, whichever comes first.
   */
  private void showDialogRegisterSuccess() {
    final Handler handler = new Handler();
    AlertDialog.Builder alertSuccessfulBuilder = new AlertDialog.Builder(this);
    alertSuccessfulBuilder
        .setTitle(R.string.progress_ok);
    alertSuccessfulBuilder.setMessage(R.string.register_successfull);
    alertSuccessfulBuilder.setPositiveButton(R.string.btn_ok,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    alertSuccessfulBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    alertSuccessfull = alertSuccessfulBuilder.create();
    Runnable r = new Runnable() {
      @Override
      public void run() {
        if (alertSuccessfull != null) {
          alertSuccessfull.dismiss();
        }
      }
    };
    handler.postDelayed(r, 3000);
    alertSuccessfull.show();
  }

  /**
   * Khoi tao view
   */
  @SuppressWarnings("deprecation")
  private void initView() {
    TextView activeInfoTextView = (TextView) findViewById(R.id.active_info_textView);
    activeInfoTextView.setText(convertUser());
    activeCodeEditText = (EditText) findViewById(R.id.active_code_editText);
    findViewById(R.id.active_button).setOnClickListener(this);
    findViewById(R.id.resend_active_code_button).setOnClickListener(this);

    View toolbar = findViewById(R.id.toolbar);
    toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
    TextView titleText = (TextView) toolbar.findViewById(R.id.titleText);
    titleText.setText(getString(R.string.active_account_screen_label));

    // The hint is blanked while the field has focus and restored when focus leaves, so it never
    // sits behind typed text.
    activeCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          activeCodeEditText.setHint(getString(R.string.input_active_code_hint));
        } else {
          activeCodeEditText.setHint("");
        }
      }
    });

    // Typed letters become upper case and input stops at six characters; text set from the
    // broadcast goes through the same filters.
    activeCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(),
        new InputFilter.LengthFilter(6)});

    activeCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits and reports the event as consumed; other actions return
        // false, so default keyboard handling still runs.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          activeAccount();
          handled = true;
        }

        return handled;
      }
    });

  }

  /**
   * Chuyen doi user name
   */
  private String convertUser() {
    if (Utils.isValidPhone(userName)) {
      String userDisplay = userName.substring(0,
          userName.length() - 3);
      
      return String.format("%s %s%s", getString(R.string.alert_message_forgot_password_to_phone), userDisplay, "***");
    } else {
      String emailUser = userName.substring(0, userName.indexOf("@"));
      String emailDomain = userName.substring(userName.indexOf("@"),
          userName.length());
      if (emailUser.length() > 3)
        emailUser = emailUser.substring(0, emailUser.length() - 3);
      else emailUser = "";
      return String.format("%s %s%s%s", getString(R.string.alert_message_forgot_password_to_email), emailUser, "***", emailDomain);
    }
  }

  /**
   * Kich hoat tai khoan
   */
  private void activeAccount() {
    verifyCode = activeCodeEditText.getText().toString();
    if ((verifyCode.isEmpty())) {
      alert(getString(R.string.error_empty_active_code_input));
    } else {
      progressHUD.show();
      // -1 is sent when no device id has been stored under the configured key.
      long deviceId = appPreferences.getLong(
          AppConfig.KEY_DEVICE_ID(), -1);
      ActiveAccountRequest account = new ActiveAccountRequest();
      account.setDeviceId(deviceId);
      account.setUserActive(userName);
      account.setActiveCode(verifyCode);

      GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
      // Coordinates are added only when the tracker reports it can get a location; otherwise the
      // request goes without them.
      if (gpsTracker.canGetLocation()) {
        account.setUserLat(gpsTracker.getLatitude());
        account.setUserLong(gpsTracker.getLongitude());
      }

      ServiceUtils.active(account,
          new RequestCallback<ResponseLogin>() {

            @Override
            public void onResponse(final ResponseLogin response) {
              progressHUD.dismiss();

              // Fallback navigation: if the success dialog's button is not pressed within three
              // seconds, this runnable opens SelectRoleActivity itself.
              final Handler handler = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  Intent i = new Intent(
                      ActiveAccountNonUserActivity.this,
                      SelectRoleActivity.class);
                  // NEW_TASK with CLEAR_TASK makes SelectRoleActivity the root of a fresh task,
                  // removing this screen and the ones under it from back navigation.
                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(i);
                  ActiveAccountNonUserActivity.this
                      .finish();
                }
              };
              handler.postDelayed(r, 3000);


              // Saved under the same key the intent extra used, so the activated name can later be
              // read from preferences.
              appPreferences
                  .putString(
                      "com.belbenex.xenhan.key.account.current.user.name",
                      userName);
              // Session id and user go into static AppConfig fields, which act as process-wide
              // state; both are set before openDB is called.
              AppConfig.session_id = response
                  .getSessionId();
              AppConfig.user = response.getUser();
              ProjectApplication instance = ProjectApplication
                  .getInstance();
              instance.openDB();


              Utils.showAlertDialogWithOneButton(
                  ActiveAccountNonUserActivity.this,
                  getString(R.string.progress_ok),
                  getString(R.string.active_account_successfull),
                  getString(R.string.btn_ok),
                  new OneButtonAlertClickedListener() {

                    @Override
                    public void onButtonClicked(Activity activity) {
                      // Cancels the pending fallback so the button press and the timer do not both
                      // start SelectRoleActivity.
                      handler.removeCallbacks(r);

                      Intent i = new Intent(activity,
                          SelectRoleActivity.class);
                      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                      startActivity(i);
                      ActiveAccountNonUserActivity.this
                          .finish();

                    }
                  });
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
              // Progress is hidden before the alert. Code 316 maps to a local message, and any
              // other code shows the server's text as given.
              progressHUD.dismiss();

              //ERROR_ACCOUNT_ACTIVATED
              if (errorCode == 316) {
                alert(getString(R.string.error_account_activated));
              } else {
                alert(errorMessage);
              }
            }
          });
    }
  }

  /**
   * Lay lai ma kich hoat
   */
  private void resendActiveCode() {
    // Asks the server to send a new code to the name from the intent. Both outcomes end in an
    // alert, and code 316 gets the same already-activated message as activation.
    progressHUD.show();
    ServiceUtils.resendActiveCode(userName,
        new RequestCallback<ResponseServer>() {

          @Override
          public void onResponse(ResponseServer response) {
            progressHUD.dismiss();

            alert(getString(R.string.resend_active_code_successfull));
          }

          @Override
          public void onFailure(String errorMessage, int errorCode) {
            progressHUD.dismiss();

            //ERROR_ACCOUNT_ACTIVATED
            if (errorCode == 316) {
              alert(getString(R.string.error_account_activated));
            } else {
              alert(errorMessage);
            }
          }
        });
  }

  @Override
  public void onClick(View v) {
    // The back case falls through into default, which only breaks, so handling ends after
    // onBackPressed.
    switch (v.getId()) {
      case R.id.active_button:
        activeAccount();
        break;
      case R.id.resend_active_code_button:
        resendActiveCode();
        break;
      case R.id.backBtn:
        onBackPressed();
      default:
        break;
    }

  }

  @Override
  public void onBackPressed() {
    ActiveAccountNonUserActivity.super.onBackPressed();
  }

  /**
   * Dang ky broadcast receiver vs OTP
   */
  @Override
  public void onResume() {
    // The receiver is live only between onResume and onPause, so a code broadcast while this
    // screen is in the background is not received here.
    super.onResume();

    // register broadcast receiver vs OTP
    LocalBroadcastManager.getInstance(ActiveAccountNonUserActivity.this)
        .registerReceiver(mBroadcastReceiver,
            new IntentFilter("XENHAN_VERIFY_CODE_INTENT"));
  }

  /**
   * Xoa bo broadcast OTP
   */
  @Override
  public void onPause() {
    super.onPause();

    LocalBroadcastManager.getInstance(ActiveAccountNonUserActivity.this)
        .unregisterReceiver(mBroadcastReceiver);
  }

  /**
   * Khoi tao broadcast receiver vs OTP
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // A non-empty code is written to the field and submitted at once, the same path as the
      // button. An empty or missing extra is ignored.
      if ((intent != null) && (intent.getExtras() != null)) {
        String verifyCode = intent
            .getExtras()
            .getString("XENHAN_VERIFY_CODE", "");

        if ((!verifyCode.isEmpty())) {
          activeCodeEditText.setText(verifyCode);
          activeAccount();
        }
      }
    }
  };

  /**
   * One-button notice used for validation errors, server errors and success text, passed no click
   * listener.
   */
  private void alert(String message) {
    Utils.showAlertDialogWithOneButton(this,
        getString(R.string.menu_notification), message,
        getString(R.string.close), null);
  }

}
