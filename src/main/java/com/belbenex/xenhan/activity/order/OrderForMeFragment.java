/*
 * Runs a form where a merchant creates, edits or re-creates a delivery order: pickup address,
 * pickup phone, message, goods amount and shipping amount, with a seek bar that splits the
 * shipping fee between merchant and customer. The pickup address comes from the last saved place,
 * from a reverse-geocoded GPS fix, or from the map picker. The phone comes from a saved default,
 * from the user's profile, or from a picked contact. The amount fields and the seek bar all feed
 * updatePaymentInfo, which reads the seek bar's max and progress through getMerchantShip to fill
 * the share labels. createOrder validates the form, builds a ManageOrder and sends it with
 * ServiceUtils, then reports through dialogs and CreateOrderListener. The map and contact pickers
 * are started on the parent activity, and onActivityResult tells their results apart by request
 * code.
 */
package com.belbenex.xenhan.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.belbenex.searchview.model.Geometry;
import com.belbenex.searchview.model.Location;
import com.belbenex.searchview.model.Place;
import com.belbenex.searchview.services.GoogleAPIRetrofit;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.LocationPickerActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.location.LocationUtils;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.PreferencePlace;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class OrderForMeFragment extends Fragment implements View.OnClickListener {

  /**
   * Passed to trackScreenView in onCreate as the screen name.
   */
  private static String TAG = OrderForMeFragment.class.getSimpleName();

  /**
   * Both coordinates are filled from the GPS tracker only in createOrder and sent with the order;
   * they stay 0.0 until a fix is read.
   */
  protected double userLong;
  protected double userLat;

  EditText goodAmountText;
  EditText shipAmountText;
  EditText orderMessageText;
  EditText orderPhoneText;
  EditText txtPickupAddress;
  Button btnMap;
  Button btnContactPhone;
  TextView txtMerchantShip;
  TextView txtCustomerShip;
  TextView txtPayForShip;
  TextView txtPayForShipValue;
  protected GoogleAPIRetrofit googleApi = new GoogleAPIRetrofit();
  /**
   * The pickup place the order is sent with. createOrder refuses to send while it is null or has
   * no geometry.
   */
  protected Place pickupAddress;
  AppCompatActivity mParentActivity;
  /**
   * When non-null, onCreateView pre-fills the form from this order. When isReCreateOrder is also
   * false, createOrder sends this order's id, so the request edits it instead of creating a new
   * one.
   */
  protected MerchantOrder editingOrder = null;
  AppPreferences kSharePreferences;

  protected boolean isReCreateOrder = false;

  /**
   * Set when refreshLayout is called while the fragment is not attached; onResume then runs the
   * deferred refresh through refreshIfNeed.
   */
  protected boolean needToRefresh = false;

  protected CreateOrderListener listener;
  /**
   * Its max always equals the shipping amount, and its progress, rounded by getMerchantShip, is
   * the merchant's share of that fee.
   */
  protected SeekBar seekBar;
  PermissionUtil.PermissionRequestObject contactPermissionRequest;

  /**
   * Android recreates a fragment through this constructor (rotation, process restore); the
   * activity's onCreate then replaces it with a form made by the constructor below.
   */
  public OrderForMeFragment() {
  }

  @SuppressLint("ValidFragment")
  public OrderForMeFragment(AppCompatActivity parentActivity, MerchantOrder order,
      boolean isReCreateOrder, CreateOrderListener listener) {
    // These four values are set only here. A fragment built with the empty constructor has a null
    // activity and listener, and mapAction, choosePhoneFromContact and the success dialog all use
    // them.
    this.listener = listener;
    this.editingOrder = order;
    this.mParentActivity = parentActivity;
    this.isReCreateOrder = isReCreateOrder;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ProjectApplication.getInstance().trackScreenView(TAG);
  }

  protected int layoutForFragment() {
    return R.layout.fragment_order_for_me;
  }

  protected void putDefaultPhoneNumber() {
    // A phone saved by an earlier createOrder takes priority over the logged-in user's profile
    // phone. If neither is present, the field is left as the layout has it.
    String phoneNumber = kSharePreferences.getString(AppConfig.KEY_DEFAULT_PHONE(), "");
    if (phoneNumber != null && !phoneNumber.isEmpty()) {
      orderPhoneText.setText(phoneNumber);
    } else if (AppConfig.user != null
        && AppConfig.user.getUserPhone() != null
        && !AppConfig.user.getUserPhone().isEmpty()) {
      phoneNumber = AppConfig.user.getUserPhone();
      orderPhoneText.setText(phoneNumber);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(layoutForFragment(), container, false);
    // Changes the shared AppConfig.user before anything else, so this requires a logged-in user to
    // be set.
    AppConfig.user.setUserType(FieldsConstant.ROLE_MERCHANT);
    // Must run first: it binds every view and creates kSharePreferences, and both are used by the
    // branches below.
    initView(rootView);

    // Starts as an empty Place with no geometry, so createOrder rejects the form until one of the
    // branches below, the picker or GPS fills it.
    pickupAddress = new Place();
    if (editingOrder != null) {
      updateOrderInfo(editingOrder);
    } else {
      setDefaultShipAmount();
      putDefaultPhoneNumber();
      // Reads the JSON that createOrder stores with Gson after a new order. The saved place is
      // used only when address, district, town and both coordinates are all present; otherwise the
      // form falls back to the device location.
      String lastPickupAddress = kSharePreferences.getString(AppConfig.KEY_LAST_PICKUP_ADDRESS_V2(), "");
      PreferencePlace lastPlace = Utils.getLastPlace(lastPickupAddress);
      if (lastPlace != null
          && lastPlace.getFormattedAddress() != null
          && !lastPlace.getFormattedAddress().isEmpty()
          && lastPlace.getDistrict() != null
          && !lastPlace.getDistrict().isEmpty()
          && lastPlace.getTown() != null
          && !lastPlace.getTown().isEmpty()
          && lastPlace.getLat() != null && lastPlace.getLng() != null) {
        // An exception here leaves pickupAddress with whatever fields were already set and the
        // address text unchanged.
        try {
          this.pickupAddress.setTown(lastPlace.getTown());
          this.pickupAddress.setDistrict(lastPlace.getDistrict());
          Geometry geometry = new Geometry();
          Location tmpLocation = new Location();
          tmpLocation.setLat(lastPlace.getLat());
          tmpLocation.setLng(lastPlace.getLng());
          geometry.setLocation(tmpLocation);
          this.pickupAddress.setGeometry(geometry);
          this.pickupAddress.setFormatted_address(lastPlace.getFormattedAddress());
          txtPickupAddress.setText(lastPlace.getFormattedAddress());
        } catch (Exception e) {
        }
      } else {
        setCurrentLocation();
      }
    }

    rootView.findViewById(R.id.btnCreateOrder).setOnClickListener(this);
    txtPickupAddress.setOnClickListener(this);

    // The watchers are attached after the pre-fill above, so pre-filled text does not trigger
    // updatePaymentInfo. This is why setDefaultShipAmount and updateOrderInfo set the share labels
    // themselves.
    goodAmountTextAction();
    shipAmountTextAction();
    seekBarAction();

    return rootView;
  }

  public void initView(View rootView) {
    txtPickupAddress = (EditText) rootView.findViewById(R.id.txtPickupAddress);
    orderMessageText = (EditText) rootView.findViewById(R.id.txtOrderMessage);
    orderPhoneText = (EditText) rootView.findViewById(R.id.txtPhone);
    goodAmountText = (EditText) rootView.findViewById(R.id.goodAmount);
    // Both amount fields start empty, so they parse as 0 until typed or pre-filled.
    goodAmountText.setText("");
    shipAmountText = (EditText) rootView.findViewById(R.id.shipAmount);
    shipAmountText.setText("");

    seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
    seekBar.setProgress(0);

    txtMerchantShip = (TextView) rootView.findViewById(R.id.merchantShip);
    txtCustomerShip = (TextView) rootView.findViewById(R.id.customerShip);
    txtPayForShip = (TextView) rootView.findViewById(R.id.txtPayForShip);
    txtPayForShipValue = (TextView) rootView.findViewById(R.id.txtPayForShipValue);

    kSharePreferences = new AppPreferences(getContext());

    btnMap = (Button) rootView.findViewById(R.id.btnMap);
    btnMap.setOnClickListener(this);

    btnContactPhone = (Button) rootView.findViewById(R.id.btnContactPhone);
    btnContactPhone.setOnClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    refreshIfNeed();
  }

  /**
   * Started on the parent activity with request code 1, so the activity receives the result.
   * onActivityResult treats any code other than 1022 as a contact pick.
   */
  public void choosePhoneFromContact() {
    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    mParentActivity.startActivityForResult(intent, 1);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // 1022 is the request code used by mapAction, and 102 is the result code this branch accepts.
    // The parcel key matches the one mapAction sends, so the picker gets the current place and
    // returns the chosen one.
    if (requestCode == 1022) {
      if (resultCode == 102) {
        pickupAddress = data.getExtras().getParcelable("picked-up-address");
        if (pickupAddress != null) {
          txtPickupAddress.setText(pickupAddress.getFormatted_address());
        }
      }
    } else {

      if (data != null) {
        Uri contactData = data.getData();
        if (contactData != null) {
          Cursor c = getActivity().getContentResolver()
              .query(contactData, null, null, null, null);

          if (c != null && c.moveToFirst()) {
            // The contact's _ID is concatenated into the selection used to fetch that contact's
            // phone rows.
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone =
                c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // Phone rows are looked up only when HAS_PHONE_NUMBER reads "1". A contact without one
            // leaves the phone field unchanged.
            if (hasPhone.equalsIgnoreCase("1")) {
              Cursor phones = getActivity().getContentResolver()
                  .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                      ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
              // Numbers are copied into this list so the chooser dialog can still use them after
              // the cursor is closed below. With zero numbers nothing is set, with one it is set
              // directly, and with several the user picks from a list.
              final List<String> listPhones = new ArrayList<>();
              if (phones != null && phones.moveToFirst()) {

                do {

                  String phoneNumber = phones.getString(phones.getColumnIndex(
                      ContactsContract.CommonDataKinds.Phone.NUMBER));
                  listPhones.add(phoneNumber);
                } while (phones.moveToNext());
              }
              if (listPhones.size() == 1) {
                // Every chosen number goes through Utils.toVNPhone before it is shown.
                orderPhoneText.setText(Utils.toVNPhone(listPhones.get(0)));
              }
              if (listPhones.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog alert = builder.create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.dialog_choose_contact, null);
                alert.setView(convertView);
                alert.setTitle(getContext().getString(R.string.select_number_phone));
                ListView lv = (ListView) convertView.findViewById(R.id.lv);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, listPhones);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    orderPhoneText.setText(Utils.toVNPhone(listPhones.get(position)));
                    alert.dismiss();
                  }
                });
                alert.show();
              }
              if (phones != null) {
                phones.close();
              }
            }
          }
          // The contact cursor is closed whether or not a row was found.
          if (c != null) {
            c.close();
          }
        }
      }
    }
  }

  /**
   * Sends the current pickup place, if any, so the picker can start from it. The result comes back
   * under request code 1022.
   */
  public void mapAction() {
    Intent intent = new Intent(mParentActivity, LocationPickerActivity.class);
    if (pickupAddress != null) {
      intent.putExtra("picked-up-address", pickupAddress);
    }
    mParentActivity.startActivityForResult(intent, 1022);
  }

  /**
   * Routes taps: the address field opens the map picker, btnMap re-reads the GPS address,
   * btnContactPhone picks from contacts, and btnCreateOrder submits.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.txtPickupAddress:
        this.mapAction();
        break;
      case R.id.btnMap:
        this.setCurrentLocation();
        break;
      case R.id.btnContactPhone:
        getContactFromPhone();
        break;
      case R.id.btnCreateOrder:
        createOrder();
        break;
      default:
        break;
    }
  }

  /**
   * Checks run in a fixed order: pickup geometry, then message and phone presence, then phone
   * format. Each failure shows a one-button alert and sends nothing.
   */
  protected void createOrder() {

    //check pickup address
    if (pickupAddress == null || pickupAddress.getGeometry() == null) {
      Utils.showAlertDialogWithOneButton(getActivity(), getContext().getString(R.string.normal_alert_title),
          getContext().getString(R.string.alert_address_content), getString(R.string.close),
          null);
    } else {

      //check phone pick up

      String pickUpPhone = orderPhoneText.getText().toString().trim();
      if (!pickUpPhone.isEmpty()) {
        // The non-empty phone is saved as the default before the message and format checks, so it
        // is kept even when this attempt is rejected.
        kSharePreferences.putString(AppConfig.KEY_DEFAULT_PHONE(), pickUpPhone);
      }
      String orderMessage = orderMessageText.getText().toString().trim();
      if (orderMessage.isEmpty() || pickUpPhone.isEmpty()) {
        Utils.showAlertDialogWithOneButton(getActivity(), getContext().getString(R.string.normal_alert_title),
            getContext().getString(R.string.new_order_create_info_error3), getContext().getString(R.string.close),
            null);
      } else {

        GPSTracker gps = ProjectApplication.getGpsTracker();
        // Without a usable fix, userLat and userLong keep their previous values, which are 0.0 on
        // a fresh fragment.
        if (gps.canGetLocation()) {
          gps.getLocationData();
          userLat = gps.getLatitude();
          userLong = gps.getLongitude();
        }

        ManageOrder tmpManageOrder = new ManageOrder();
        // When editing, only the order id is attached. For new and re-created orders, the pickup
        // place is saved as JSON so the next blank form in onCreateView can restore it.
        if (editingOrder != null && !isReCreateOrder) {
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

        // Inner spaces are removed before validation, so a phone typed with spaces passes as one
        // digit run and is sent that way.
        pickUpPhone = pickUpPhone.replace(" ", "");

        if (!Utils.isValidPhone(pickUpPhone)){
          Utils.showAlertDialogWithOneButton(getActivity(),
              getString(R.string.normal_alert_title),
              getString(R.string.error_wrong_phone),
              getString(R.string.close), null);
          return;
        }

        tmpManageOrder.setSessionId(AppConfig.session_id);
        tmpManageOrder.setPickupAddress(pickupAddress.getFormatted_address());
        tmpManageOrder.setPickupLat(this.pickupAddress.getGeometry().getLocation().getLat());
        tmpManageOrder.setPickupLong(this.pickupAddress.getGeometry().getLocation().getLng());
        tmpManageOrder.setOrderMessage(orderMessage);
        tmpManageOrder.setPickupPhone(pickUpPhone);
        tmpManageOrder.setPickupDistrict(pickupAddress.getDistrict());
        tmpManageOrder.setPickupTown(pickupAddress.getTown());

        double shipAmount = 0.0;
        double goodAmount = 0.0;

        // Amount text may hold spaces between digit groups, so the spaces are stripped before
        // parsing. An empty field counts as 0.
        String text = shipAmountText.getText().toString().trim().replace(" ", "");
        if (!text.isEmpty()) {
          shipAmount = Double.parseDouble(text);
        }
        text = goodAmountText.getText().toString().trim().replace(" ", "");
        if (!text.isEmpty()) {
          goodAmount = Double.parseDouble(text);
        }

        // Lowers the seek bar max to the shipping amount and pulls the progress down with it, so
        // the merchant share cannot exceed the fee. Example: with max 50000, progress 40000 and a
        // fee of 30000, both max and progress become 30000.
        if (shipAmount < seekBar.getMax()) {
          seekBar.setMax((int) shipAmount);
          if (seekBar.getProgress() > seekBar.getMax()) {
            seekBar.setProgress(seekBar.getMax());
          }
        }

        double merchantShip = getMerchantShip();
        // The customer pays the rest of the fee, floored at 0. Example: a fee of 30000 with a
        // merchant share of 10000 gives a customer share of 20000.
        double customerShip = shipAmount - merchantShip;
        if (customerShip < 0) {
          customerShip = 0;
        }

        tmpManageOrder.setGoodAmount(goodAmount);
        tmpManageOrder.setShipAmount(shipAmount);
        tmpManageOrder.setCustomerShip(customerShip);
        tmpManageOrder.setMerchantShip(merchantShip);
        tmpManageOrder.setUserLat(userLat);
        tmpManageOrder.setUserLong(userLong);

        // The progress overlay stays up until one of the two callbacks dismisses it.
        final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "");
        ServiceUtils.createOrder(tmpManageOrder, new RequestCallback<ResponseServer>() {

          @Override public void onResponse(ResponseServer response) {
            mProgressHUD.dismiss();
            // A form that has left its screen has nothing to show the answer on.
            if (!isAdded()) return;
            String messageConfirm = "";
            // Chooses the dialog title on the same condition createOrder used to attach the order
            // id.
            if (editingOrder != null && !isReCreateOrder) {
              messageConfirm = getString(R.string.edit_order_result_title_inform);
            } else {
              messageConfirm = getString(R.string.new_order_result_title_inform);
            }
            Utils.showAlertDialogWithTwoButtons(getActivity(), messageConfirm,
                getString(R.string.new_order_result_content_inform),
                getString(R.string.new_order_btn_create_order),
                getString(R.string.new_order_btn_ship_history), new OneButtonAlertClickedListener() {
                  @Override public void onButtonClicked(Activity activity) {
                    // The first button leaves the screen to the listener, which handles a request
                    // for another order.
                    listener.didCreateMoreOrder();
                  }
                }, new OneButtonAlertClickedListener() {
                  @Override public void onButtonClicked(Activity activity) {
                    // The second button finishes the host activity with result code 102, handing
                    // the activity's own intent back to its caller.
                    Intent intent = getActivity().getIntent();
                    getActivity().setResult(102, intent);
                    getActivity().finish();
                  }
                });
          }

          @Override public void onFailure(String errorMessage, int errorCode) {

            mProgressHUD.dismiss();
            if (!isAdded()) return;
            // the pickup location is not supported
            if (errorCode == FieldsConstant.ERROR_NOT_SUPPORT_LOCATION) {
              renewSupportLocation();
            } else {
              Utils.showAlertDialogWithMessage(getActivity(), getString(R.string.error_title),
                  errorMessage);
            }
          }
        });
      }
    }
  }

  /**
   * A positive default fee from preferences fixes the shipping amount. The ship field is locked,
   * the seek bar runs from 0 to that fee with the merchant share at 0, and the whole fee is shown
   * as the customer's. With no default, the goods field's keyboard action moves on (NEXT) instead
   * of finishing (DONE).
   */
  public void setDefaultShipAmount() {
    int defaultShipAmount = kSharePreferences.getInt("com.belbenex.xenhan.key.default.ship.amount", 0);
    if (defaultShipAmount > 0) {
      shipAmountText.setText(Utils.beautyMoneyFormat(defaultShipAmount));
      txtCustomerShip.setText(Utils.beautyMoneyFormat(defaultShipAmount));
      seekBar.setMax(defaultShipAmount);
      seekBar.setProgress(0);
      shipAmountText.setEnabled(false);
      goodAmountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    else {
      goodAmountText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
  }

  /**
   * Clears the amounts, message and share labels but keeps the phone and pickup address, then
   * re-applies any default fee. If the fragment is detached, the work is deferred to the next
   * onResume.
   */
  public void refreshLayout() {
    if (!isAdded()) {
      needToRefresh = true;
    } else {
      goodAmountText.setText("");
      shipAmountText.setText("");
      seekBar.setProgress(0);
      txtMerchantShip.setText("0");
      txtCustomerShip.setText("0");
      orderMessageText.setText("");
      txtPayForShipValue.setText("0");
      setDefaultShipAmount();
    }
  }

  protected void refreshIfNeed() {
    if (this.needToRefresh && isAdded()) {
      // The flag is cleared before refreshing. refreshLayout would only set it again if the
      // fragment were detached, which the isAdded check rules out.
      needToRefresh = false;
      this.refreshLayout();
    }
  }

  public void shipAmountTextAction() {

    shipAmountText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The length limit grows with the number of space-separated groups. Example: "150 000"
        // splits into 2 parts, so the limit is LENGTH_SHIP_AMOUNT_INPUT + 1, leaving room for one
        // separator. An empty field splits into 1 part and gets exactly LENGTH_SHIP_AMOUNT_INPUT.
        int spaceCount = shipAmountText.getText().toString().trim().split(" ").length;
        shipAmountText.setFilters(
            new InputFilter[]{ new InputFilter.LengthFilter(spaceCount + FieldsConstant.LENGTH_SHIP_AMOUNT_INPUT - 1) });
        updatePaymentInfo();
      }
    });

    shipAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // On losing focus, the typed value is reformatted with Utils.beautyMoneyFormat, or cleared
        // when it is 0. On gaining focus, the hint is cleared and the keyboard is shown.
        if (!hasFocus) {
          shipAmountText.setHint(getString(R.string.order_fee_ship));

          String text = shipAmountText.getText().toString().trim().replace(" ", "");
          double money = 0.0;
          if (!text.isEmpty()) {
            money = Double.parseDouble(text);
          }

          if (money > 0) {
            String moneyShipAmountText = Utils.beautyMoneyFormat(money);
            int spaceCount = moneyShipAmountText.split(" ").length;
            // The filter is widened for the formatted text before setText, because setText applies
            // the current filters and a limit sized for the raw digits could cut the formatted
            // string.
            shipAmountText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(spaceCount + FieldsConstant.LENGTH_SHIP_AMOUNT_INPUT - 1) });
            shipAmountText.setText(moneyShipAmountText);
          } else {
            shipAmountText.setText("");
          }
        } else {
          shipAmountText.setHint("");
          showKeyboard(shipAmountText);
        }
      }
    });
  }

  /**
   * Mirrors shipAmountTextAction for the goods field, using LENGTH_GOOD_AMOUNT_INPUT and its own
   * hint.
   */
  public void goodAmountTextAction() {

    goodAmountText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Same limit rule as the ship field: one extra character for each group after the first.
        int spaceCount = goodAmountText.getText().toString().trim().split(" ").length;
        goodAmountText.setFilters(
            new InputFilter[]{ new InputFilter.LengthFilter(spaceCount + FieldsConstant.LENGTH_GOOD_AMOUNT_INPUT - 1) });
        updatePaymentInfo();
      }
    });

    goodAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          goodAmountText.setHint(getString(R.string.payment_no_goodAmount));
          String text = goodAmountText.getText().toString().trim().replace(" ", "");
          double money = 0.0;
          if (!text.isEmpty()) {
            money = Double.parseDouble(text);
          }
          if (money > 0) {
            String moneyGoodAmountText = Utils.beautyMoneyFormat(money);
            int spaceCount = moneyGoodAmountText.split(" ").length;
            goodAmountText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(spaceCount + FieldsConstant.LENGTH_GOOD_AMOUNT_INPUT - 1) });
            goodAmountText.setText(moneyGoodAmountText);
          } else {
            goodAmountText.setText("");
          }
        } else {
          goodAmountText.setHint("");
          showKeyboard(goodAmountText);
        }
      }
    });
  }

  private void showKeyboard(EditText view) {
    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // SHOW_IMPLICIT asks for the soft keyboard as a request the system may decline, not a forced
    // one.
    keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public void getContactFromPhone() {

    // On API 23 and above, READ_CONTACTS is requested at runtime under request code 253. If it is
    // granted the contact picker opens; if it is denied an error alert is shown. Below that level
    // the picker opens directly.
    if (Utils.checkVersionM()) {
      contactPermissionRequest =
          com.github.kayvannj.permission_utils.PermissionUtil.with(mParentActivity)
              .request(Manifest.permission.READ_CONTACTS);
      contactPermissionRequest.onAllGranted(new com.github.kayvannj.permission_utils.Func() {
        @Override protected void call() {
          choosePhoneFromContact();
        }
      })
          .onAnyDenied(new com.github.kayvannj.permission_utils.Func() {
            @Override protected void call() {
              Utils.showErrorAlert(getContext());
            }
          })
          .ask(253);
    } else {
      choosePhoneFromContact();
    }
  }

  private void updatePaymentInfo() {
    // Text watchers and the seek bar can fire while the fragment is detached, and getString needs
    // it attached, so nothing is updated then.
    if (isAdded()) {
      double shipAmount = 0.0;
      double goodAmount = 0.0;

      String text = shipAmountText.getText().toString().trim().replace(" ", "");
      if (!text.isEmpty()) {
        shipAmount = Double.parseDouble(text);
      }
      text = goodAmountText.getText().toString().trim().replace(" ", "");
      if (!text.isEmpty()) {
        goodAmount = Double.parseDouble(text);
      }

      if (shipAmount < seekBar.getMax()) {
        seekBar.setMax((int) shipAmount);
        if (seekBar.getProgress() > seekBar.getMax()) {
          seekBar.setProgress(seekBar.getMax());
        }
      }

      // The block above only handles a falling fee and its progress clamp. This line sets the max
      // to the fee in every case, so the range also grows when the fee rises.
      seekBar.setMax((int) shipAmount);

      double merchantShip = getMerchantShip();

      // Example: fee 30000, goods 200000, merchant share 10000 gives a customer share of 20000.
      // Since 200000 - 10000 > 0, the ship_pay label shows 190000. With goods 0, the pay_for_ship
      // label shows 10000.
      txtMerchantShip.setText(Utils.beautyMoneyFormat(merchantShip));
      txtCustomerShip.setText(Utils.beautyMoneyFormat(shipAmount - merchantShip));

      if (goodAmount - merchantShip > 0) {
        txtPayForShipValue.setText(Utils.beautyMoneyFormat(goodAmount - merchantShip));
        txtPayForShip.setText(getString(R.string.new_order_ship_pay));
      } else {
        txtPayForShipValue.setText(Utils.beautyMoneyFormat(merchantShip - goodAmount));
        txtPayForShip.setText(getString(R.string.new_order_pay_for_ship));
      }
    }
  }

  protected double getMerchantShip() {
    // round the seek bar progress to steps of 5000
    float ratio = Math.round(seekBar.getProgress() / 5000.0);
    double merchantShip = ratio * 5000.0F;

    if (merchantShip > seekBar.getMax()) {
      merchantShip = (double) seekBar.getMax();
    }

    return merchantShip;
  }

  public void updateOrderInfo(final MerchantOrder order) {

    // Also callable after the view exists; it re-binds the form to the given order.
    if (order != editingOrder) {
      editingOrder = order;
    }

    //for auto ship amount
    int defaultShipAmount = kSharePreferences.getInt("com.belbenex.xenhan.key.default.ship.amount", 0);
    // A default fee locks the ship field as in setDefaultShipAmount. The seek bar range is not set
    // here, because it is set from the order below.
    if (defaultShipAmount > 0) {
      shipAmountText.setText(Utils.beautyMoneyFormat(defaultShipAmount));
      shipAmountText.setEnabled(false);
      goodAmountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    else {
      goodAmountText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }


    txtPickupAddress.setText(order.getPickupAddressString());
    orderMessageText.setText(order.getOrderMessage());
    orderPhoneText.setText(order.getPickupPhone());
    if (order.getGoodAmount() > 0) {
      goodAmountText.setText(Utils.beautyMoneyFormat(order.getGoodAmount()));
    }

    // A positive shipping amount on the order replaces the default fee text set above.
    if (order.getShipAmount() > 0) {
      shipAmountText.setText(Utils.beautyMoneyFormat(order.getShipAmount()));
    }
    txtMerchantShip.setText(Utils.beautyMoneyFormat(order.getMerchantShip()));
    txtCustomerShip.setText(Utils.beautyMoneyFormat(order.getCustomerShip()));

    seekBar.setEnabled(true);
    // The range is the order's fee and the progress is its merchant share. Setting the progress
    // fires the seek bar listener, which recomputes the labels once the fragment is attached.
    seekBar.setMax((int) order.getShipAmount());
    seekBar.setProgress((int) order.getMerchantShip());

    // Same labels as updatePaymentInfo: goods above the merchant share leave a sum to collect,
    // otherwise the difference is paid for the ship.
    if (order.getGoodAmount() - order.getMerchantShip() > 0) {
      txtPayForShipValue.setText(Utils.beautyMoneyFormat(order.getGoodAmount() - order.getMerchantShip()));
      txtPayForShip.setText(getString(R.string.new_order_ship_pay));
    } else {
      txtPayForShipValue.setText(Utils.beautyMoneyFormat(order.getMerchantShip() - order.getGoodAmount()));
      txtPayForShip.setText(getString(R.string.new_order_pay_for_ship));
    }

    try {

      // With a stored district and town, the pickup place is rebuilt from the order's own fields.
      // Otherwise the coordinates are reverse-geocoded asynchronously, and pickupAddress keeps its
      // current value until the answer arrives. When called from onCreateView, that value is the
      // empty Place, which createOrder rejects.
      if (order.getPickupDistrict() != null && order.getPickupTown() != null && !order.getPickupDistrict().isEmpty() && !order.getPickupTown().isEmpty()){
        pickupAddress.setTown(order.getPickupTown());
        pickupAddress.setDistrict(order.getPickupDistrict());
        Geometry geometry = new Geometry();
        Location tmpLocation = new Location();
        tmpLocation.setLat(order.getPickupLat());
        tmpLocation.setLng(order.getPickupLong());
        geometry.setLocation(tmpLocation);
        pickupAddress.setGeometry(geometry);
        pickupAddress.setFormatted_address(order.getPickupAddress());
      }
      else{
        this.googleApi.searchAddress(new LatLng(order.getPickupLat(), order.getPickupLong()),
            new GoogleAPIRetrofit.PlaceAPIListener() {
              @Override public void didGetPlace(Place place) {
                pickupAddress = place;
              }

              // A failed lookup leaves pickupAddress as it was.
              @Override public void didFail() {
              }
            });
      }

    } catch (Exception es) {
    }


    // Once an order is being delivered, the phone and pickup controls are locked, while the
    // amounts and message stay editable.
    if (order.getStatus() == MerchantOrder.STATUS_DELIVERING) {
      this.orderPhoneText.setEnabled(false);
      this.txtPickupAddress.setEnabled(false);
      this.btnMap.setEnabled(false);
      this.btnContactPhone.setEnabled(false);
    }
  }

  protected void seekBarAction() {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any progress change, from the user or from setProgress, recomputes the shares and
        // labels.
        updatePaymentInfo();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  /**
   * Uses the tracker's last known location. Without location access or a last fix, nothing happens
   * and no message is shown.
   */
  public void setCurrentLocation() {
    GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
    if (gpsTracker.canGetLocation()) {
      final android.location.Location location = gpsTracker.getLastLocation();
      if (location != null) {
        final ProgressHUD mProgressHUD = ProgressHUD.show(getContext(), "");
        // The lookup is posted 100 ms later on the Handler of the calling thread, with the overlay
        // already showing.
        new Handler().postDelayed(new Runnable() {

          @Override public void run() {

            try {
              googleApi.searchAddress(new LatLng(location.getLatitude(), location.getLongitude()),
                  new GoogleAPIRetrofit.PlaceAPIListener() {
                    @Override public void didGetPlace(Place place) {
                      mProgressHUD.dismiss();
                      // A found address is accepted only if it lies in a supported area.
                      checkSupportedLocation(place);
                    }

                    @Override public void didFail() {
                      mProgressHUD.dismiss();
                      Utils.showAlertDialogWithMessage(getContext(),
                          getString(R.string.menu_notification),
                          getString(R.string.can_not_get_address_location));
                    }
                  });
            } catch (Exception ignore) {
              mProgressHUD.dismiss();
              ProjectApplication.getInstance().trackException(ignore);
              ignore.printStackTrace();
              Utils.showAlertDialogWithMessage(getContext(),
                  getString(R.string.menu_notification),
                  getString(R.string.can_not_get_address_location));
            }
          }
        }, 100);
      }
    }
  }

  /**
   * An unsupported place shows the not-supported message and leaves the current pickup place and
   * text unchanged.
   */
  protected void checkSupportedLocation(Place _address) {
    if (LocationUtils.isSupportedLocation(_address)) {
      setPickupLocation(_address);
    } else {
      Utils.showAlertDialogWithMessage(getContext(),
          getString(R.string.title_dialog_notification),
          String.format(Locale.getDefault(), "%s", getString(R.string.not_support_label)));
    }
  }

  protected void setPickupLocation(Place _address) {
    this.pickupAddress = _address;
    txtPickupAddress.setText(this.pickupAddress.getFormatted_address());
  }

  /**
   * Calls LocationUtils.getSupportLocations, then shows the same not-supported message that
   * checkSupportedLocation uses.
   */
  protected void renewSupportLocation() {
    LocationUtils.getSupportLocations();
    Utils.showAlertDialogWithMessage(getContext(),
        getString(R.string.title_dialog_notification),
        String.format(Locale.getDefault(), "%s", getString(R.string.not_support_label)));
  }

  /**
   * Implemented by the host and called from the success dialog when the user chooses to create
   * another order.
   */
  public interface CreateOrderListener {

    public void didCreateMoreOrder();
  }
}
