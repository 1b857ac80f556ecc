/*
 * Extends the own-order form so that the order is placed for a merchant identified by phone.
 * Typing at least nine characters into the merchant phone field, or picking a number from the
 * device contacts, schedules a delayed profile lookup through startTimer. A matching profile fills
 * the shared merchant field, locks the name field and copies the phone into the pickup phone.
 * createOrder then checks either that profile or the typed name and phone, builds a
 * ManageOrderForOther from the inherited form fields and sends it. refreshLayout and
 * updateOrderInfo reset or seed the merchant state and decide which merchant inputs stay editable.
 */
package com.belbenex.xenhan.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.gson.Gson;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.ManageOrderForOther;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.PreferencePlace;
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

/**
 * Order form for ordering on behalf of a merchant. It reuses the OrderForMeFragment form and adds
 * merchant phone and name fields with a phone lookup. Android recreates fragments through the
 * public no-argument constructor; the lint check on the other constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class OrderForOtherFragment extends OrderForMeFragment implements View.OnClickListener {
    /**
     * The lookup currently in flight. Each new lookup cancels it first, so only the latest phone's
     * answer is awaited.
     */
    private Call call;
    public EditText merchantNameText, merchantPhoneText;
    public Button merchantPhoneBtn;

    /**
     * The pending delay timer. Each startTimer call cancels the previous one, so only the most
     * recently scheduled lookup runs.
     */
    private Timer timer = null;

    /**
     * The merchant profile, either resolved by a lookup or taken from the edited order. When it is
     * null, createOrder checks and sends the typed name and phone instead.
     */
    private BaseUser merchant = null;
    public OrderForOtherFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrderForOtherFragment(AppCompatActivity parentActivity, MerchantOrder order, boolean isReCreateOrder, CreateOrderListener listener) {
        super(parentActivity,order,isReCreateOrder, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void putDefaultPhoneNumber() {
        orderPhoneText.setText("");
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        if (isAdded()) {
            orderPhoneText.setText("");
            merchantNameText.setText("");
            merchantPhoneText.setText("");
            merchant = null;
            merchantNameText.setEnabled(true);
            merchantPhoneText.setEnabled(true);
            merchantPhoneBtn.setEnabled(true);
        }
    }

    @Override
    public void updateOrderInfo(MerchantOrder order) {
        super.updateOrderInfo(order);
        merchant = order.getMerchant();
        if (merchant != null) {
            merchantNameText.setText(merchant.getDisplayName());
            merchantPhoneText.setText(merchant.getUserPhone());
            merchantNameText.setEnabled(false);
        }
        if (!isReCreateOrder) {
            merchantPhoneText.setEnabled(false);
            merchantPhoneBtn.setEnabled(false);
        }
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        this.merchantPhoneText = (EditText) rootView.findViewById(R.id.txtMerchantPhone);
        this.merchantNameText = (EditText) rootView.findViewById(R.id.txtMerchantName);
        this.merchantPhoneBtn = (Button) rootView.findViewById(R.id.btnMerchantPhone);
        this.merchantPhoneBtn.setOnClickListener(this);

        this.merchantPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = merchantPhoneText.getText().toString().trim();
                if (phone.length() >= 9) {
                    startTimer(300);
                }
            }
        });
    }

    private void startTimer(long delay)
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The task runs once, after the delay, and then ends its own timer; the timer field is
        // only set and cleared on this thread.
        final Timer taskTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task lets the timer's thread end after this single
                // run.
                taskTimer.cancel();
                final String phone = merchantPhoneText.getText().toString().trim();
                // Skips the lookup while the field still shows the resolved merchant's phone, for
                // example right after updateOrderInfo filled it.
                if ((merchant != null)&&(phone.equalsIgnoreCase(merchant.getUserPhone())))
                    return;

                // Checked again because the text may have been shortened during the delay.
                if (phone.length() >= 9)
                {
                    // Cancels the older lookup before issuing a new one, so the field holds a
                    // single call.
                    if (call != null) {
                        call.cancel();
                        call = null;
                    }

                    call = ServiceUtils.getUserProfileByPhone(phone, new RequestCallback<ResponseGetUserProfile>() {
                        @Override
                        public void onResponse(ResponseGetUserProfile response) {
                            if ((response != null)&&(response.getUser() != null)){
                                // Reads the field again because the user may have kept typing
                                // while the request was pending. The profile is accepted only if
                                // its phone still matches, ignoring case.
                                String phone = merchantPhoneText.getText().toString().trim();
                                if (phone.equalsIgnoreCase(response.getUser().getUserPhone())) {
                                    merchant = response.getUser();
                                    if (merchant != null) {
                                        // A prestige of -1, or the signed-in user's own id,
                                        // rejects the profile. Both fields are cleared and the
                                        // name field is reopened. merchant still holds this
                                        // profile, so createOrder reaches the same alert until
                                        // another lookup or a reset replaces it.
                                        if (merchant.getPrestige() == -1) {
                                            merchantPhoneText.setText("");
                                            merchantNameText.setText("");
                                            merchantNameText.setEnabled(true);

                                            // A form that has left its screen shows no alert.
                                            if (isAdded())
                                                Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_can_not_create_order_for_blocked_merchant));
                                            return;
                                        } else if (merchant.getUserId() == AppConfig.user.getUserId()) {
                                            merchantPhoneText.setText("");
                                            merchantNameText.setText("");
                                            merchantNameText.setEnabled(true);

                                            if (isAdded())
                                                Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_can_not_create_order_for_yourself));
                                            return;
                                        }
                                    }
                                    // For an accepted profile, shows its name, locks the name
                                    // field and copies its phone into the pickup phone.
                                    merchantNameText.setText(merchant.getDisplayName());
                                    orderPhoneText.setText(merchant.getUserPhone());
                                    merchantNameText.setEnabled(false);
                                    return;
                                }else{
                                    // On a phone mismatch, the merchant is dropped. The name is
                                    // cleared only if the field was locked, which means it held a
                                    // looked-up name; a name the user typed is kept.
                                    merchant = null;
                                    if (!merchantNameText.isEnabled())
                                        merchantNameText.setText("");
                                    merchantNameText.setEnabled(true);
                                }
                            }else{
                                // The same reset runs when the answer carries no user.
                                merchant = null;
                                if (!merchantNameText.isEnabled())
                                    merchantNameText.setText("");
                                merchantNameText.setEnabled(true);
                            }
                        }
                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            // A failed lookup resets the same way, so the user can enter the name
                            // by hand.
                            merchant = null;
                            if (!merchantNameText.isEnabled())
                                merchantNameText.setText("");
                            merchantNameText.setEnabled(true);
                        }
                    });
                }else{
                    // This task runs on the timer's thread, so the views are changed on the UI
                    // thread.
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the phone is shorter than nine characters after the delay, the
                            // same reset runs as for a failed lookup.
                            merchant = null;
                            if (!merchantNameText.isEnabled())
                                merchantNameText.setText("");
                            merchantNameText.setEnabled(true);
                        }
                    });
                }
            }
        }, delay);
    }

    @Override
    protected int layoutForFragment() {
        return R.layout.fragment_order_for_other;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMerchantPhone) {
            getMerchantPhone();
        }
        else{
            super.onClick(v);
        }
    }

    /**
     * Opens the contact picker with request code 2, which onActivityResult matches. When
     * Utils.checkVersionM is true, READ_CONTACTS is requested first under code 253, and a denial
     * shows the error alert. Otherwise the picker opens directly. The picker is started from
     * mParentActivity, so its result arrives at that activity.
     */
    public void getMerchantPhone() {
        if (Utils.checkVersionM()){
            contactPermissionRequest = PermissionUtil.with(mParentActivity).request(Manifest.permission.READ_CONTACTS);
            contactPermissionRequest
                    .onAllGranted(new Func() {
                        @Override
                        protected void call() {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            mParentActivity.startActivityForResult(intent, 2);
                        }
                    })
                    .onAnyDenied(new Func() {
                        @Override
                        protected void call() {
                            Utils.showErrorAlert(getContext());
                        }
                    })
                    .ask(253);
        }
        else{
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            mParentActivity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2: {
                if ((data != null)) {

                    Uri contactData = data.getData();
                    if (contactData != null) {
                        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // HAS_PHONE_NUMBER is read as text, which is "1" when the contact has
                            // at least one number.
                            if (hasPhone.equalsIgnoreCase("1")) {
                                // Selects the Phone rows whose CONTACT_ID equals the picked id,
                                // giving one row per stored number. For id 42, the selection reads
                                // CONTACT_ID = 42.
                                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                                final List<String> listPhones = new ArrayList<>();
                                if (phones != null && phones.moveToFirst()) {
                                    do {
                                        listPhones.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    } while (phones.moveToNext());
                                }
                                // A contact whose number query returns no rows changes nothing.
                                if (listPhones.size() == 1) {
                                    String text = listPhones.get(0);
                                    text = Utils.toVNPhone(text);
                                    // Setting the text fires the watcher, which schedules a 300 ms
                                    // lookup. The 50 ms call right after it replaces that timer,
                                    // so only one lookup runs.
                                    merchantPhoneText.setText(text);
                                    startTimer(50);
                                }

                                if (listPhones.size() > 1) {
                                    // The dialog is created before its view is set, so that the
                                    // item listener can dismiss it.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    final AlertDialog contactDialog = builder.create();

                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    final View convertView = inflater.inflate(R.layout.dialog_choose_contact, null);
                                    contactDialog.setView(convertView);
                                    contactDialog.setTitle(getContext().getString(R.string.select_number_phone));

                                    ListView lv = (ListView) convertView.findViewById(R.id.lv);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listPhones);
                                    lv.setAdapter(adapter);
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String text = listPhones.get(position);
                                            text = Utils.toVNPhone(text);
                                            merchantPhoneText.setText(text);
                                            contactDialog.dismiss();

                                            startTimer(50);
                                        }
                                    });
                                    contactDialog.show();
                                }

                                // The phones cursor is closed after the dialog is built, since the
                                // list already holds the number strings.
                                if (phones != null) {
                                    phones.close();
                                }
                            }
                        }
                        // Closed even when moveToFirst found no row.
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void createOrder() {
        String merchantPhone = null;
        String merchantName = null;
        if (merchant == null) {
            merchantPhone = merchantPhoneText.getText().toString().trim().replace(" ","");
            if ((merchantPhone.length() == 0)||(!Utils.isValidPhone(merchantPhone))) {
                Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_wrong_merchant_phone));
                return;
            }

            merchantName = merchantNameText.getText().toString().trim();
            if (merchantName.length() < 1) {
                Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_wrong_merchant_name));
                return;
            }
        }

        long userId = 0L;
        if (merchant != null) {
            if (merchant.getPrestige() == -1) {
                Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_can_not_create_order_for_blocked_merchant));
                return;
            }

            merchantPhone = merchant.getUserPhone();
            merchantName = merchant.getDisplayName();
            userId = merchant.getUserId();
        }

        // Rejects a merchant phone equal to the signed-in user's phone, ignoring case. It then
        // requires a pickup address that has geometry.
        if (merchantPhone.equalsIgnoreCase(AppConfig.user.getUserPhone())) {
            Utils.showAlertDialogWithMessage(getActivity(), getContext().getString(R.string.warning_alert_title), getContext().getString(R.string.alert_can_not_create_order_for_yourself));
        } else if (pickupAddress == null || pickupAddress.getGeometry() == null) {
            Utils.showAlertDialogWithOneButton(getActivity(), getContext().getString(R.string.normal_alert_title), getContext().getString(R.string.alert_address_content), getString(R.string.close), null);
        } else {
            String pickUpPhone = orderPhoneText.getText().toString().trim();
            String orderMessage = orderMessageText.getText().toString().trim();
            // Both the message and the pickup phone must be non-empty; otherwise the info alert at
            // the end is shown.
            if ((!orderMessage.isEmpty()) && (!pickUpPhone.isEmpty())) {
                GPSTracker gps = ProjectApplication.getGpsTracker();
                // Fresh coordinates are taken only when the tracker can get a location. Otherwise,
                // the userLat and userLong already held are sent.
                if (gps.canGetLocation()) {
                    gps.getLocationData();
                    userLat = gps.getLatitude();
                    userLong = gps.getLongitude();
                }

                ManageOrderForOther tmpManageOrder = new ManageOrderForOther();
                // A plain edit carries the existing order id. A new or re-created order instead
                // saves the pickup address as JSON under the last-pickup key. This happens before
                // the phone check, so the address is saved even when the phone then proves
                // invalid.
                if ((editingOrder != null)&&(!isReCreateOrder)) {
                    tmpManageOrder.setOrderId(editingOrder.getOrderId());
                } else {
                    PreferencePlace lastPlace = new PreferencePlace();
                    lastPlace.setDistrict(pickupAddress.getDistrict());
                    lastPlace.setTown(pickupAddress.getTown());
                    lastPlace.setLng(pickupAddress.getGeometry().getLocation().getLng());
                    lastPlace.setLat(pickupAddress.getGeometry().getLocation().getLat());
                    lastPlace.setFormattedAddress(pickupAddress.getFormatted_address());
                    Gson gson = new Gson();
                    String lastPlaceStr = gson.toJson(lastPlace);
                    kSharePreferences.putString(AppConfig.KEY_LAST_PICKUP_ADDRESS_V2(), lastPlaceStr);
                }

                // Spaces are removed before validation, so "090 123" is checked and sent as
                // "090123".
                pickUpPhone = pickUpPhone.replace(" ","");
                if (!Utils.isValidPhone(pickUpPhone)) {
                    Utils.showAlertDialogWithOneButton(getActivity(),  getString(R.string.normal_alert_title), getString(R.string.error_wrong_phone), getString(R.string.close), null);
                } else {
                    tmpManageOrder.setSessionId(AppConfig.session_id);
                    tmpManageOrder.setPickupAddress(pickupAddress.getFormatted_address());
                    tmpManageOrder.setPickupLat(pickupAddress.getGeometry().getLocation().getLat());
                    tmpManageOrder.setPickupLong(pickupAddress.getGeometry().getLocation().getLng());
                    tmpManageOrder.setOrderMessage(orderMessage);
                    tmpManageOrder.setPickupPhone(pickUpPhone);
                    tmpManageOrder.setPickupDistrict(pickupAddress.getDistrict());
                    tmpManageOrder.setPickupTown(pickupAddress.getTown());
                    tmpManageOrder.setUserId(userId);
                    tmpManageOrder.setMerchantName(merchantName);
                    tmpManageOrder.setMerchantPhone(merchantPhone);

                    double shipAmount = 0;
                    double goodAmount = 0;

                    // An empty amount counts as 0. Double.parseDouble throws NumberFormatException
                    // on other non-numeric text.
                    String text = shipAmountText.getText().toString().trim().replace(" ", "");
                    if (!text.isEmpty()){
                        shipAmount = Double.parseDouble(text);
                    }
                    text = goodAmountText.getText().toString().trim().replace(" ", "");
                    if (!text.isEmpty()) {
                        goodAmount = Double.parseDouble(text);
                    }

                    // Lowers the seek bar's maximum to the ship amount and clamps the progress to
                    // it. For example, a ship amount of 20000 with a maximum of 50000 and progress
                    // of 30000 leaves both the maximum and the progress at 20000. The int cast
                    // truncates, so 20000.7 becomes 20000. A ship amount at or above the current
                    // maximum leaves the bar unchanged.
                    if (shipAmount < seekBar.getMax()){
                        seekBar.setMax((int)shipAmount);
                        if (seekBar.getProgress() > seekBar.getMax()){
                            seekBar.setProgress(seekBar.getMax());
                        }
                    }
                    double merchantShip = getMerchantShip();
                    // The customer pays the part the merchant does not, floored at 0. A ship
                    // amount of 20000 with a merchant share of 15000 gives 5000; a share of 25000
                    // gives 0.
                    double customerShip = shipAmount - merchantShip;
                    if (customerShip < 0) customerShip = 0;

                    tmpManageOrder.setGoodAmount(goodAmount);
                    tmpManageOrder.setShipAmount(shipAmount);

                    tmpManageOrder.setCustomerShip(customerShip);
                    tmpManageOrder.setMerchantShip(merchantShip);

                    tmpManageOrder.setUserLat(userLat);
                    tmpManageOrder.setUserLong(userLong);

                    final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "");
                    ServiceUtils.manageOrderForOther(tmpManageOrder,new RequestCallback<ResponseServer>() {
                        @Override
                        public void onResponse(ResponseServer response) {
                            // The progress indicator is dismissed before the attachment check, in
                            // both callbacks.
                            mProgressHUD.dismiss();
                            // A form that has left its screen has nothing to show the answer on.
                            if (!isAdded()) return;

                            final String messageConfirm;
                            // The same edit-versus-new rule used for the order id chooses the
                            // title.
                            if ((editingOrder != null)&&(!isReCreateOrder)) {
                                messageConfirm = getString(R.string.edit_order_result_title_inform);
                            }else {
                                messageConfirm = getString(R.string.new_order_result_title_inform);
                            }
                            Utils.showAlertDialogWithTwoButtons(getActivity(), messageConfirm, getString(R.string.new_order_result_content_inform), getString(R.string.new_order_btn_create_order), getString(R.string.new_order_btn_ship_history), new OneButtonAlertClickedListener() {
                                @Override
                                public void onButtonClicked(Activity activity) {
                                    // Choosing to create another order clears the resolved
                                    // merchant before the listener is told.
                                    merchant = null;
                                    listener.didCreateMoreOrder();
                                }
                            }, new OneButtonAlertClickedListener() {
                                @Override
                                public void onButtonClicked(Activity activity) {
                                    // Finishes the activity with result code 102, passing back its
                                    // own intent.
                                    Intent intent = getActivity().getIntent();
                                    getActivity().setResult(102, intent);
                                    getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            mProgressHUD.dismiss();
                            if (!isAdded()) return;
                            // An unsupported-location error calls renewSupportLocation; every
                            // other error shows the returned message.
                            if (errorCode == FieldsConstant.ERROR_NOT_SUPPORT_LOCATION) {
                                renewSupportLocation();
                            } else {
                                Utils.showAlertDialogWithMessage(getActivity(), getString(R.string.error_title), errorMessage);
                            }
                        }
                    });
                }
            }
            else {
                // Reached when the order message or the pickup phone is empty.
                Utils.showAlertDialogWithOneButton(getActivity(), getContext().getString(R.string.normal_alert_title), getContext().getString(R.string.new_order_create_info_error3), getContext().getString(R.string.close), null);
            }
        }
    }
}
