/*
 * Runs the account registration screen: name, phone or email, password typed twice, gender, and an
 * optional inviter phone. The register button or the keyboard's Done action on the repeat-password
 * field validates the form, sends the request through ServiceUtils.register, and opens one of two
 * activation screens depending on the result. The inviter phone can be typed or picked from
 * contacts. Either way it starts a timer task that looks up the profile for that phone, stores the
 * match in invitor and shows its display name. registerAccount reads invitor and refuses to
 * continue while a phone is typed but no inviter has been resolved.
 */
package com.belbenex.xenhan.activity.register;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.request.RegisterAccountRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;

public class RegisterAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText nameEditText, passwordEditText, repeatPasswordEditText, phoneEmailEditText;
    private AppPreferences appPreferences;
    private RadioGroup radioGroupGender;

    /**
     * Request code for the contact picker; onActivityResult handles a result only when its code
     * equals this value.
     */
    private final int PICK_INVITER_PHONE = 10221;
    public EditText inviterNameText;
    public EditText inviterPhoneText;
    /**
     * At most one lookup timer is kept; startTimer cancels the previous one before creating the
     * next.
     */
    private Timer timer = null;
    /**
     * The latest profile lookup, kept so a newer lookup can cancel it before starting.
     */
    private Call call;
    /**
     * The inviter confirmed for the current phone text, or null when none is confirmed. Lookup
     * callbacks set it, and it is cleared on a short phone, a phone mismatch, a failed lookup or a
     * prestige of -1.
     */
    private BaseUser invitor = null;
    private ProgressHUD progressHUD;
    /**
     * Kept as a field so onRequestPermissionsResult can hand the system's answer back to the same
     * request object.
     */
    private PermissionUtil.PermissionRequestObject contactPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        appPreferences = new AppPreferences(this);
        progressHUD = new ProgressHUD(this, null);
        // initView must run first, because onTouchViewListener attaches listeners to the EditText
        // fields that initView assigns.
        initView();
        onTouchViewListener();
    }

    private void initView() {
        nameEditText = (EditText) findViewById(R.id.name_editText);
        phoneEmailEditText = (EditText) findViewById(R.id.phone_email_editText);
        passwordEditText = (EditText) findViewById(R.id.password_editText);
        // Password input types can switch an EditText to a monospace face, so copying the name
        // field's typeface keeps all fields looking alike.
        passwordEditText.setTypeface(nameEditText.getTypeface());
        repeatPasswordEditText = (EditText) findViewById(R.id.repeat_password_editText);
        repeatPasswordEditText.setTypeface(nameEditText.getTypeface());
        findViewById(R.id.register_button).setOnClickListener(this);
        radioGroupGender = (RadioGroup) findViewById(R.id.gender_radio_group);

        View v = findViewById(R.id.toolbar);
        // The back button is looked up inside the toolbar view; it and the register button both
        // route through onClick.
        View back = v.findViewById(R.id.backBtn);
        back.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getString(R.string.register_account_button));

        inviterPhoneText = (EditText) findViewById(R.id.introducerPhoneText);
        inviterNameText = (EditText) findViewById(R.id.introducerNameText);

        View getInviterPhone = findViewById(R.id.introducerPhoneBtn);
        getInviterPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInviterPhone();
            }
        });
        inviterPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = inviterPhoneText.getText().toString().trim();
                // Lookup starts only once the trimmed phone has at least 9 characters. The 300 ms
                // timer argument is the repeat period, and the lookup itself runs immediately. A
                // shorter phone no longer names the inviter found before.
                if (phone.length() >= 9) {
                    startTimer(300);
                } else {
                    invitor = null;
                }
            }
        });
    }

    /**
     * Touching the content root or the scroll view hides the keyboard. Returning false leaves the
     * touch unconsumed, so scrolling and other handling still happen. Each text field clears its
     * hint while focused and restores it on losing focus.
     */
    private void onTouchViewListener() {
        View mainContentRelativeLayout = findViewById(android.R.id.content);
        mainContentRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(RegisterAccountActivity.this, v);
                return false;
            }
        });

        View scrollView = findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(RegisterAccountActivity.this, v);
                return false;
            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameEditText.setHint(getString(R.string.name_hint));
                } else {
                    nameEditText.setHint("");
                }
            }
        });
        phoneEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneEmailEditText.setHint(getString(R.string.phone_email_hint));
                } else {
                    phoneEmailEditText.setHint("");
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

        repeatPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    repeatPasswordEditText.setHint(getString(R.string.repeat_password_hint));
                } else {
                    repeatPasswordEditText.setHint("");
                }
            }
        });
        repeatPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done submits the form exactly like the register button. Returning false for
                // other actions leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerAccount();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Does nothing beyond the alert when validation fails, because validateInputFields then
     * returns null.
     */
    private void registerAccount() {
        final RegisterAccountRequest account = validateInputFields();
        if (account != null) {
            // Zero means no inviter; the inviter id is set on the request only when it is
            // positive.
            long invitorId = 0;
            if (invitor != null) {
                invitorId = invitor.getUserId();
            } else {
                // A non-empty phone with no resolved inviter blocks registration: the lookup may
                // still be pending, may have failed, or may have cleared a prestige -1 user. An
                // empty field lets registration go ahead without an inviter.
                String invitorPhone = inviterPhoneText.getText().toString().trim();
                if (invitorPhone.length() > 0) {
                    Utils.showAlertDialogWithMessage(this, getString(R.string.warning_alert_title),
                            getString(R.string.please_choose_introducer));
                    return;
                }
            }
            if(invitorId > 0) {
                account.setInviter(invitorId);
            }
            progressHUD.show();
            // On success the auto-activation screen opens. If the error code is
            // ERROR_USER_ALREADY_REGISTERED, the dialog's close button opens the manual activation
            // screen instead. Any other error shows the server's message.
            ServiceUtils.register(account, new RequestCallback<ResponseServer>() {
                @Override
                public void onResponse(ResponseServer response) {
                    // The progress HUD shown above is dismissed on both the success path and the
                    // failure path.
                    progressHUD.dismiss();
                    gotoActiveAutoActivity(account);
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    progressHUD.dismiss();
                    if (errorCode == FieldsConstant.ERROR_USER_ALREADY_REGISTERED) {
                        OneButtonAlertClickedListener oneButtonAlertClickedListener = new OneButtonAlertClickedListener() {
                            @Override
                            public void onButtonClicked(Activity activity) {
                                gotoActiveManualActivity(account);
                            }
                        };
                        Utils.showAlertDialogWithOneButton(RegisterAccountActivity.this, getString(R.string.error_title),
                                getString(R.string.error_user_registered),
                                getString(R.string.close), oneButtonAlertClickedListener);
                    } else {
                        alert(errorMessage);
                    }
                }
            });
        }
    }

    private void gotoActiveAutoActivity(RegisterAccountRequest account) {
        Intent intent = new Intent(this, ActiveAccountNonUserActivity.class);
        // Both activation paths pass the phone under this key when it is non-empty, and the email
        // otherwise. If a value passed both checks in validateInputFields, the phone is the one
        // sent.
        if (account.getPhone() != null && !account.getPhone().isEmpty()) {
            intent.putExtra("com.belbenex.xenhan.key.account.current.user.name", account.getPhone());
        } else {
            intent.putExtra("com.belbenex.xenhan.key.account.current.user.name", account.getEmail());
        }
        startActivity(intent);
    }

    private void gotoActiveManualActivity(RegisterAccountRequest account) {
        Intent intent = new Intent(this, ActiveAccountWithUserActivity.class);
        if (account.getPhone() != null && !account.getPhone().isEmpty()) {
            intent.putExtra("com.belbenex.xenhan.key.account.current.user.name", account.getPhone());
        } else {
            intent.putExtra("com.belbenex.xenhan.key.account.current.user.name", account.getEmail());
        }
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order, and only the first failing rule shows its alert; the method
     * then returns null. For example, a name "Al" trims to 2 characters and fails the minimum of 3
     * before the phone or email is even checked. Name and phone/email are trimmed, but the
     * passwords are compared and measured exactly as typed.
     */
    private RegisterAccountRequest validateInputFields() {
        RegisterAccountRequest account = null;
        String name = nameEditText.getText().toString().trim();
        String phoneEmail = phoneEmailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();
        int gender = radioGroupGender.getCheckedRadioButtonId();
        if (gender == R.id.male_radioButton) {
            gender = FieldsConstant.GENDER_MALE;
        } else if (gender == R.id.female_radioButton) {
            gender = FieldsConstant.GENDER_FEMALE;
        }

        if (name.isEmpty()) {
            alert(getString(R.string.error_empty_name));
        } else if (name.length() < 3) {
            alert(getString(R.string.error_wrong_name));
        } else if (phoneEmail.isEmpty()) {
            alert(getString(R.string.error_empty_phone_or_email));
        } else if (!Utils.isValidEmail(phoneEmail) && !Utils.isValidPhone(phoneEmail)) {
            alert(getString(R.string.error_wrong_phone_email));
        } else if (password.isEmpty()) {
            alert(getString(R.string.error_empty_password));
        } else if (password.length() < 6 || password.length() > 20) {
            alert(getString(R.string.wrong_lenght_password));
        } else if (!password.equals(repeatPassword)) {
            alert(getString(R.string.repeat_password_wrong));
        } else {
            // Falls back to -1 when no device id has been stored in preferences.
            long deviceId = appPreferences.getLong(AppConfig.KEY_DEVICE_ID(), -1);
            account = new RegisterAccountRequest();
            account.setDeviceId(deviceId);
            account.setName(name);
            // The two checks are independent, so the request carries an email, a phone, or both,
            // depending on which validators accept the text.
            if (Utils.isValidEmail(phoneEmail)) {
                account.setEmail(phoneEmail);
            }
            if (Utils.isValidPhone(phoneEmail)) {
                account.setPhone(phoneEmail);
            }
            account.setPassword(password);
            account.setGender(gender);
        }
        return account;
    }

    /**
     * The dialog's single button is given no listener, so it only closes the dialog.
     */
    private void alert(String message) {
        Utils.showAlertDialogWithOneButton(this, getString(R.string.menu_notification), message,
                getString(R.string.close), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.register_button:
                registerAccount();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the picked contact's id and its has-phone flag. When the flag is set, it collects
        // every phone number stored for that contact id. A contact with no numbers leaves the
        // inviter field unchanged.
        if (requestCode == PICK_INVITER_PHONE) {

            if (data == null) {
                return;
            }

            Uri contactData = data.getData();
            if (contactData == null) {
                return;
            }

            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string here and compared against "1".
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    final List<String> listPhones = new ArrayList<>();
                    if (phones != null && phones.moveToFirst()) {
                        do {
                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            listPhones.add(number);
                        } while (phones.moveToNext());
                    }

                    // setText already fires afterTextChanged, which may call startTimer(300).
                    // startTimer(50) then cancels that timer and starts its own.
                    if (listPhones.size() == 1) {
                        String text = Utils.toVNPhone(listPhones.get(0));
                        inviterPhoneText.setText(text);
                        startTimer(50);
                    }

                    // With several numbers, a dialog lists them all. Tapping one fills the field,
                    // starts the lookup and closes the dialog.
                    if (listPhones.size() > 1) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                                String text = Utils.toVNPhone(listPhones.get(position));
                                inviterPhoneText.setText(text);
                                startTimer(50);
                                contactDialog.dismiss();
                            }
                        });
                        contactDialog.show();
                    }
                    // Closing here is safe for the dialog, because the numbers were already copied
                    // into listPhones.
                    if (phones != null) {
                        phones.close();
                    }
                }
            }
            // The contact cursor is closed whether or not it had a row or a phone.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * When Utils.checkVersionM() is true, READ_CONTACTS is requested at run time first. Granting
     * it opens the contacts picker, and any denial shows an error alert. Otherwise the picker
     * opens directly.
     */
    public void getInviterPhone() {
        if (Utils.checkVersionM()) {
            contactPermissionRequest = PermissionUtil.with(this).request(Manifest.permission.READ_CONTACTS);
            contactPermissionRequest.onAllGranted(new Func() {
                @Override
                protected void call() {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_INVITER_PHONE);
                }
            }).onAnyDenied(new Func() {
                @Override
                protected void call() {
                    Utils.showErrorAlert(getApplicationContext());
                }
            }).ask(253);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_INVITER_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets PermissionUtil run the granted or denied callback registered
        // in getInviterPhone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (contactPermissionRequest != null) {
            contactPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call discards any earlier timer, so a burst of text changes leaves only the newest
     * timer scheduled.
     */
    private void startTimer(int delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The task ends its own timer; the timer field is only set and cleared on this thread.
        final Timer taskTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                taskTimer.cancel();
                // The phone is read again when the task runs, since the field may have changed
                // after the timer was started.
                String phone = inviterPhoneText.getText().toString().trim();
                if (phone.length() >= 9) {
                    // Cancelling the earlier lookup keeps a slower, older response from being
                    // applied after a newer request.
                    if (call != null) {
                        call.cancel();
                        call = null;
                    }
                    call = ServiceUtils.getUserProfileByPhone(phone, new RequestCallback<ResponseGetUserProfile>() {
                        @Override
                        public void onResponse(ResponseGetUserProfile response) {
                            if (response != null && response.getUser() != null) {
                                String phone = inviterPhoneText.getText().toString().trim();
                                // A response is applied only when the returned user's phone equals
                                // the current field text, ignoring case. A reply for a number the
                                // user has since changed therefore clears the inviter rather than
                                // setting it.
                                if(phone.equalsIgnoreCase(response.getUser().getUserPhone())) {
                                    invitor = response.getUser();
                                    if(invitor != null) {
                                        inviterNameText.setText(invitor.getDisplayName());
                                        // A prestige of -1 rejects this user. The inviter and both
                                        // fields are cleared, and the introducer_is_blocked
                                        // warning is shown. Clearing the phone text also fires
                                        // afterTextChanged, which sets invitor to null again.
                                        if(invitor.getPrestige() == -1) {
                                            invitor = null;
                                            inviterPhoneText.setText("");
                                            inviterNameText.setText("");
                                            Utils.showAlertDialogWithMessage(RegisterAccountActivity.this, getString(R.string.warning_alert_title),
                                                    getString(R.string.introducer_is_blocked));
                                        }
                                    }
                                } else {
                                    // Mismatch, an empty response and a failed lookup all end the
                                    // same way: no inviter and an empty name field.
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
