/*
 * Support screen: buttons place a call, open the support web page or fan page, or send a typed
 * message. A TextWatcher copies the input into message for the empty check. Sending builds a
 * SupportMessage from the trimmed view text, the session id and the tracker's coordinates, then
 * posts it through ServiceUtils. Success shows an alert whose button closes the screen, and
 * failure shows the server's error text.
 */
package com.belbenex.xenhan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.SupportMessage;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

public class SupportActivity extends Activity implements View.OnClickListener {
    private static String TAG = SupportActivity.class.getSimpleName();
    private TextView inputMessage;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activiy_support);
        initView();
        //----------
        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    public void initView() {
        View toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.titleText);
        title.setText(this.getString(R.string.menu_support));
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.button_call).setOnClickListener(this);
        findViewById(R.id.button_web).setOnClickListener(this);
        findViewById(R.id.button_facebook).setOnClickListener(this);
        findViewById(R.id.sendBtn).setOnClickListener(this);

        //==============================
        inputMessage = (TextView) findViewById(R.id.input_message);
        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // message stays null until the first edit, so an untouched field counts as empty
                // in actionSendSupport.
                message = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void actionSendSupport() {
        // The empty check uses the mirrored text, trimmed; the text actually sent is re-read from
        // the view and trimmed.
        if (message == null || message.trim().isEmpty()) {
            Utils.showAlertDialogWithOneButton(this, getString(R.string.error_title), getString(R.string.support_empty), getString(R.string.close), null);
        } else {
            final ProgressHUD mProgressHUD;
            // The HUD appears before the message is built and is dismissed in each request
            // callback.
            mProgressHUD = ProgressHUD.show(this, null);

            SupportMessage supportMessage = getSupportMessage();
            if (supportMessage == null) {
                Utils.showErrorAlert(this);
            } else {
                ServiceUtils.sendSupportRequi(supportMessage, new RequestCallback<ResponseServer>() {
                    @Override
                    public void onResponse(ResponseServer response) {
                        mProgressHUD.dismiss();

                        Utils.showAlertDialogWithOneButton(SupportActivity.this,
                                getResources().getString(R.string.progress_ok),
                                getResources().getString(R.string.support_sended_ok),
                                getResources().getString(R.string.close),
                                new OneButtonAlertClickedListener() {
                                    @Override
                                    public void onButtonClicked(Activity activity) {
                                        // The screen closes only when the success alert's button
                                        // is pressed, not when the response arrives.
                                        SupportActivity.this.finish();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        // Dismissing first keeps the HUD from covering the error alert; the typed
                        // text stays in place for another try.
                        mProgressHUD.dismiss();
                        Utils.showAlertDialogWithMessage(SupportActivity.this, getString(R.string.error_title), errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Coordinates are read from the GPS tracker as they are, without a canGetLocation check.
     */
    public SupportMessage getSupportMessage() {
        SupportMessage supportMessage = new SupportMessage();
        String message = inputMessage.getText().toString();
        supportMessage.setSupportMessage(message.trim());
        supportMessage.setSessionId(AppConfig.session_id);
        supportMessage.setUserLat(ProjectApplication.getGpsTracker().getLatitude());
        supportMessage.setUserLong(ProjectApplication.getGpsTracker().getLongitude());
        return supportMessage;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                onBackPressed();
                break;

            case R.id.button_call:
                Utils.call(this, AppConfig.SUPPORT_PHONE_NUMBER);
                break;

            case R.id.button_web:
                Utils.openWeb(this, AppConfig.SUPPORT_HOME_PAGE);
                break;

            case R.id.button_facebook:
                Utils.openWeb(this, AppConfig.SUPPORT_FANPAGE);
                break;

            case R.id.sendBtn:
                actionSendSupport();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
