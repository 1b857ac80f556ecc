/*
 * Starts a Facebook login from the given activity, asking for the listed read permissions, and
 * shows a progress HUD until the login ends. On success the access token goes to
 * Utils.facebookGraphRequest; an error or a cancel shows an alert instead. The result reaches the
 * SDK only through onActivityResult, which hands it to the callback manager created in the
 * constructor.
 */
package com.belbenex.xenhan.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.Arrays;

public class FacebookSignin extends AppCompatActivity {

	private String TAG = getClass().getSimpleName();
	private CallbackManager callbackManager;
	private Activity context;

	public FacebookSignin(Activity activity) {
		this.context = activity;
		this.callbackManager = CallbackManager.Factory.create();
	}

	public void signin() {
		// The HUD is final so the anonymous callback below can dismiss it.
		final ProgressHUD progressHUD = new ProgressHUD(context, R.style.ProgressHUD, null);
		progressHUD.show();
		LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email", "user_birthday", "user_friends", "user_about_me"));
		// Each of the three outcomes dismisses the HUD first, so it never stays on screen after
		// the login ends.
		LoginManager.getInstance().registerCallback(callbackManager, (new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				progressHUD.dismiss();
				Utils.facebookGraphRequest(context, loginResult.getAccessToken());
			}

			@Override
			public void onError(FacebookException error) {
				progressHUD.dismiss();
				Utils.showErrorAlert(context);
			}

			@Override
			public void onCancel() {
				progressHUD.dismiss();
				Utils.showAlertDialogWithOneButton(context, context.getString(R.string.warning_alert_title), context.getString(R.string.facebook_cancel_warning), context.getString(R.string.close), null);
			}
		}));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
