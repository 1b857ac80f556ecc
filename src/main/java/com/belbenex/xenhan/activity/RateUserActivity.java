/*
 * Shows the counterpart of an order passed in the intent, lets the user pick like or dislike and
 * write a message, sends the rating to the server, and returns the updated order to the caller.
 * onCreate reads the order first, then initView fills the header from the shipper (for a
 * MerchantOrder) or the merchant (for an Order) and sets prestige, which setPrestigeView turns
 * into a coloured level label. Like and dislike taps set rateValue. Send checks the message and
 * rateValue, builds the request in getRateUser and, on success, finishes with result code 251
 * carrying the order with the rating written into it.
 */
package com.belbenex.xenhan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.RateUser;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RateUserActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = RateUserActivity.class.getSimpleName();

    /**
     * 0 means no choice yet and blocks sending; actionLike sets 1 and actionDislike sets -1, and
     * the last tap wins.
     */
    private int rateValue = 0;
    private EditText messageInput;
    private ImageView buttonLike, buttonDislike;
    private TextView tvLike, tvDislike;
    /**
     * Captured from the input by actionSendRate just before getRateUser reads it, so getRateUser
     * depends on that call order.
     */
    private String message;

    /**
     * Held as Object because it can be a MerchantOrder or an Order; every use branches on
     * instanceof, and any other type (or null) matches neither branch.
     */
    private Object order;
    /**
     * Copied from the counterpart in initView and read by setPrestigeView; stays 0 when no
     * counterpart is found.
     */
    private int prestige = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_user);

        // Must run before initView, which reads order to fill the header.
        getData();
        initView();
        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    public void initView() {
        View toolbar = findViewById(R.id.toolbar);
        View buttonBack = toolbar.findViewById(R.id.backBtn);
        buttonBack.setOnClickListener(this);

        TextView title = (TextView) toolbar.findViewById(R.id.titleText);
        title.setText(getString(R.string.rate_title));

        CircularImageView avatarImg = (CircularImageView) findViewById(R.id.userAvatarImage);
        String avatar = "";
        String name = "";
        // For a MerchantOrder the shipper is rated, for an Order the merchant. With no counterpart
        // the method returns here, before the send, like and dislike listeners and the input
        // fields are bound.
        if (order instanceof MerchantOrder) {
            if (((MerchantOrder) order).getShipper() == null) return;
            avatar = ((MerchantOrder) order).getShipper().getUserAvatar();
            name = ((MerchantOrder) order).getShipper().getUserName();
            prestige = ((MerchantOrder) order).getShipper().getPrestige();
        } else if (order instanceof Order) {
            if (((Order) order).getMerchant() == null) return;
            avatar = ((Order) order).getMerchant().getUserAvatar();
            name = ((Order) order).getMerchant().getUserName();
            prestige = ((Order) order).getMerchant().getPrestige();
        }
        // An empty or null avatar leaves the image view as laid out instead of loading anything.
        if (avatar != null && !avatar.isEmpty()) {
            ImageLoader.getInstance().displayImage(avatar, avatarImg, AppConfig.imageLoaderOptions);
        }

        TextView nameDisplay = (TextView) findViewById(R.id.userNameText);
        if (name != null && !name.isEmpty()) nameDisplay.setText(name);

        findViewById(R.id.button_send_rate).setOnClickListener(this);
        findViewById(R.id.button_like).setOnClickListener(this);
        findViewById(R.id.button_dislike).setOnClickListener(this);

        messageInput = (EditText) findViewById(R.id.input_message);
        buttonLike = (ImageView) findViewById(R.id.icon_like);
        buttonDislike = (ImageView) findViewById(R.id.icon_dislike);
        tvLike = (TextView) findViewById(R.id.like_label);
        tvDislike = (TextView) findViewById(R.id.dislike_label);
        // Runs last because it needs prestige from the branch above.
        setPrestigeView();
    }

    private void setPrestigeView(){
        ImageView userLevelIcon = (ImageView) findViewById(R.id.userLevelIcon);
        TextView userLevelText = (TextView) findViewById(R.id.userLevelText);

        // Maps prestige -1 to 4 to a level text and one colour used for both text and icon; any
        // other value matches no case and leaves both views as laid out.
        switch (prestige) {
            case -1:
                userLevelText.setText(getString(R.string.text_user_level_user_block));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_block));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_block));
                break;
            case 0:
                userLevelText.setText(getString(R.string.text_user_level_user_just_join));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_just_join));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_just_join));
                break;
            case 1:
                userLevelText.setText(getString(R.string.text_user_level_user_expirement));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_expirement));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_expirement));
                break;
            case 2:
                userLevelText.setText(getString(R.string.text_user_level_user_positive));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_positive));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_positive));
                break;
            case 3:
                userLevelText.setText(getString(R.string.text_user_level_user_trustly));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_trustly));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_trustly));
                break;
            case 4:
                userLevelText.setText(getString(R.string.text_user_level_user_verified));
                userLevelText.setTextColor(Utils.getColor(this, R.color.user_level_user_verified));
                userLevelIcon.setColorFilter(Utils.getColor(this, R.color.user_level_user_verified));
                break;
        }
    }

    /**
     * Reads the order from the intent extra. A missing extra shows an error alert, but onCreate
     * still calls initView, where neither instanceof branch matches and name and avatar stay
     * empty.
     */
    public void getData() {
        order = getIntent().getSerializableExtra("order_object_serializable");
        if (order == null) Utils.showErrorAlert(this);
    }

    /**
     * Checks run in order: empty message first, then no vote. For example, message "ok" with no
     * like or dislike tapped shows the not-voted alert and nothing is sent.
     */
    public void actionSendRate() {
        message = messageInput.getText().toString();
        if (message.isEmpty()) {
            Utils.showAlertDialogWithOneButton(this,
                    getString(R.string.error_title),
                    getString(R.string.error_rate_empty_message_warning),
                    getString(R.string.close), null);
        } else if (rateValue == 0) {
            Utils.showAlertDialogWithOneButton(this, getString(R.string.error_title),
                    getString(R.string.rate_not_vote), getString(R.string.close), null);
        } else {
            RateUser rateUser = getRateUser();
            if (rateUser != null) {
                // The progress dialog is dismissed in both callbacks, so one is always closed
                // whichever way the request ends.
                final ProgressHUD mProgressHUD = ProgressHUD.show(this, null);
                ServiceUtils.rateUser(rateUser, new RequestCallback<ResponseServer>() {
                    @Override
                    public void onResponse(ResponseServer response) {
                        // Close progress dialog
                        mProgressHUD.dismiss();

                        Utils.showAlertDialogWithOneButton(RateUserActivity.this,
                                RateUserActivity.this.getResources().getString(R.string.progress_ok),
                                RateUserActivity.this.getResources().getString(R.string.rate_sending_ok),
                                RateUserActivity.this.getResources().getString(R.string.close),
                                new OneButtonAlertClickedListener() {
                                    @Override
                                    public void onButtonClicked(Activity activity) {
                                        // Runs only after the success alert is closed: the rating
                                        // is stored in the order (setmRateValue for a
                                        // MerchantOrder, setsRateValue for an Order) and sent back
                                        // under the rated-object key, so the caller can read it
                                        // with result code 251.
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        if (order instanceof MerchantOrder) {
                                            ((MerchantOrder) order).setmRateValue(rateValue);
                                            bundle.putSerializable("com.belbenex.xenhan.key.object.rated",
                                                    (MerchantOrder) order);
                                        } else if (order instanceof Order) {

                                            ((Order) order).setsRateValue(rateValue);
                                            bundle.putSerializable("com.belbenex.xenhan.key.object.rated",
                                                    (Order) order);
                                        }
                                        intent.putExtras(bundle);
                                        setResult(251, intent);
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        // Close progress dialog
                        mProgressHUD.dismiss();
                        // Shows the server's message and keeps the screen open, so the user can
                        // change the input and send again.
                        Utils.showAlertDialogWithMessage(RateUserActivity.this,
                                getString(R.string.error_title),
                                errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Builds the request from the session id, rateValue, message, the rated user's id and the
     * order id, adding latitude and longitude only when the GPS tracker reports it can get a
     * location.
     */
    public RateUser getRateUser() {
        RateUser rateUser = new RateUser();
        rateUser.setSessionId(AppConfig.session_id);
        rateUser.setRateValue(rateValue);

        if (order instanceof MerchantOrder) {
            // The counterpart is non-null here when reached through the send button, because that
            // listener is only bound after initView passed the same null check.
            rateUser.setRateUser(((MerchantOrder) order).getShipper().getUserId());
            rateUser.setOrderId(((MerchantOrder) order).getOrderId());
        } else if (order instanceof Order) {
            rateUser.setRateUser(((Order) order).getMerchant().getUserId());
            rateUser.setOrderId(((Order) order).getOrderId());
        }
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (gpsTracker.canGetLocation()) {
            rateUser.setUserLat(gpsTracker.getLatitude());
            rateUser.setUserLong(gpsTracker.getLongitude());
        }
        rateUser.setRateMessage(message);
        return rateUser;
    }

    /**
     * Marks like as selected by swapping both icons and giving the like label the highlight colour
     * and the dislike label the plain one, so only one choice looks active.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void actionLike() {
        rateValue = 1;
        buttonLike.setImageResource(R.drawable.icon_liked2);
        buttonDislike.setImageResource(R.drawable.icon_dislike2);

        tvLike.setTextColor(ContextCompat.getColor(RateUserActivity.this, R.color.vndirect_org));
        tvDislike.setTextColor(ContextCompat.getColor(RateUserActivity.this, R.color.input_title_text));
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void actionDislike() {
        // Mirror of actionLike: the dislike icon and label become the highlighted pair.
        rateValue = -1;
        buttonLike.setImageResource(R.drawable.icon_like2);
        buttonDislike.setImageResource(R.drawable.icon_disliked2);

        tvLike.setTextColor(ContextCompat.getColor(RateUserActivity.this, R.color.input_title_text));
        tvDislike.setTextColor(ContextCompat.getColor(RateUserActivity.this, R.color.vndirect_org));
    }

    /**
     * Routes taps by view id; the like and dislike ids are the outer buttons, while the icons and
     * labels bound in initView are only restyled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            onBackPressed();
        } else if (id == R.id.button_send_rate) {
            actionSendRate();
        } else if (id == R.id.button_like) {
            actionLike();
        } else if (id == R.id.button_dislike) {
            actionDislike();
        }
    }

    /**
     * Leaves without calling setResult, so the caller receives the default cancelled result and no
     * updated order.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
