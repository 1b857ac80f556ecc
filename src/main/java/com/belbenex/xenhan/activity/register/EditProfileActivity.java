/*
 * Shows the signed-in user's profile for editing (name, phone, email, gender, avatar and inviter)
 * and a second panel for changing the password, with tab buttons switching between the two.
 * onCreate wires the views and then copies the static profileUser into them, so a caller must set
 * profileUser before starting the screen. Saving runs actionSaveProfile, then validateInputValue,
 * then saveProfile, which posts to ServiceUtils.updateProfile and replaces AppConfig.user on
 * success. The avatar and inviter fields are filled in the background: the image picker and crop
 * dialog set avatar and avatarCached, while contact picks or typed numbers run startTimer lookups
 * that set invitor. saveProfile later reads avatar, avatarCached and invitor.
 */
package com.belbenex.xenhan.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.data.MyLog;
import com.belbenex.xenhan.dialog.CropImageDialog;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.media.ImagePicker;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.request.ChangePasswordRequest;
import com.belbenex.xenhan.model.request.FileInfo;
import com.belbenex.xenhan.model.request.UpdateProfileRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;

/**
 * Registered as the click listener for the back button, the avatar, the save button and the
 * password OK area; onClick routes each by view id.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static hand-off set by whoever opens this screen; it is read once in setCurrentUser during
     * onCreate, and if it is null every field starts empty.
     */
    public static BaseUser profileUser;

    /**
     * Local reference to profileUser, taken in setCurrentUser and used only to fill the views.
     */
    private BaseUser user;

    private EditText inputUserName;
    private EditText inputUserEmail;
    private EditText inputUserPhone;
    private TextView userNameDisplay;
    private TextView errorUserName;
    private TextView errorUserPhone;
    private TextView errorUserEmail;
    private CircularImageView userAvatarImage;
    private RadioGroup radioGroupGender;
    /**
     * Cropped image chosen in onActivityResult; when non-null, saveProfile reads it fully into
     * memory and sends it Base64-encoded.
     */
    private File avatar;
    private String email;
    private String phone;
    private String name;
    private String avatarCached;
    /**
     * validateInputValue only ever sets this to false, so actionSaveProfile sets it back to true
     * after a failed check; otherwise the next save would fail without any error.
     */
    private boolean validateInput = true;
    /**
     * Stays 0 when no radio button is checked, and keeps the value of the previous save attempt on
     * this screen.
     */
    private int gender = 0;

    private EditText oldPasswordText;
    private EditText retypePasswordText;
    private EditText newPasswordText;

    /**
     * Only one of these two panels is visible at a time; changeTab swaps them and the password
     * panel starts hidden.
     */
    View editProfileLayout;
    View changePasswordLayout;

    /**
     * Kept in fields so onRequestPermissionsResult can hand the system's answer back to the
     * pending request.
     */
    private PermissionUtil.PermissionRequestObject mCameraPermissionRequest;
    private PermissionUtil.PermissionRequestObject contactPermissionRequest;
    private TextView titleText;

    public EditText inviterPhoneText;
    public EditText inviterNameText;

    /**
     * Holds at most one pending inviter lookup; startTimer cancels the previous timer before it
     * creates a new one.
     */
    private Timer timer = null;
    /**
     * Inviter confirmed by the server or taken from the profile; saveProfile sends its id, and a
     * non-empty inviter phone with this still null blocks the save.
     */
    private BaseUser invitor = null;

    /**
     * In-flight lookup call, cancelled before a newer lookup starts so that only the latest
     * request stays active.
     */
    private Call call;
    /**
     * Request code that tells a contact pick apart from image picker results in onActivityResult.
     */
    private final int PICK_INVITER_PHONE = 10221;

    private final String TAG = getClass().getSimpleName();

    private AppPreferences kAppPreferences;

    /**
     * initView must run before setCurrentUser because setCurrentUser writes into the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        kAppPreferences = new AppPreferences(this);

        initView();

        setCurrentUser();

        View tabLayout = findViewById(R.id.tabbarLayout);

        // The tab bar that leads to the password panel is shown only when there is no current
        // AccessToken or it has expired; with a valid token it is hidden and the profile panel
        // stays the only one shown.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ((accessToken == null) || accessToken.isExpired()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        Utils.hideKeySoft(EditProfileActivity.this);
    }

    public void initView() {
        View toolbar = findViewById(R.id.toolbar);

        View buttonBack = toolbar.findViewById(R.id.backBtn);
        buttonBack.setOnClickListener(this);

        // Kept as a field because changeTab rewrites the title when the panel changes.
        titleText = (TextView) toolbar.findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.profile_info));

        //initialize Controls EditProfileActivity
        initProfileView();

        //init Change Password
        initChangePasswordView();
    }

    private void initProfileView() {
        inputUserName = (EditText) findViewById(R.id.edit_userName);
        inputUserPhone = (EditText) findViewById(R.id.edit_userPhone);
        inputUserEmail = (EditText) findViewById(R.id.edit_email);

        radioGroupGender = (RadioGroup) findViewById(R.id.edit_userGender);

        userNameDisplay = (TextView) findViewById(R.id.userNameText);
        userAvatarImage = (CircularImageView) findViewById(R.id.userAvatarImage);
        userAvatarImage.setOnClickListener(this);

        findViewById(R.id.button_save_profile).setOnClickListener(this);
        findViewById(R.id.okLayout).setOnClickListener(this);

        errorUserName = (TextView) findViewById(R.id.userName_error);
        errorUserPhone = (TextView) findViewById(R.id.userPhone_error);
        errorUserEmail = (TextView) findViewById(R.id.userEmail_error);

        editProfileLayout = findViewById(R.id.editProfileLayout);
        editProfileLayout.setVisibility(View.VISIBLE);

        inviterPhoneText = (EditText) findViewById(R.id.introducerPhoneText);
        inviterNameText = (EditText) findViewById(R.id.introducerNameText);

        // Starts the contact-pick flow; the chosen number comes back through onActivityResult with
        // PICK_INVITER_PHONE.
        findViewById(R.id.introducerPhoneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInviterPhone();
            }
        });

        // Each edit that leaves 9 or more trimmed characters restarts the lookup timer. For
        // example, typing "0912345678" triggers a lookup at the 9th and again at the 10th
        // character, and the second call cancels the first timer.
        inviterPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = inviterPhoneText.getText().toString().trim();
                // Lookups start only at 9 or more trimmed characters; shorter input no longer names
                // the inviter selected before.
                if (phone.length() >= 9) startTimer(300);
                else invitor = null;
            }
        });

        // Input on focus event
        inputFocusProfile();
    }

    private void initChangePasswordView() {
        oldPasswordText = (EditText) findViewById(R.id.oldPasswordText);
        // Reads inputUserName, so initProfileView must already have run; the three password fields
        // take the same typeface as the name field.
        oldPasswordText.setTypeface(inputUserName.getTypeface());

        retypePasswordText = (EditText) findViewById(R.id.retypePasswordText);
        retypePasswordText.setTypeface(inputUserName.getTypeface());

        newPasswordText = (EditText) findViewById(R.id.newPasswordText);
        newPasswordText.setTypeface(inputUserName.getTypeface());

        changePasswordLayout = findViewById(R.id.changePasswordLayout);
        // Starts hidden; only changeTab makes it visible.
        changePasswordLayout.setVisibility(View.GONE);

        // Input on focus event
        inputFocusChangePassword();
    }

    /**
     * Show the user passed in profileUser on screen.
     * If the user has no phone, the saved default phone is shown instead.
     */
    public void setCurrentUser() {

        // A null profileUser skips the whole block, leaving every input empty and invitor null.
        this.user = profileUser;

        if (user != null) {
            // Set user's name
            if (user.getUserName() != null) {
                inputUserName.setText(user.getUserName());
                userNameDisplay.setText(user.getUserName());
            }

            // Set user's phone number
            if (user.getUserPhone() != null && !user.getUserPhone().isEmpty()) {
                // An empty or missing phone falls back to the number saved under
                // KEY_DEFAULT_PHONE, which saveProfile writes on the first save with a phone.
                inputUserPhone.setText(user.getUserPhone());
            } else {
                String phoneNumber = kAppPreferences.getString(AppConfig.KEY_DEFAULT_PHONE(),"");
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    inputUserPhone.setText(phoneNumber);
                }
            }

            // Set user's email
            if (user.getEmail() != null) inputUserEmail.setText(user.getEmail());

            // Set user's gender
            if (user.getGender() == FieldsConstant.GENDER_FEMALE) {
                // Only the two known gender constants check a button; any other value leaves the
                // group unchecked, and actionSaveProfile then keeps the gender field at 0.
                RadioButton genderFemale = (RadioButton) radioGroupGender.findViewById(R.id.gender_female);
                genderFemale.setChecked(true);
            } else if (user.getGender() == FieldsConstant.GENDER_MALE) {
                RadioButton genderMale = (RadioButton) radioGroupGender.findViewById(R.id.gender_male);
                genderMale.setChecked(true);
            }

            // Set user's avatar
            if (user.getUserAvatar() != null) {
                // Loads the remote avatar URL asynchronously into the circular view, using the
                // shared display options.
                ImageLoader.getInstance().displayImage(user.getUserAvatar(), userAvatarImage, AppConfig.imageLoaderOptions);
            }

            // inviter
            if (user.getInviter() != null) {
                // An inviter that is already set locks the phone field and pick button so it can't
                // be changed. Setting this text also fires the watcher, which for 9 or more
                // characters starts a lookup whose answer can replace or clear invitor.
                inviterPhoneText.setText(user.getInviter().getUserPhone());
                inviterNameText.setText(user.getInviter().getDisplayName());
                inviterPhoneText.setEnabled(false);
                findViewById(R.id.introducerPhoneBtn).setEnabled(false);
                invitor = user.getInviter();
            }
        }
    }

    /**
     * The contact picker uses PICK_INVITER_PHONE; every other request code is passed to
     * ImagePicker, which handles camera and gallery results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PICK_INVITER_PHONE) {
            if (intent != null) {
                Uri contactData = intent.getData();
                if (contactData != null) {
                    // Looks up the picked contact row to get its id and whether it has any phone
                    // numbers.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);

                    if (c != null &&  c.moveToFirst()) {
                        // The contact id is put straight into the phone query's selection, which
                        // then matches every phone row of that contact.
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Reads every number stored for the contact; none, one or several can
                            // come back, and each case is handled below.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
                                    null);

                            final List<String> listPhones = new ArrayList<String>();

                            if (phones != null && phones.moveToFirst()) {
                                do {
                                    listPhones.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                } while (phones.moveToNext());
                            }

                            // With one number, it is normalised by Utils.toVNPhone and set as the
                            // text. setText already fires the watcher's startTimer(300) for 9 or
                            // more characters, and the startTimer(50) after it replaces that
                            // timer.
                            if (listPhones.size() == 1) {
                                String text = listPhones.get(0);
                                text = Utils.toVNPhone(text);
                                inviterPhoneText.setText(text);
                                startTimer(50);
                            }

                            // With several numbers, a list dialog lets the user pick one, and each
                            // pick goes through the same normalise-and-lookup steps as a single
                            // number.
                            if (listPhones.size() > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                final AlertDialog contactDialog = builder.create();
                                LayoutInflater inflater = getLayoutInflater();
                                View convertView = inflater.inflate(R.layout.dialog_choose_contact, null);
                                contactDialog.setView(convertView);
                                contactDialog.setTitle(getString(R.string.select_number_phone));
                                ListView lv = (ListView) convertView.findViewById(R.id.lv);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listPhones);
                                lv.setAdapter(adapter);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String text = listPhones.get(position);
                                        text = Utils.toVNPhone(text);
                                        inviterPhoneText.setText(text);
                                        startTimer(50);
                                        contactDialog.dismiss();
                                    }
                                });
                                contactDialog.show();
                            }

                            // Both cursors are closed here, including when no numbers or no dialog
                            // came of the query.
                            if (phones != null) {
                                phones.close();
                            }
                        }
                    }

                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            // A picked image is not used directly: it goes through CropImageDialog first, and only
            // the cropped file becomes the avatar.
            ImagePicker.handleActivityResult(requestCode, resultCode, intent, this, new ImagePicker.Callbacks() {
                @Override
                public void onImagePickerError(Exception e, ImagePicker.ImageSource source) {
                    MyLog.e(TAG, e.getMessage());
                }

                @Override
                public void onImagePicked(File imageFile, ImagePicker.ImageSource source) {
                    Log.i(TAG, imageFile.getPath());
                    // LOAD IMAGE
                    Dialog dialogCrop = new CropImageDialog(EditProfileActivity.this,
                            imageFile,
                            new CropImageDialog.SelectImageCropped() {
                                @Override
                                public void onClickOkListener(File image, Dialog dialog) {

                                    // A missing or null crop result leaves the previous avatar in
                                    // place and shows a generic error.
                                    if (image != null && image.exists()) {
                                        avatar = image;
                                        // The URI is stored alongside the file so the preview and,
                                        // after saving, AppConfig.user can show the new image
                                        // without downloading it.
                                        avatarCached = "file://" + image.getPath();
                                        ImageLoader.getInstance().displayImage(avatarCached,
                                                userAvatarImage, AppConfig.imageLoaderOptions);
                                    } else {
                                        Utils.showErrorAlert(EditProfileActivity.this);
                                    }

                                    dialog.dismiss();
                                }
                            });
                    dialogCrop.show();
                }

                @Override
                public void onCanceled(ImagePicker.ImageSource source) {

                }
            });
        }
    }

    /**
     * Store value input on UI then validate input
     */

    public void actionSaveProfile() {

        // Values are trimmed before they are validated and sent, so "  Anna " is checked and saved
        // as "Anna".
        this.name = inputUserName.getText().toString().trim();
        this.phone = inputUserPhone.getText().toString().trim();
        this.email = inputUserEmail.getText().toString().trim();

        // If no radio button is checked, gender keeps its previous value.
        int checked = radioGroupGender.getCheckedRadioButtonId();
        if (checked == R.id.gender_male) {
            gender = FieldsConstant.GENDER_MALE;
        } else if (checked == R.id.gender_female) {
            gender = FieldsConstant.GENDER_FEMALE;
        }
        //Validate input value
        validateInputValue();

        if (validateInput) {
            //Execution update
            saveProfile();
        } else {
            validateInput = true;

            //Display error input
            runnableDisplayErrorInput();
        }
    }

    /**
     * After validation, this function will call update profile then close the activity
     * on success, else show the error
     */

    public void saveProfile() {
        // 0 is sent when neither an inviter nor a typed inviter phone is present.
        long invitorId = 0;

        if (invitor != null) {
            invitorId = invitor.getUserId();
        } else {
            // A typed inviter phone that the lookup has not confirmed stops the save before the
            // progress HUD is shown, so nothing needs to be dismissed.
            String invitorPhone = inviterPhoneText.getText().toString().trim();
            if (invitorPhone.length() > 0) {
                Utils.showAlertDialogWithMessage(this, getString(R.string.warning_alert_title), getString(R.string.please_choose_introducer));
                return;
            }
        }


        // Dismissed on every later path: an avatar read failure, a server success or a server
        // failure.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, null);//show  pd

        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest();
        updateProfileRequest.setUserName(name);
        updateProfileRequest.setSessionId(AppConfig.session_id);
        updateProfileRequest.setUserEmail(email);
        updateProfileRequest.setUserGender(gender);
        updateProfileRequest.setUserName(name);
        updateProfileRequest.setUserPhone(phone);

        // Coordinates are read from the shared GPSTracker without a canGetLocation check, unlike
        // submitChangePassword.
        updateProfileRequest.setUserLat(ProjectApplication.getGpsTracker().getLatitude());
        updateProfileRequest.setUserLong(ProjectApplication.getGpsTracker().getLongitude());

        // The profile phone becomes the saved default only when no default exists yet. For
        // example, with "" stored and phone "0912345678", that number is saved, and later saves
        // leave it as it is. This runs before the request, so it happens even if the update then
        // fails.
        String phonePickupOrder = kAppPreferences.getString(AppConfig.KEY_DEFAULT_PHONE(),"");
        if (phone != null && !phone.isEmpty() && (phonePickupOrder == null || phonePickupOrder.isEmpty())) {
            kAppPreferences.putString(AppConfig.KEY_DEFAULT_PHONE(),phone);
        }

        // Reads the whole cropped file in 8192-byte chunks into memory and Base64-encodes it into
        // the request, always named and typed as a JPEG.
        if (avatar != null) {
            try {
                updateProfileRequest.setFile(new FileInfo());
                InputStream inputStream = new FileInputStream(avatar);
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                updateProfileRequest.getFile().setData(Base64.encodeToString(output.toByteArray(), Base64.DEFAULT));
                updateProfileRequest.getFile().setFile_name("avatar.jpg");
                updateProfileRequest.getFile().setMime_type("image/jpeg");
                inputStream.close();
                output.close();
            } catch (Exception e) {
                // Without the picture the save would report a success it did not have.
                mProgressHUD.dismiss();
                Utils.showErrorAlert(EditProfileActivity.this);
                return;
            }
        }

        // Set after the avatar block, so an avatar read failure returns before any inviter is
        // attached or the request is sent.
        updateProfileRequest.setInviter(invitorId);

        ServiceUtils.updateProfile(updateProfileRequest, new RequestCallback<ResponseLogin>() {
            @Override
            public void onResponse(ResponseLogin response) {

                //hide pd
                mProgressHUD.dismiss();

                // The server's user replaces the global AppConfig.user, which other screens and
                // submitChangePassword read.
                AppConfig.user = response.getUser();

                // Overrides the avatar URL from the server with the local file URI, but only when
                // an image was cropped during this visit.
                if (avatarCached != null && !avatarCached.isEmpty() && AppConfig.user != null) {
                    AppConfig.user.setUserAvatar(avatarCached);
                }

                // Closing the dialog leaves the screen; the user stays on it until the button is
                // pressed.
                Utils.showAlertDialogWithOneButton(EditProfileActivity.this,
                        getResources().getString(R.string.progress_ok),
                        getResources().getString(R.string.edit_pr_update_ok),
                        getResources().getString(R.string.close),
                        new OneButtonAlertClickedListener() {
                            @Override
                            public void onButtonClicked(Activity activity) {
                                onBackPressed();
                                finish();
                            }
                        });
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                //hide pd
                mProgressHUD.dismiss();

                // On failure the screen stays open with every field as entered, so the user can
                // retry.
                Utils.showAlertDialogWithMessage(EditProfileActivity.this, getString(R.string.error_title), errorMessage);
            }
        });
    }

    /**
     * Disable text display error
     */

    public void disableErrorInput() {
        // Clears all three error labels at once, whichever of them were set.
        errorUserName.setText("");
        errorUserPhone.setText("");
        errorUserEmail.setText("");

    }

    /**
     * 4 seconds after display the error inputs will be cleared
     */

    public void runnableDisplayErrorInput() {
        // 4000 ms; the Handler is created on the UI thread from the click, so the clear runs there
        // too.
        int DISPLAY_TIME_ERROR = 4000;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                disableErrorInput();
            }
        }, DISPLAY_TIME_ERROR);
    }

    /**
     * Check input value
     */

    public void validateInputValue() {

        // Validate input NAME
        if ((name == null) || name.isEmpty()) {
            // A name must have 1 to 20 characters after trimming. For example, 21 characters shows
            // the "too long" error, and an empty name shows the "empty" error.
            errorUserName.setText(getResources().getString(R.string.edit_pr_vld_name_empty));
            validateInput = false;
        } else if (name.length() > 20) {
            errorUserName.setText(getResources().getString(R.string.edit_pr_vld_name_long));
            validateInput = false;
        }

        // validate both phone and email
        if (email.isEmpty() && phone.isEmpty()) {
            // At least one contact channel is needed. This case shows an alert instead of a field
            // error, so it stays until the user dismisses it.
            alert(getString(R.string.error_empty_phone_and_email));
            validateInput = false;
        }

        // validate input Phone
        if ((!phone.isEmpty()) && (!Utils.isValidPhone(phone))) {
            // Phone and email are checked for format only when they are not empty. For example,
            // phone "" with a valid email passes both checks.
            errorUserPhone.setText(getResources().getString(R.string.edit_pr_vld_phone_error));
            validateInput = false;
        }

        // validate input EMAIL
        if ((!email.isEmpty()) && (!Utils.isValidEmail(email))) {
            errorUserEmail.setText(getResources().getString(R.string.edit_pr_vld_email_error));
            validateInput = false;
        }
    }


    /**
     * Forward the permission result to the pending camera and contacts permission requests.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each result is handed to whichever permission requests exist; the camera and contacts
        // requests are kept separately.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCameraPermissionRequest != null) {
            mCameraPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (contactPermissionRequest != null) {
            contactPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ask the user for the camera permission where needed.
     * If it's granted, or no runtime permission is needed, the image pick dialog is shown
     */

    public void actionCamera() {
        // request permission
        if (Utils.checkVersionM()) {
            // When Utils.checkVersionM() is true, CAMERA is requested and the picker dialog opens
            // only after it is granted; a denial shows the generic error alert.
            mCameraPermissionRequest = PermissionUtil.with(this).request(android.Manifest.permission.CAMERA).onAllGranted(
                    new Func() {
                        @Override
                        protected void call() {
                            MyLog.i(TAG, "camera is allowed");
                            Utils.showAlertDialogImagePick(EditProfileActivity.this);
                        }
                    }).onAnyDenied(
                    new Func() {
                        @Override
                        protected void call() {
                            MyLog.i(TAG, "camera is denied");
                            Utils.showErrorAlert(EditProfileActivity.this);
                        }
                    }).ask(254);

        } else {
            Utils.showAlertDialogImagePick(EditProfileActivity.this);
        }
    }

    /**
     * Each id is matched to its action. The inviter pick button has its own listener, and the tab
     * buttons go through changeTab instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                onBackPressed();
                break;

            case R.id.userAvatarImage:
                actionCamera();
                break;

            case R.id.okLayout:
                submitChangePassword();
                break;

            case R.id.button_save_profile:
                actionSaveProfile();
                break;
        }
    }

    /**
     * Does nothing beyond the default. The success dialogs call this and then finish(), so the
     * screen is closed either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the keyboard and then swaps the visible panel, the toolbar title and the active tab
     * background. An unknown view id changes nothing but the keyboard.
     */
    public void changeTab(View view) {
        Utils.hideKeySoft(EditProfileActivity.this);

        switch (view.getId()) {
            case R.id.editProfileBtn:
                titleText.setText(getString(R.string.profile_info));
                changePasswordLayout.setVisibility(View.GONE);
                editProfileLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.editProfileBtn).setBackgroundResource(R.drawable.tabbar_bg_actived);
                findViewById(R.id.changePasswordBtn).setBackgroundResource(R.drawable.tabbar_bg_normal);
                break;

            case R.id.changePasswordBtn:
                titleText.setText(getString(R.string.change_password_screen));
                editProfileLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.editProfileBtn).setBackgroundResource(R.drawable.tabbar_bg_normal);
                findViewById(R.id.changePasswordBtn).setBackgroundResource(R.drawable.tabbar_bg_actived);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failing one shows its alert and stops. Passwords
     * are not trimmed, so spaces count toward the 6 to 20 length limit; for example, "abc12" fails
     * on length.
     */
    public void submitChangePassword() {
        String oldPass = oldPasswordText.getText().toString();
        String newPass = newPasswordText.getText().toString();
        String retypePass = retypePasswordText.getText().toString();

        if (oldPass.isEmpty()) {
            alert(String.format("%s %s", getString(R.string.old_password_hint), getString(R.string.error_not_empty)));
            return;
        }

        if (newPass.isEmpty()) {
            alert(String.format("%s %s", getString(R.string.new_password_hint), getString(R.string.error_not_empty)));
            return;
        }

        if (retypePass.isEmpty()) {
            alert(String.format("%s %s", getString(R.string.repeat_password_hint), getString(R.string.error_not_empty)));
            return;
        }

        if (newPass.length() < 6 || newPass.length() > 20) {
            alert(getString(R.string.wrong_lenght_password));
            return;
        }


        // This runs after the length check, so a new password equal to the old one only gets this
        // message if it is 6 to 20 characters long.
        if (newPass.equals(oldPass)) {
            alert(getString(R.string.error_newpass_like_oldpass));
            return;
        }

        if (!newPass.equals(retypePass)) {
            alert(getString(R.string.error_wrong_repeat_password));
            return;
        }

        // Dismissed in both callbacks, so the HUD never outlives the request.
        final ProgressHUD progressHUD = new ProgressHUD(this, null);
        progressHUD.show();

        ChangePasswordRequest request = new ChangePasswordRequest();
        String sessionId = AppConfig.session_id;

        request.setSessionId(sessionId);
        request.setOldPass(oldPass);
        request.setNewPass(newPass);
        // Takes the user id from AppConfig.user, so it needs a signed-in user to be set.
        request.setUserId(AppConfig.user.getUserId());

        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        // Coordinates are sent only when the tracker can give a location; otherwise the request
        // goes without them.
        if (gpsTracker.canGetLocation()) {
            request.setUserLat(gpsTracker.getLatitude());
            request.setUserLong(gpsTracker.getLongitude());
        }

        ServiceUtils.changePassword(request, new RequestCallback<ResponseServer>() {
            @Override
            public void onResponse(ResponseServer serverRsp) {
                progressHUD.dismiss();
                Utils.showAlertDialogWithOneButton(EditProfileActivity.this,
                                getString(R.string.progress_ok),
                                getString(R.string.change_password_successfull),
                                getString(R.string.btn_ok),
                                new OneButtonAlertClickedListener() {
                                    @Override
                                    public void onButtonClicked(Activity activity) {
                                        onBackPressed();
                                        finish();
                                    }
                });
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                progressHUD.dismiss();

                // A wrong-old-password code gets a local message; any other failure shows the
                // server's own text.
                if (errorCode == FieldsConstant.ERROR_WRONG_PASSWORD) {
                    alert(getString(R.string.error_wrong_old_pass));
                } else {
                    alert(errorMessage);
                }
            }
        });
    }

    /**
     * Each field's hint is cleared while it has focus and put back when focus leaves, so the label
     * text is not shown over what the user types.
     */
    private void inputFocusProfile() {
        inputUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputUserName.setHint(getString(R.string.edit_pr_userName_header));
                } else {
                    inputUserName.setHint("");
                }

            }
        });

        inputUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputUserEmail.setHint(getString(R.string.edit_pr_userMail_header));
                } else {
                    inputUserEmail.setHint("");
                }

            }
        });

        inputUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputUserPhone.setHint(getString(R.string.edit_pr_userPhone_header));
                } else {
                    inputUserPhone.setHint("");
                }

            }
        });

    }


    /**
     * Same focus rule as inputFocusProfile, applied to the three password fields.
     */
    private void inputFocusChangePassword() {
        oldPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    oldPasswordText.setHint(getString(R.string.old_password_hint));
                } else {
                    oldPasswordText.setHint("");
                }

            }
        });

        newPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    newPasswordText.setHint(getString(R.string.new_password_hint));
                } else {
                    newPasswordText.setHint("");
                }

            }
        });

        retypePasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    retypePasswordText.setHint(getString(R.string.repeat_password_hint));
                } else {
                    retypePasswordText.setHint("");
                }

            }
        });

    }

    /**
     * One-button notice with no listener, so pressing the button only closes the dialog.
     */
    private void alert(String message) {
        Utils.showAlertDialogWithOneButton(this,
                getString(R.string.menu_notification),
                message,
                getString(R.string.close),
                null);
    }

    /**
     * When Utils.checkVersionM() is true, READ_CONTACTS is asked for first and the picker opens
     * only on grant. In both branches the result reaches onActivityResult with PICK_INVITER_PHONE.
     */
    public void getInviterPhone() {
        if (Utils.checkVersionM()) {
            contactPermissionRequest = PermissionUtil.with(this)
                    .request(android.Manifest.permission.READ_CONTACTS);
            contactPermissionRequest.onAllGranted(
                    new Func() {
                        @Override
                        protected void call() {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, PICK_INVITER_PHONE);
                        }
                    }).onAnyDenied(
                    new Func() {
                        @Override
                        protected void call() {
                            // The error alert is given the application context here, not the
                            // activity, unlike the camera denial path.
                            Utils.showErrorAlert(EditProfileActivity.this.getApplicationContext());
                        }
                    }).ask(253);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_INVITER_PHONE);
        }
    }

    /**
     * Any older timer is cancelled first, so a timer that has not run yet is dropped in favour of
     * the new one.
     */
    private void startTimer(int delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // The task is first run at once (initial delay 0) and the second argument is only the
        // repeat period; the task cancels its own timer on that first run, so it executes a single
        // time. The timer field is only set and cleared on this thread.
        final Timer taskTimer = timer;
        // The timer field may already point to a newer timer, so the task cancels the one captured
        // in taskTimer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                taskTimer.cancel();
                // The phone is re-read when the task runs instead of being captured, so it looks
                // up the current text, and text shorter than 9 characters clears the inviter.
                final String phone = inviterPhoneText.getText().toString().trim();
                if (phone.length() >= 9) {
                    // Only the newest lookup is kept; an older call still in flight is cancelled.
                    if (call != null) {
                        call.cancel();
                        call = null;
                    }

                    call = ServiceUtils.getUserProfileByPhone(phone, new RequestCallback<ResponseGetUserProfile>() {
                        @Override
                        public void onResponse(ResponseGetUserProfile serverRsp) {
                            if (serverRsp != null && serverRsp.getUser() != null) {
                                String phone = inviterPhoneText.getText().toString().trim();
                                // A response is used only if its phone still matches the field,
                                // ignoring case. If the user edited the number while the request
                                // was out, the response is dropped and the inviter cleared.
                                if (phone.equalsIgnoreCase(serverRsp.getUser().getUserPhone())) {
                                    invitor = serverRsp.getUser();
                                    if (invitor != null) {
                                        inviterNameText.setText(invitor.getDisplayName());
                                        // A prestige of -1 is handled as blocked: the match is
                                        // undone, both fields are emptied and the
                                        // introducer_is_blocked warning is shown.
                                        if (invitor.getPrestige() == -1) {
                                            invitor = null;
                                            inviterPhoneText.setText("");
                                            inviterNameText.setText("");
                                            Utils.showAlertDialogWithMessage(EditProfileActivity.this, getString(R.string.warning_alert_title), getString(R.string.introducer_is_blocked));
                                        } else if (invitor.getUserId()==AppConfig.user.getUserId()) {
                                            // Matching the signed-in user's own id is rejected the
                                            // same way, with the introducer_is_yourself warning.
                                            invitor = null;
                                            inviterPhoneText.setText("");
                                            inviterNameText.setText("");
                                            Utils.showAlertDialogWithMessage(EditProfileActivity.this, getString(R.string.warning_alert_title), getString(R.string.introducer_is_yourself));
                                        }
                                    }
                                } else {
                                    // A mismatched or empty response clears the inviter, so
                                    // saveProfile will refuse a phone that is still typed in.
                                    invitor = null;
                                    inviterNameText.setText("");
                                }
                            } else {
                                invitor = null;
                                inviterNameText.setText("");
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            // A failed lookup clears the inviter the same way an empty result
                            // does.
                            invitor = null;
                            inviterNameText.setText("");
                        }
                    });
                } else {
                    // This task runs on the timer's thread, so the view is changed on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invitor = null;
                            inviterNameText.setText("");
                        }
                    });
                }
            }
        }, 0, delay);
    }


}
