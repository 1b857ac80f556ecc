/*
 * Shows a dialog with a user's profile and buttons to reach that user by phone, SMS, email or
 * Facebook, plus the shipper location screen when an order is given. The constructor swaps the
 * given user for a newer copy from UserObserver when one exists. It keeps a separate transaction
 * phone number only when that number differs from the profile phone. onCreate then hides or
 * disables the controls that lack data, wires every button to onClick and binds the user into the
 * layout. onClick picks one id for the Facebook actions and dispatches by view id.
 */
package com.belbenex.xenhan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.ShipperPositionActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

public class UserProfileDialog extends Dialog implements View.OnClickListener {
    /**
     * Screen name reported to analytics in onCreate.
     */
    private static String TAG = UserProfileDialog.class.getSimpleName();
    ViewDataBinding mBinding;
    String profilePhoneNumber;
    MerchantOrder order = null;
    BaseUser user;
    Context context;
    /**
     * Phone number from the post. It is null when it matches the profile phone, which hides the
     * transaction row.
     */
    String transactionPhoneNumber;
    AppPreferences kSharePreferences;

    /**
     *
     * @param context
     * @param user            tren facebook
     * @param phoneNumber     post cua merchant
     * @param order          merchantOrder
     */

    public UserProfileDialog(Context context, BaseUser user, String phoneNumber, MerchantOrder order) {
        super(context);
        // Refreshed from UserObserver when possible; the phone comparison below still uses the
        // user that was passed in.
        this.user = getNewerObjFromDB(user);
        this.context = context;
        // The comparison that follows ignores case and surrounding spaces, so " 123 " and "123"
        // count as equal and transactionPhoneNumber becomes null.
        transactionPhoneNumber = phoneNumber;
        /**
         * ko cần hiện. điện thoại postte mà đứa bài thân là một
         */
        if (user.getUserPhone() != null && phoneNumber != null && user.getUserPhone().trim().equalsIgnoreCase(phoneNumber.trim()))
            transactionPhoneNumber = null;
        this.kSharePreferences = new AppPreferences(context);
        this.order = order;
    }

    /**
     * Returns null for a null user. Otherwise it returns the UserObserver copy with the same user
     * id, or the passed object when none is found.
     */
    private BaseUser getNewerObjFromDB(BaseUser user) {
        BaseUser newUser = null;
        if (user != null) {
            newUser = UserObserver.getInstance().getUserById(user.getUserId());
            if (null == newUser) {
                newUser = user;
            }
        }
        return newUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Set content
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_user_profile, null, false);
        setContentView(mBinding.getRoot());
        this.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        CircularImageView profileImage = (CircularImageView) findViewById(R.id.userAvatarImage);
        ImageView btnPhone = (ImageView) findViewById(R.id.btnPhone);
        ImageView btnSms = (ImageView) findViewById(R.id.btnSms);
        ImageView btnFaceSms = (ImageView) findViewById(R.id.btnFaceSms);
        ImageView btnFaceProfile = (ImageView) findViewById(R.id.btnFaceProfile);
        ImageView btnTransactionPhone = (ImageView) findViewById(R.id.transactionCallBtn);
        ImageView btnTransactionSms = (ImageView) findViewById(R.id.transactionSmsBtn);

        // Read from the refreshed user, which may differ from the user whose phone was compared in
        // the constructor.
        profilePhoneNumber = user.getUserPhone();
        /**
         * ko co thi an di
         */
        if (transactionPhoneNumber == null || transactionPhoneNumber.isEmpty()) {
            // Disabling the buttons keeps them from firing even though listeners are attached
            // further down.
            btnTransactionPhone.setEnabled(false);
            btnTransactionSms.setEnabled(false);
            findViewById(R.id.phoneTransactionLayout).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }
        /**
         * so neu phone trong bai post va phone a da sign up la giong nhau
         */
        if (transactionPhoneNumber != null && profilePhoneNumber != null && transactionPhoneNumber.equals(profilePhoneNumber)) {
            // This comparison is exact, with no trimming or case folding. The row is hidden, but
            // the buttons stay enabled.
            findViewById(R.id.phoneTransactionLayout).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }


