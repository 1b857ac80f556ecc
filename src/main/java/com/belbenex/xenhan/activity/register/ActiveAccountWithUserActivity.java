/*
 * Activation screen where the user types the user name beside the code, optionally prefilled from
 * the launching intent. onCreate binds the views, and onTouchViewListener adds keyboard hiding,
 * hint toggling and a six-character upper-case code filter. activeAccount checks both fields and
 * sends the name, code, device id and optional location through ServiceUtils.active. On success it
 * stores the session in AppConfig and the name in preferences, then opens SelectRoleActivity.
 * resendActiveCode requests a new code for the typed name, and a local broadcast, registered while
 * the screen is resumed, can fill the code and submit it.
 */
package com.belbenex.xenhan.activity.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
 * Kich hoat tai khoan can nhap user name
 */
public class ActiveAccountWithUserActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Holds the last code read from the field or the broadcast; as an instance field, each
	 * activity keeps its own value.
	 */
	private String verifyCode; // Xacs minh ma kich hoat
	private ProgressHUD progressHUD; // Progress dialog
	private AppPreferences appPreferences; // Chua cac cap Key-Value trong ung
											// dung
	private EditText userNameEditText;
	private EditText verifyCodeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_account_with_username);

		userNameEditText = (EditText) findViewById(R.id.active_user_editText);
		verifyCodeEditText = (EditText) findViewById(R.id.active_code_editText);

		findViewById(R.id.active_button).setOnClickListener(this);
		findViewById(R.id.resend_active_code_button).setOnClickListener(this);

		progressHUD = new ProgressHUD(ActiveAccountWithUserActivity.this, null);
		appPreferences = new AppPreferences(ActiveAccountWithUserActivity.this);

		View toolbar = findViewById(R.id.toolbar);
		toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
		TextView titleText = (TextView) toolbar.findViewById(R.id.titleText);
		titleText.setText(getString(R.string.active_account_screen_label));

		// receive data from pre activity
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			String userName = getIntent().getExtras().getString(
					"com.belbenex.xenhan.key.account.current.user.name", "");
			// The prefill is shown as received; activeAccount trims it on submit.
			userNameEditText.setText(userName);
		}

		onTouchViewListener();
	}

	/**
	 * Khoi tao cac su kien touch hoac focus view
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private void onTouchViewListener() {
		// hide keyboard when touch outside EditText
		View view = this.findViewById(android.R.id.content);
		// Returning false leaves the touch unconsumed, so scrolling and child views still receive
		// it after the keyboard is hidden.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideKeyboard(ActiveAccountWithUserActivity.this, v);
				return false;
			}
		});

		View scrollView = findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideKeyboard(ActiveAccountWithUserActivity.this, v);
				return false;
			}
		});

		// Each field drops its hint while focused and gets it back when focus leaves.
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

		verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					verifyCodeEditText.setHint(getString(R.string.input_active_code_hint));
				} else {
					verifyCodeEditText.setHint("");
				}

			}
		});

		// Letters are upper-cased as entered and input is capped at six characters, including text
		// set from the broadcast.
		verifyCodeEditText.setFilters(new InputFilter[] {
				new InputFilter.AllCaps(), new InputFilter.LengthFilter(6) });

		verifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done submits and counts as handled; other actions fall back to default
				// keyboard behaviour.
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
	 * Kich hoat tai khoan
	 */
	private void activeAccount() {
		// The name is trimmed before both the empty check and the request, so spaces alone are
		// rejected. The name is checked before the code, so with both fields empty only the name
		// error appears.
		final String userName = userNameEditText.getText().toString().trim();
		if ((userName.isEmpty())) {
			alert(getString(R.string.error_empty_user_name));
		} else {
			verifyCode = verifyCodeEditText.getText().toString();
			if ((verifyCode.isEmpty())) {
				alert(getString(R.string.error_empty_active_code_input));
			} else {
				progressHUD.show();
				// -1 goes to the server when no device id has been stored.
				long deviceId = appPreferences.getLong(
						AppConfig.KEY_DEVICE_ID(), -1);
				ActiveAccountRequest account = new ActiveAccountRequest();
				account.setDeviceId(deviceId);
				account.setUserActive(userName);
				account.setActiveCode(verifyCode);

				final GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
				// Latitude and longitude are set only when the tracker can get a location;
				// otherwise the request omits them.
				if (gpsTracker.canGetLocation()) {
					account.setUserLat(gpsTracker.getLatitude());
					account.setUserLong(gpsTracker.getLongitude());
				}

				ServiceUtils.active(account,
						new RequestCallback<ResponseLogin>() {

							@Override
							public void onResponse(final ResponseLogin response) {
								progressHUD.dismiss();

								// Fallback: if the dialog's button is not pressed within three
								// seconds, this opens SelectRoleActivity on its own.
								final Handler handler = new Handler();
								Runnable r = new Runnable() {
									@Override
									public void run() {
										Intent i = new Intent(
												ActiveAccountWithUserActivity.this,
												SelectRoleActivity.class);
										// The combined flags start SelectRoleActivity as the root
										// of a new task, clearing this screen from back
										// navigation.
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
										ActiveAccountWithUserActivity.this
												.finish();
									}
								};
								handler.postDelayed(r, 3000);
								// Stores the trimmed name under the same key the launching intent
								// used for its extra.
								appPreferences
										.putString(
												"com.belbenex.xenhan.key.account.current.user.name",
												userName);
								// Session id and user are placed in static AppConfig fields before
								// the database is opened.
								AppConfig.session_id = response
										.getSessionId();
								AppConfig.user = response.getUser();
								ProjectApplication.getInstance().openDB();

								Utils.showAlertDialogWithOneButton(
										ActiveAccountWithUserActivity.this,
										getString(R.string.progress_ok),
										getString(R.string.active_account_successfull),
										getString(R.string.btn_ok),
										new OneButtonAlertClickedListener() {

											@Override
											public void onButtonClicked(Activity activity) {
												// Removes the pending fallback so navigation happens
												// once, from the button.
												handler.removeCallbacks(r);

												Intent i = new Intent(activity,
														SelectRoleActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(i);
												ActiveAccountWithUserActivity.this
														.finish();
											}
										});
							}

							@Override
							public void onFailure(String errorMessage, int errorCode) {
								// Code 316 gets the local already-activated message; any other
								// failure shows the server's text.
								progressHUD.dismiss();

								// ERROR_ACCOUNT_ACTIVATED
								if (errorCode == 316) {
									alert(getString(R.string.error_account_activated));
								} else {
									alert(errorMessage);
								}
							}
						});
			}
		}
	}

	/**
	 * Lay lai ma kich hoat
	 */
	private void resendActiveCode() {
		// The name is sent as typed, without the trim activeAccount applies.
		final String user = userNameEditText.getText().toString();
		if ((user.isEmpty())) {
			alert(getString(R.string.error_empty_user_name));
		} else {
			progressHUD.show();
			ServiceUtils.resendActiveCode(user,
					new RequestCallback<ResponseServer>() {

						@Override
						public void onResponse(ResponseServer response) {
							progressHUD.dismiss();

							alert(getString(R.string.resend_active_code_successfull));
						}

						@Override
						public void onFailure(String errorMessage, int errorCode) {
							progressHUD.dismiss();

							// ERROR_ACCOUNT_ACTIVATED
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
	 * Dang ky broadcast receiver vs OTP
	 */
	@Override
	public void onResume() {
		// The receiver exists only between onResume and onPause, so broadcasts while paused are
		// not delivered here.
		super.onResume();

		// register broadcast receiver vs OTP
		LocalBroadcastManager.getInstance(ActiveAccountWithUserActivity.this)
				.registerReceiver(mBroadcastReceiver,
						new IntentFilter("XENHAN_VERIFY_CODE_INTENT"));
	}

	/**
	 * Xoa bo broadcast OTP
	 */
	@Override
	public void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(ActiveAccountWithUserActivity.this)
				.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Khoi tao broadcast receiver vs OTP
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ((intent != null) && (intent.getExtras() != null)) {
				// Writes the shared field, then fills the code box and submits. activeAccount
				// rereads the code from the box, so the six-character filter applies to what is
				// sent.
				verifyCode = intent
						.getExtras()
						.getString("XENHAN_VERIFY_CODE", "");

				if ((!verifyCode.isEmpty())) {
					verifyCodeEditText.setText(verifyCode);
					activeAccount();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The back case falls through into default, which only breaks.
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
		ActiveAccountWithUserActivity.super.onBackPressed();
	}

	/**
	 * One-button notice for errors and confirmations, shown with no click listener.
	 */
	private void alert(String message) {
		Utils.showAlertDialogWithOneButton(ActiveAccountWithUserActivity.this,
				getString(R.string.menu_notification), message,
				getString(R.string.close), null);
	}

}
