/*
 * Hosts two order forms, one for the signed-in merchant and one for another party, and swaps them
 * in one container when either tab is tapped. A caller sets the static editingOrder and
 * isReCreateOrder before launch. onCreate builds both forms with those values, shows the "for me"
 * form, then picks and locks the right form for an edit. While an order is being edited, EventBus
 * notices about that order either show a dialog saying it can no longer be edited or trigger a
 * fresh fetch whose result is stored and pushed into the visible form.
 */
package com.belbenex.xenhan.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.github.kayvannj.permission_utils.PermissionUtil;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.HelpActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.retrofit.MerchantOrderAction;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateNewOrderV2Activity extends AppCompatActivity implements View.OnClickListener {
  private static String TAG = CreateNewOrderV2Activity.class.getSimpleName();
  /**
   * Shared through static state: read once in onCreate when both forms are built, cleared in
   * onDestroy and in didCreateMoreOrder, and swapped for a freshly fetched copy in
   * handleOrderNotification.
   */
  public static MerchantOrder editingOrder = null;
  /**
   * When true, onCreate does not lock the tabs and onMessageEvent ignores order notices;
   * didCreateMoreOrder sets it to true.
   */
  public static boolean isReCreateOrder = false;
  /**
   * Form last placed in mainLayout; results and updates are routed by comparing it by identity
   * with the two form fields.
   */
  Fragment currentFragment = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_order_v2);
    ProjectApplication.getInstance().trackScreenView(TAG);
    // Both forms must exist before initView, because initView already places createForMeFragment;
    // they are built once and reused on every tab switch.
    createForMeFragment = new OrderForMeFragment(this, editingOrder, isReCreateOrder, listener);
    createForOtherFragment = new OrderForOtherFragment(this, editingOrder, isReCreateOrder, listener);
    initView();
    if(CreateNewOrderV2Activity.editingOrder != null) {
        if(!isReCreateOrder) {
            // The order belongs to someone other than its creator and the current user, for
            // example merchant 7, creator 3, user 5, so it opens in the "for other" form; if
            // merchant equals creator or the user, it stays "for me".
            if(editingOrder.getMerchantId().longValue() != editingOrder.getCreatorId().longValue() && editingOrder.getMerchantId().longValue() != AppConfig.user.getUserId()) {
                changeFragmentTo(createForOtherFragment);
            } else {
                changeFragmentTo(createForMeFragment);
            }
            // Disabling both tabs locks the chosen form for the whole edit; didCreateMoreOrder
            // enables them again.
            this.findViewById(R.id.orderForMeText).setEnabled(false);
            this.findViewById(R.id.orderForOtherText).setEnabled(false);
        } else {
            // For a re-created order only the "for other" case needs a switch, since initView
            // already showed "for me", and the tabs stay enabled so the user may still change
            // form.
            if(editingOrder.getMerchantId().longValue() != editingOrder.getCreatorId().longValue()&& editingOrder.getMerchantId().longValue() != AppConfig.user.getUserId()) {
                changeFragmentTo(createForOtherFragment);
            }
        }
    }
    // Unregistering first keeps this instance subscribed at most once, so onMessageEvent is not
    // delivered twice.
    EventBus.getDefault().unregister(this);
    EventBus.getDefault().register(this);
  }

  public void initView() {
    this.findViewById(R.id.btnImgBack).setOnClickListener(this);
    this.findViewById(R.id.helpButton).setOnClickListener(this);
    this.findViewById(R.id.orderForMeText).setOnClickListener(this);
    this.findViewById(R.id.orderForOtherText).setOnClickListener(this);
    // The default form, which onCreate may replace at once for an edited order.
    changeFragmentTo(createForMeFragment);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.helpButton:
        helpAction();
        break;
      case R.id.btnImgBack:
        onBackPressed();
        break;

      case R.id.orderForMeText:
        changeFragmentTo(createForMeFragment);
        break;
      case R.id.orderForOtherText:
        changeFragmentTo(createForOtherFragment);
        break;
      default:
        break;
    }
  }
  private void changeFragmentTo(Fragment fragment) {
    // The keyboard is hidden before the swap so it does not stay open over the new form.
    Utils.hideKeyboard(getApplicationContext(), this.findViewById(R.id.mainLayout));
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.mainLayout, fragment);
    fragmentTransaction.commit();
    // Recorded right after committing so that later results and updates go to this form.
    currentFragment = fragment;
    // The active tab gets the row_org_bottom_bg background and the other gets row_white_bg, so the
    // highlight follows currentFragment.
    if(currentFragment == createForMeFragment) {
      try {
        // The getDrawable overload that takes a theme exists only from API 21, so older devices
        // use the one-argument form; any failure here leaves the backgrounds as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          findViewById(R.id.orderForMeText).setBackground(getResources().getDrawable(R.drawable.row_org_bottom_bg, getTheme()));
          findViewById(R.id.orderForOtherText).setBackground(getResources().getDrawable(R.drawable.row_white_bg, getTheme()));
        } else {
          findViewById(R.id.orderForMeText).setBackground(getResources().getDrawable(R.drawable.row_org_bottom_bg));
          findViewById(R.id.orderForOtherText).setBackground(getResources().getDrawable(R.drawable.row_white_bg));
        }
      } catch (Exception e) {}
    } else {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          findViewById(R.id.orderForMeText).setBackground(getResources().getDrawable(R.drawable.row_white_bg, getTheme()));
          findViewById(R.id.orderForOtherText).setBackground(getResources().getDrawable(R.drawable.row_org_bottom_bg, getTheme()));
        } else {
          findViewById(R.id.orderForMeText).setBackground(getResources().getDrawable(R.drawable.row_white_bg));
          findViewById(R.id.orderForOtherText).setBackground(getResources().getDrawable(R.drawable.row_org_bottom_bg));
        }
      } catch (Exception e) {}
    }
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results go only to the visible form, and super is not called, so this activity handles none
    // of them itself.
    if(currentFragment == createForMeFragment) {
      createForMeFragment.onActivityResult(requestCode, resultCode, data);
    } else if(currentFragment == createForOtherFragment) {
      createForOtherFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The forms ask for the contacts permission through this activity, so its answer goes back to
    // the request of the form on screen.
    PermissionUtil.PermissionRequestObject request = ((OrderForMeFragment) currentFragment).contactPermissionRequest;
    if (request != null) {
      request.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void helpAction() {
    Intent helpIntent = new Intent(CreateNewOrderV2Activity.this, HelpActivity.class);
    // The extra tells HelpActivity which help screen to show for this page.
    helpIntent.putExtra("com.belbenex.xenhan.key.help.screen.type", 4);
    startActivity(helpIntent);
  }

  @Override
  public void onDestroy() {
    // Clearing the static order keeps the next launch from opening in edit mode unless a caller
    // sets it again.
    CreateNewOrderV2Activity.editingOrder = null;
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  OrderForMeFragment createForMeFragment = null;
  OrderForOtherFragment createForOtherFragment = null;

  /**
   * Shared by both forms and the cancel dialog, so "create another order" resets the same state
   * from any path.
   */
  OrderForMeFragment.CreateOrderListener listener = new OrderForMeFragment.CreateOrderListener() {
    @Override
    public void didCreateMoreOrder() {
      CreateNewOrderV2Activity.editingOrder = null;
      // Setting this stops onMessageEvent from acting on notices about the order that was being
      // edited.
      CreateNewOrderV2Activity.isReCreateOrder = true;
      createForMeFragment.editingOrder = null;
      createForOtherFragment.editingOrder = null;
      // Both forms are refreshed, not just the visible one, because their editingOrder fields were
      // cleared and either may be shown next.
      createForMeFragment.refreshLayout();
      createForOtherFragment.refreshLayout();
      CreateNewOrderV2Activity.this.findViewById(R.id.orderForMeText).setEnabled(true);
      CreateNewOrderV2Activity.this.findViewById(R.id.orderForOtherText).setEnabled(true);
    }
  };
  @Subscribe
  public void onMessageEvent(DataNoti event) {
    Log.e(TAG, "onMessageEvent: " + event.getType());
    // Only a merchant who is editing an existing order, not re-creating one, reacts to notices.
    if(AppConfig.isMerchant() && CreateNewOrderV2Activity.editingOrder != null && !CreateNewOrderV2Activity.isReCreateOrder ) {
      if (event.getOrders() == null || event.getOrders().size() == 0) {
        return;
      }
      // Only the first order in the notice is checked against the one being edited.
      long orderId = event.getOrders().get(0).getOrderId();
      if(orderId == CreateNewOrderV2Activity.editingOrder.getOrderId()) {
        // Cancel, return, hide and drop-off types end the edit with a choice between starting a
        // new order and closing; edit and update types refetch the order.
        switch (event.getType()) {
          case "ShipperCancelOrder":
          case "ShipperCancelBidOrder":
          case "ReturnOrder":
          case "HideOrderBackground":
          case "DropoffOrder":
          case "MerchantCancelOrder":
            Utils.showAlertDialogWithTwoButtons(CreateNewOrderV2Activity.this,
                    getString(R.string.order_can_not_edit),
                    getString(R.string.new_order_result_content_inform),
                    getString(R.string.new_order_btn_create_order),
                    getString(R.string.new_order_btn_ship_history),
                    new OneButtonAlertClickedListener() {
                      @Override
                      public void onButtonClicked(Activity activity) {
                        listener.didCreateMoreOrder();
                      }
                    },
                    new OneButtonAlertClickedListener() {
                      @Override
                      public void onButtonClicked(Activity activity) {
                        Intent intent = getIntent();
                        // result code that sends the caller to the order list
                        setResult(102, intent);
                        finish();
                      }
                    }
            );
            break;
          case "EditOrder":
          case "UpdateOrderBackground":
            // EventBus may deliver on a background thread, so the fetch and the later UI updates
            // start on the UI thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                  handleOrderNotification(event.getOrders().get(0).getOrderId(), event.getType());
                }
              }
            });
            // The notice is dropped from the app's list once this screen has handled it.
            ProjectApplication.getInstance().removeNotification(event);
            break;
          default:
            break;
        }
      }
    }
  }

  private void handleOrderNotification(long orderId, String type) {
    Log.e(TAG, "handleOrderNotification:" + type);
    // Fetches the current server copy of the order and merges it into the local stores before the
    // form sees it.
    MerchantOrderAction.getOrderDetailsV2(orderId, new MerchantOrderAction.GetOrderActionListener() {
      @Override
      public void didResponseSuccess(Object _order) {
        if(_order != null && _order instanceof MerchantOrder) {
          MerchantOrder order = (MerchantOrder)_order;
          // The last update time is zeroed before the order is stored locally.
          order.setLastUpdate(0l);
          MerchantOrderObserver.getInstance().insertOrReplace(order);
          // Each related user is first saved from the response, then replaced by the stored copy
          // looked up by id; an id of 0 or less skips the lookup and keeps whatever object the
          // response held.
          if (order.getShipper() != null) {
            UserObserver.getInstance().insertOrUpdate(order.getShipper());
          }
          if (order.getShipperId() > 0) {
            order.setShipper(UserObserver.getInstance().getUserById(order.getShipperId()));
          }
          if (order.getMerchant() != null) {
            UserObserver.getInstance().insertOrUpdate(order.getMerchant());
          }
          if (order.getMerchantId() > 0) {
            order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
          }
          if (order.getCreator() != null) {
            UserObserver.getInstance().insertOrUpdate(order.getCreator());
          }
          if (order.getCreatorId() > 0) {
            order.setCreator(UserObserver.getInstance().getUserById(order.getCreatorId()));
          }
          // If the edit ended while the fetch was running, because didCreateMoreOrder cleared
          // editingOrder, the fresh copy is stored but not shown and no alert appears.
          if(CreateNewOrderV2Activity.editingOrder != null) {
            editingOrder = order;
            // The update goes to the form on screen: "for other" when onCreate chose it, otherwise
            // "for me".
            if(currentFragment == createForOtherFragment) {
              createForOtherFragment.updateOrderInfo(editingOrder);
            } else {
              createForMeFragment.updateOrderInfo(editingOrder);
            }
            Utils.showAlertDialogWithMessage(CreateNewOrderV2Activity.this, getString(R.string.warning_alert_title),
                    getString(R.string.order_was_changed));
          }
        }
      }
    });
  }
}