        /**
         * ko có địa chỉ fb
         */
        if (AppConfig.user.getFacebookId() == null || AppConfig.user.getFacebookId().isEmpty() || user.getUserFacebook() == null || user.getUserFacebook().isEmpty()) {
            // The Facebook actions need both the signed-in app user's Facebook id (AppConfig.user)
            // and a Facebook entry on the shown user. If either is missing, both buttons are
            // disabled and show their disabled icons.
            btnFaceSms.setEnabled(false);
            btnFaceProfile.setEnabled(false);
            btnFaceSms.setImageResource(R.drawable.fb_msg_disable);
            btnFaceProfile.setImageResource(R.drawable.icon_fb_call_disable);
        }

        ((TextView) findViewById(R.id.transactionPhoneText)).setText(transactionPhoneNumber);
        btnPhone.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        btnFaceSms.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        btnFaceProfile.setOnClickListener(this);
        btnTransactionPhone.setOnClickListener(this);
        btnTransactionSms.setOnClickListener(this);
        findViewById(R.id.emailBtn).setOnClickListener(this);

        // Reports this dialog as a screen view under TAG.
        ProjectApplication.getInstance().trackScreenView(TAG);

        findViewById(R.id.btnShipperLocation).setOnClickListener(this);

        // The location button needs an order to pass on, so it is hidden when order is null.
        if (order != null)
            findViewById(R.id.btnShipperLocation).setVisibility(View.VISIBLE);
        else findViewById(R.id.btnShipperLocation).setVisibility(View.GONE);
        // Done last, after the view setup, so the layout expressions see the final user.
        mBinding.setVariable(BR.user, user);
    }

    @Override
    public void onClick(View v) {
        long userId;
        // Picks the id passed to the Facebook actions: shipper id first, then merchant id, then
        // user id. Example: shipper id 0 and merchant id 7 give 7.
        if (user.getShipperId() > 0) {
            userId = user.getShipperId();
        } else if (user.getMerchantId() > 0) {
            userId = user.getMerchantId();
        } else {
            userId = user.getUserId();
        }


        switch (v.getId()) {
            case R.id.userAvatarImage:
                UserInformationActivity.showUserInformationActivity(context, user, false);
                break;
            case R.id.btnSms:
                // The null check keeps the SMS and call actions from starting with no number; an
                // empty number still goes through.
                if (profilePhoneNumber != null)
                    Utils.sendSms(context, profilePhoneNumber, "");
                break;
            case R.id.btnPhone:
                if (profilePhoneNumber != null)
                    Utils.call(context, profilePhoneNumber);
                break;
            case R.id.btnFaceSms:
                Utils.callToFBMessenger(userId, user.getFbid(), context);
                break;
            case R.id.btnShipperLocation:
                Bundle bundle = new Bundle();
                // The order travels as a Serializable extra under this key, so the receiving
                // screen must read it back with the same key.
                bundle.putSerializable("order_object_serializable", order);
                Intent myIntent = new Intent(context, ShipperPositionActivity.class);
                myIntent.putExtras(bundle);
                context.startActivity(myIntent);
                break;
            case R.id.btnFaceProfile:
                Utils.openFacebookProfile(userId, user.getFbid(), context);
                break;
            case R.id.transactionCallBtn:
                if (transactionPhoneNumber != null)
                    Utils.call(context, transactionPhoneNumber);
                break;
            case R.id.transactionSmsBtn:
                if (transactionPhoneNumber != null)
                    Utils.sendSms(context, transactionPhoneNumber, "");
                break;
            case R.id.emailBtn:
                sendEmail(user.getEmail());
                break;
        }
    }

    /**
     * Opens a chooser listing apps that handle ACTION_SEND with this type, prefilled with the
     * address, a subject and an empty body.
     */
    public void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Add your Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(emailIntent, ""));
    }
}
