/*
 * Shows one order, chosen by id from the launching intent, to a shipper and lets the shipper act
 * on it. Every load goes through refreshData, which asks the server for the order with the session
 * id and, when a location is available, the device position. The order then goes to the adapter,
 * and checkOrderStatus sets the status banner and turns swipe actions off. Overlay actions
 * (cancel, bid, pick up, return, drop off) call the server and, on success, update the local order
 * and user stores before reloading. EventBus events naming this order trigger a refetch; the
 * registration in onCreate is paired with the unregistration in onDestroy.
 */
package com.belbenex.xenhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.NotiOrderForShipperAdapter;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.shipperorders.ShipperOrderOverlayView;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.DropoffOrder;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.ReturnOrder;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderObserver;
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.retrofit.ShipperGetOrderAction;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.RecyclerViewForNesting;
import com.belbenex.xenhan.util.Utils;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles the toolbar back button as a click listener; all order actions arrive through the two
 * listener fields further down instead.
 */
public class ShipperOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the order id as a long; both initData and
     * onNewIntent read it, falling back to 0 when it is absent.
     */
    public static String KEY_NOTI_ORDER_ID = "com.belbenex.xenhan.key.noti.order.id";

    private PullRefreshLayout pullRefreshLayout;
    private RecyclerViewForNesting ordersRecyclerView;
    /**
     * Replaced in onNewIntent and after a successful bid, so callbacks read this field when they
     * run instead of keeping their own reference.
     */
    private NotiOrderForShipperAdapter adapter;
    private TextView statusTextView;

    private ProgressHUD progressHUD;
    private ShipperOrderOverlayView overlayView;

    /**
     * Kept as a field so updateMarginTopForOverlay can look up the laid-out view of a row by its
     * position.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * Id of the order on screen; every fetch sends it, onMessageEvent filters events by it, and
     * onNewIntent overwrites it.
     */
    private long orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView looks up views from this layout, so it must run after setContentView; it also
        // ends by starting the first fetch through initData.
        setContentView(R.layout.activity_noti_order_for_shipper);

        this.initView();

        // Registered after initView, so a delivered event finds the adapter and overlay already
        // built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent switches this screen to another order, and is kept as the screen's intent
        // so a recreated screen shows that order too. A missing extra gives id 0. The adapter is
        // rebuilt so rows and the swipe setting from the previous order do not carry over.
        setIntent(intent);
        orderId = intent.getLongExtra(KEY_NOTI_ORDER_ID, 0);
        adapter = new NotiOrderForShipperAdapter(this.shipperNewOrdersAdapterListener, this);
        adapter.setShowSwipeLayout(false);
        ordersRecyclerView.setAdapter(adapter);

        this.refreshData();
    }

    private void initView() {
        View toolbar = this.findViewById(R.id.toolbar);
        // Back clicks go to onClick below, which forwards them to onBackPressed.
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView)toolbar.findViewById(R.id.titleText)).setText(this.getString(R.string.noti_detail_order_title));
        // One HUD instance is shared by refreshData and the cancel, pickup, bid, return and
        // drop-off callbacks, which each call show and dismiss on it.
        progressHUD = new ProgressHUD(this, "");
        this.findViewById(R.id.helpLayout).setVisibility(View.GONE);

        statusTextView = (TextView)this.findViewById(R.id.statusTextView);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh runs the same refreshData as the first load; both its success and
        // failure paths call setRefreshing(false), which stops the spinner.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShipperOrderDetailsActivity.this.refreshData();
            }
        });
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        ordersRecyclerView = (RecyclerViewForNesting) findViewById(R.id.orderRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        // Every call in this activity passes false to setShowSwipeLayout, here and in
        // checkOrderStatus, so row swipe actions stay off on this screen.
        adapter = new NotiOrderForShipperAdapter(this.shipperNewOrdersAdapterListener, this);
        adapter.setShowSwipeLayout(false);
        ordersRecyclerView.setAdapter(adapter);

        //overlay
        this.overlayView = new ShipperOrderOverlayView(this, findViewById(R.id.overlayLayout), this.shipperOrderOverlayViewListener);

        // Runs last because refreshData uses progressHUD, pullRefreshLayout and adapter, all of
        // which are assigned above.
        this.initData();
    }

    private void initData() {
        // The screen's intent supplies the order id; later ids come through onNewIntent.
        orderId = this.getIntent().getLongExtra(KEY_NOTI_ORDER_ID, 0);

        this.refreshData();
    }

    /**
     * The banner is hidden first, and each check below can show it again. A later match replaces
     * an earlier text: an order still finding a shipper, with this shipper's bid at bid status 3
     * and a dispatch order at status 6, first gets you_has_cancel_bid_order and ends with
     * hided_order_cannot_action.
     */
    private void checkOrderStatus(Order order) {
        statusTextView.setVisibility(View.GONE);
        if (order.getBidOrder() != null && order.getBidOrder().getShipperId() == AppConfig.user.getUserId() && order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && order.getBidStatus() == 3) {
            statusTextView.setText(this.getString(R.string.you_has_cancel_bid_order));
            statusTextView.setVisibility(View.VISIBLE);
        }

        // Shows have_shipper_received_order in two cases: the order has moved past finding a
        // shipper, belongs to a different shipper and is not cancelled; or it is still finding a
        // shipper and the bid on it comes from a different shipper.
        if ((order.getStatus() != BaseOrder.STATUS_FIND_SHIPPER && order.getShipperId() != AppConfig.user.getUserId() && order.getStatus() != BaseOrder.STATUS_CANCEL) || (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && order.getBidOrder() != null && order.getBidOrder().getShipperId() != AppConfig.user.getUserId() && order.getStatus() != BaseOrder.STATUS_CANCEL)) {
            statusTextView.setText(this.getString(R.string.have_shipper_received_order));
            statusTextView.setVisibility(View.VISIBLE);
            adapter.setShowSwipeLayout(false);
        }
        // An order still finding a shipper with no bid, or with another shipper's bid, gets no
        // banner from this check and only has swipe turned off.
        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && (order.getBidOrder() == null || (order.getBidOrder() != null && order.getBidOrder().getShipperId() != AppConfig.user.getUserId()))) {
            adapter.setShowSwipeLayout(false);
        }
        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && order.getDispatchOrder() != null && order.getDispatchOrder().getStatus() == 6) {
            statusTextView.setText(this.getString(R.string.hided_order_cannot_action));
            statusTextView.setVisibility(View.VISIBLE);
            adapter.setShowSwipeLayout(false);
        }
        if (order.getStatus() == BaseOrder.STATUS_CANCEL) {
            adapter.setShowSwipeLayout(false);
        }
    }

    /**
     * Only Order objects are handled; other objects, or an order with no merchant, do nothing.
     */
    private void showProfile(Object object){
        if (object instanceof Order) {
            final BaseUser user = ((Order) object).getMerchant();
            if (user != null) {
                // When this shipper holds the order and its status value lies between
                // STATUS_WAIT_FOR_PICKUP and STATUS_CANCEL inclusive, the merchant profile is
                // fetched again and shown in a dialog with the pickup phone. In every other case
                // UserInformationActivity opens with the merchant copy carried by the order.
                if (((Order) object).getStatus() >= BaseOrder.STATUS_WAIT_FOR_PICKUP && ((Order) object).getStatus() <= BaseOrder.STATUS_CANCEL && ((Order) object).getShipperId() == AppConfig.user.getUserId()) {
                    final ProgressHUD mProgressHUB = ProgressHUD.show(this, "");
                    ServiceUtils.getUserProfile(user.getUserId(), new RequestCallback<ResponseGetUserProfile>() {
                        @Override
                        public void onResponse(ResponseGetUserProfile response) {
                            if (response != null && response.getUser() != null) {
                                // The fresh profile is written to the local user store before it
                                // is displayed.
                                UserObserver.getInstance().insertOrUpdate(response.getUser());
                                UserProfileDialog dialog = new UserProfileDialog(ShipperOrderDetailsActivity.this, response.getUser(), ((Order) object).getPickupPhone(), null);
                                dialog.show();
                            }
                            else {
                                // A response without a user still opens the dialog, using the
                                // merchant copy from the order.
                                UserProfileDialog dialog = new UserProfileDialog(ShipperOrderDetailsActivity.this, user, ((Order) object).getPickupPhone(), null);
                                dialog.show();
                            }
                            mProgressHUB.dismiss();
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            mProgressHUB.dismiss();
                            // On failure the dialog is still shown from the order's merchant copy,
                            // so a tap on the profile always opens a dialog on this branch.
                            UserProfileDialog dialog = new UserProfileDialog(ShipperOrderDetailsActivity.this, user, ((Order) object).getPickupPhone(), null);
                            dialog.show();
                        }
                    });
                } else
                    UserInformationActivity.showUserInformationActivity(ShipperOrderDetailsActivity.this, user, true);
            }
        }

    }

    public void rateUser(Object obj){
        if (obj instanceof Order) {
            // Rating opens only when getsRateValue returns 0; any other value shows the
            // rate_invalid alert instead.
            if (((Order) obj).getsRateValue() == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_object_serializable",(Order) obj);

                Intent myIntent = new Intent(this,RateUserActivity.class);
                myIntent.putExtras(bundle);
                // Request code 251 must match the check in onActivityResult, or the rated order
                // returned by that screen is ignored.
                startActivityForResult(myIntent, 251);
            } else {
                Utils.showAlertDialogWithOneButton(this, this.getResources().getString(R.string.menu_notification), this.getResources().getString(R.string.rate_invalid), this.getResources().getString(R.string.close), null);
            }
        }
    }

    /**
     * Forwards row events from the adapter to the activity; hideOrder confirms the hidden order
     * with an alert whose button closes this screen.
     */
    private NotiOrderForShipperAdapter.NotiOrderForShipperAdapterListener shipperNewOrdersAdapterListener = new NotiOrderForShipperAdapter.NotiOrderForShipperAdapterListener() {

        @Override
        public void showOverlayView(RowObject rowObject, int topMargin) {
            ShipperOrderDetailsActivity.this.overlayView.showOverlay(topMargin, rowObject);
        }

        @Override
        public void showProfile(Object object) {
            ShipperOrderDetailsActivity.this.showProfile(object);
        }

        @Override
        public void rateUser(Object obj) {
            ShipperOrderDetailsActivity.this.rateUser(obj);
        }

        @Override
        public void hideOrder(Order order) {
            Utils.showAlertDialogWithOneButton(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getString(R.string.order_has_been_hided), ShipperOrderDetailsActivity.this.getString(R.string.btn_ok), new OneButtonAlertClickedListener() {
                @Override
                public void onButtonClicked(Activity currentActivity) {
                    ShipperOrderDetailsActivity.this.finish();
                }
            });
        }
    };

    /**
     * Carries out the actions chosen in the overlay. Each successful server action reloads the
     * order through refreshData, and each failure dismisses the HUD and shows an alert.
     */
    ShipperOrderOverlayView.ShipperOrderOverlayViewListener shipperOrderOverlayViewListener = new ShipperOrderOverlayView.ShipperOrderOverlayViewListener() {

        @Override
        public void hideOverlay() {
            // Only redraws the adapter rows; callers also call overlayView.showHide(false) to
            // close the overlay view itself.
            ShipperOrderDetailsActivity.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void cancelOrder(RowObject rowObject, String reason) {
            ShipperOrderDetailsActivity.this.progressHUD.show();
            // The cast expects the row to wrap an Order, as every overlay action below does.
            final Order order = (Order) rowObject.getObject();
            ShipperGetOrderAction.cancelOrder(order, reason, new ShipperGetOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                    if (rowObject.getObject() instanceof Order) {
                        // Branches on the status held before the cancel. An order still finding a
                        // shipper is deleted from the local order store and the screen reloads.
                        // Otherwise the order is kept as STATUS_CANCEL with lastUpdate reset to 0.
                        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER) {
                            hideOverlay();
                            ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                            ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                            // Nothing in this activity calls setEnabled(true), so pull-to-refresh
                            // stays off for the rest of this screen's life after this branch.
                            ShipperOrderDetailsActivity.this.pullRefreshLayout.setEnabled(false);
                            ShipperOrderDetailsActivity.this.refreshData();
                        } else {
                            order.setStatus(BaseOrder.STATUS_CANCEL);
                            order.setLastUpdate(0L);
                            ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                            if (order.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                // After the merchant is upserted, the order's merchant is swapped
                                // for the stored copy, so the order points to what the user store
                                // holds.
                                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                            }
                            hideOverlay();
                            ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                            ShipperOrderDetailsActivity.this.refreshData();
                        }

                        Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getApplicationContext().getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getApplicationContext().getString(R.string.alert_cancel_sent_ok));
                    }
                }

                @Override
                public void didFailure(int errorCode) {
                    ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                    Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
                }
            });

            // Runs right after the request is sent, without waiting for the reply.
            Utils.hideKeySoft(ShipperOrderDetailsActivity.this);
        }

        @Override
        public void pickupOrder(RowObject rowObject, final double goodAmount, final double shipAmount, final double merchantShip, final double customerShip) {
            ShipperOrderDetailsActivity.this.progressHUD.show();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    final Order order = (Order) rowObject.getObject();
                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    // Without a usable location no request is sent; the HUD is dismissed and the
                    // generic error alert is shown.
                    if (gps.canGetLocation()) {
                        Location location = gps.getLastLocation();
                        PickupOrder pickupOrder = new PickupOrder();
                        pickupOrder.setUserLat(location.getLatitude());
                        pickupOrder.setUserLong(location.getLongitude());
                        pickupOrder.setSessionId(AppConfig.session_id);
                        pickupOrder.setOrderId(order.getOrderId());
                        pickupOrder.setGoodAmount(goodAmount);
                        pickupOrder.setShipAmount(shipAmount);
                        pickupOrder.setMerchantShip(merchantShip);
                        pickupOrder.setCustomerShip(customerShip);

                        ServiceUtils.pickupOrder(pickupOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                                hideOverlay();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getString(R.string.alert_shipper_pickup_sent_ok));
                                // The new status and amounts are stored locally at once, so the
                                // local store already holds them if the refreshData that follows
                                // fails.
                                order.setStatus(BaseOrder.STATUS_DELIVERING);
                                // The double amounts are truncated to long before storing, for
                                // example a shipAmount of 15000.75 is stored as 15000.
                                order.setShipAmount((long)shipAmount);
                                order.setGoodAmount((long)goodAmount);
                                order.setMerchantShip((long)merchantShip);
                                order.setCustomerShip((long)customerShip);
                                order.setLastUpdate(0L);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                ShipperOrderDetailsActivity.this.refreshData();
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                        Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
                    }
                }
            }, 100);
        }

        @Override
        public void bidOrder(RowObject rowObject, final String bidMessage, final String pickupPhone) {
            ShipperOrderDetailsActivity.this.progressHUD.show();
            final Order order = (Order) rowObject.getObject();


            ShipperGetOrderAction.bidOrder(order, bidMessage, pickupPhone, new ShipperGetOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                    // Posts a list-change event for other subscribers; this activity also receives
                    // it, but the type is not among those onMessageEvent acts on.
                    EventBus.getDefault().post(DataNoti.dataNotiWithType("ShipperChangeOrderList"));
                    hideOverlay();
                    ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                    order.setStatus(BaseOrder.STATUS_FIND_SHIPPER);
                    // Bid status 2 and the bid message are set on the local order object right
                    // after the server accepts the bid.
                    order.setBidStatus(2);
                    order.setBidMessage(bidMessage);
                    // A fresh adapter replaces the old one before the reload fills it with the
                    // order.
                    adapter = new NotiOrderForShipperAdapter(ShipperOrderDetailsActivity.this.shipperNewOrdersAdapterListener, ShipperOrderDetailsActivity.this);
                    ordersRecyclerView.setAdapter(adapter);
                    ShipperOrderDetailsActivity.this.refreshData();
                    // The order is removed from the local new-order store, and the DID_BID_ORDER
                    // event posted next carries its id.
                    ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                    DataNoti dt = DataNoti.dataNotiWithType(DataNoti.DID_BID_ORDER, order.getOrderId());
                    EventBus.getDefault().post(dt);
                    Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getString(R.string.alert_bid_sent_ok));
                }

                @Override
                public void didFailure(int errorCode) {
                    ShipperOrderDetailsActivity.this.progressHUD.dismiss();

                    // Only ERROR_MERCHANT_CANCEL_ORDER shows an alert; any other error code just
                    // dismisses the HUD with no message.
                    switch (errorCode) {

                        case FieldsConstant.ERROR_MERCHANT_CANCEL_ORDER:
                            Utils.showAlertDialogWithOneButton(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.menu_notification), ShipperOrderDetailsActivity.this.getString(R.string.error_merchant_cancel_order), ShipperOrderDetailsActivity.this.getString(R.string.close), null);
                            break;

                        default:
                            break;
                    }
                }
            });
            // Like the cancel path, this runs right after the request is sent, not after its
            // reply.
            Utils.hideKeySoft(ShipperOrderDetailsActivity.this);
        }

        @Override
        public void returnOrder(RowObject rowObject, final String returnReason) {
            ShipperOrderDetailsActivity.this.progressHUD.show();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    final Order order = (Order) rowObject.getObject();
                    GPSTracker gps = ProjectApplication.getGpsTracker();

                    // Same rule as pickup: without a location the HUD is dismissed, the error
                    // alert is shown and nothing is sent.
                    if (gps.canGetLocation()) {
                        Location location = gps.getLastLocation();
                        ReturnOrder returnOrder = new ReturnOrder();
                        returnOrder.setUserLat(location.getLatitude());
                        returnOrder.setUserLong(location.getLongitude());
                        returnOrder.setSessionId(AppConfig.session_id);
                        returnOrder.setOrderId(order.getOrderId());
                        returnOrder.setReturnMessage(returnReason);

                        ServiceUtils.shipReturnOrder(returnOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                                hideOverlay();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getString(R.string.alert_returned_ok));
                                // Unlike pickup and drop-off, no status is set here; only
                                // lastUpdate is reset before the order is written to the local
                                // store.
                                order.setLastUpdate(0L);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                ShipperOrderDetailsActivity.this.refreshData();
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                        Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
                    }
                }
            }, 100);
        }

        @Override
        public void dropOffOrder(RowObject rowObject, final String dropOffMessage) {
            ShipperOrderDetailsActivity.this.progressHUD.show();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    final Order order = (Order) rowObject.getObject();
                    GPSTracker gps = ProjectApplication.getGpsTracker();

                    // Same rule as pickup: without a location the HUD is dismissed, the error
                    // alert is shown and nothing is sent.
                    if (gps.canGetLocation()) {
                        Location location = gps.getLastLocation();
                        DropoffOrder dropoffOrder = new DropoffOrder();
                        dropoffOrder.setUserLat(location.getLatitude());
                        dropoffOrder.setUserLong(location.getLongitude());
                        dropoffOrder.setSessionId(AppConfig.session_id);
                        dropoffOrder.setOrderId(order.getOrderId());
                        dropoffOrder.setDropOffMessage(dropOffMessage);

                        ServiceUtils.shipDropOffOrder(dropoffOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                                hideOverlay();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.progress_ok), ShipperOrderDetailsActivity.this.getString(R.string.alert_drop_off_ok));
                                // The order is stored locally as STATUS_DROP_OFF right away,
                                // before refreshData returns the server's version.
                                order.setStatus(BaseOrder.STATUS_DROP_OFF);
                                order.setLastUpdate(0L);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                ShipperOrderDetailsActivity.this.refreshData();
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                        Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
                    }
                }
            }, 100);
        }
    };

    /**
     * Shows the HUD, sends the request, and only then lets the callback update the adapter and
     * banner.
     */
    public void refreshData() {

        progressHUD.show();
        GetOrderDetails getOrderDetails = new GetOrderDetails();
        getOrderDetails.setSessionId(AppConfig.session_id);
        GPSTracker gps = ProjectApplication.getGpsTracker();
        // The coordinates are set only when a location is available; otherwise the request goes
        // out without them.
        if (gps.canGetLocation()) {
            getOrderDetails.setUserLat(gps.getLatitude());
            getOrderDetails.setUserLong(gps.getLongitude());
        }
        // Reads the field at call time, so onNewIntent must assign the new id before calling this.
        getOrderDetails.setOrderId(this.orderId);

        ServiceUtils.shipperGetOrderDetails(getOrderDetails, new RequestCallback<ResponseGetOrderDetails>() {
            @Override
            public void onResponse(ResponseGetOrderDetails response) {
                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                // The spinner is stopped on both the success and failure paths, which ends a
                // pull-to-refresh either way.
                ShipperOrderDetailsActivity.this.pullRefreshLayout.setRefreshing(false);

                Order order = response.getOrder();
                // A response with no order shows the generic error and leaves the current rows
                // unchanged.
                if (order == null) {
                    Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
                }
                else {
                    // The bid order's status is copied into the order's own bid status, which
                    // checkOrderStatus and the bid flow read.
                    if (order.getBidOrder() != null)
                        order.setBidStatus(order.getBidOrder().getStatus());
                    if (order.getMerchant() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                        order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                    }
                    // The adapter gets the new order first, and checkOrderStatus then applies the
                    // banner and swipe setting for it.
                    ShipperOrderDetailsActivity.this.adapter.refreshOrder(order);
                    ShipperOrderDetailsActivity.this.checkOrderStatus(order);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                ShipperOrderDetailsActivity.this.progressHUD.dismiss();
                ShipperOrderDetailsActivity.this.pullRefreshLayout.setRefreshing(false);
                Utils.showErrorAlert(ShipperOrderDetailsActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the rating request code from rateUser; a null data intent or any other
        // request code is ignored.
        if (requestCode == 251 && data != null) {
            Serializable object = data.getSerializableExtra("com.belbenex.xenhan.key.object.rated");
            if (object != null && object instanceof Order) {
                // The rated order returned by the rating screen updates its row with no server
                // call.
                adapter.refreshOrder((Order)object);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button is matched; clicks from any other view fall through to
        // default and do nothing.
        switch (view.getId()) {

            case R.id.backBtn:
                this.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, which is why all UI
     * work is moved to runOnUiThread.
     */
    @Subscribe
    public void onMessageEvent(final DataNoti event) {
        if (AppConfig.isShipper()) {
            // Catches exceptions thrown while matching the event or posting the runnable; the
            // runnable itself runs later, outside this try.
            try {
                // Events that do not name this screen's order id are ignored, and only shipper
                // accounts pass the check above.
                if (event.containsOrderId(this.orderId)) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Edit events refetch the order by the first order id in the event,
                            // and the matching notification is removed only after that.
                            if ("EditOrder".equalsIgnoreCase(event.getType()) || "EditOrderBackground".equalsIgnoreCase(event.getType())) {
                                if (event.getOrders() != null && event.getOrders().size() > 0) {
                                    ShipperOrderDetailsActivity.this.nofEditOrder(event.getOrders().get(0).getOrderId());
                                    ProjectApplication.getInstance().removeNotification(event);
                                }
                            }
                            else if (("MerchantCancelOrderBackground".equalsIgnoreCase(event.getType()) ||
                                        "MerchantRejectBidBackground".equalsIgnoreCase(event.getType()) ||
                                        "MerchantCancelOrder".equalsIgnoreCase(event.getType()) ||
                                            "MerchantCancelOrderBackground".equalsIgnoreCase(event.getType()) ||
                                            "ChooseShipper".equalsIgnoreCase(event.getType()) ||
                                            "MerchantRejectBid".equalsIgnoreCase(event.getType()) ||
                                            "MerchantPickupOrderBackground".equalsIgnoreCase(event.getType()))) {

                                // Merchant-side events go to updateOrder, which passes the event
                                // type on so the alert text matches it.
                                if (event.getOrders() != null && event.getOrders().size() > 0) {
                                    ShipperOrderDetailsActivity.this.updateOrder(event.getType());
                                    ProjectApplication.getInstance().removeNotification(event);
                                }
                            }
                        }
                    });
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Refetches the order after an edit. With the overlay open, the row is updated in place and
     * the overlay margin is measured again from the first row. With it closed, the row is simply
     * refreshed.
     */
    private void nofEditOrder(long orderId){
        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object object) {
                if (object != null && object instanceof Order) {
                    Order order = (Order)object;
                    if (order.getBidOrder() != null)
                        order.setBidStatus(order.getBidOrder().getStatus());
                    if (order.getMerchant() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                        order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                    }

                    if (ShipperOrderDetailsActivity.this.overlayView.isVISIBLE()) {
                        ShipperOrderDetailsActivity.this.adapter.updateOrder(order, true);
                        ShipperOrderDetailsActivity.this.updateMarginTopForOverlay(0);
                    }
                    else {
                        ShipperOrderDetailsActivity.this.adapter.refreshOrder(order);
                    }
                }
            }
        });
    }

    /**
     * Visibility is checked only when this is called. The row height is read 200 ms later, and if
     * no view exists at that position then the overlay keeps its margin.
     */
    private void updateMarginTopForOverlay(final int index) {
        if (ShipperOrderDetailsActivity.this.overlayView.isVISIBLE()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    View cellView = ShipperOrderDetailsActivity.this.linearLayoutManager.findViewByPosition(index);
                    if (cellView!= null)
                        ShipperOrderDetailsActivity.this.overlayView.updateMarginTop(cellView.getHeight());
                }
            }, 200);
        }
    }

    /**
     * Refetches by the screen's orderId field, not by an id from the event.
     */
    private void updateOrder(final String eventType) {
        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object object) {
                if (object != null && object instanceof Order) {
                    Order order = (Order)object;
                    if (order.getBidOrder() != null)
                        order.setBidStatus(order.getBidOrder().getStatus());
                    if (order.getMerchant() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                        order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                    }

                    // Only reject-bid events run checkOrderStatus again; for the other types the
                    // banner keeps its last state.
                    if ("MerchantRejectBid".equalsIgnoreCase(eventType) || "MerchantRejectBidBackground".equalsIgnoreCase(eventType))
                        ShipperOrderDetailsActivity.this.checkOrderStatus(order);

                    // With the overlay open, an alert explains the change first, and the overlay
                    // closes and the row refreshes only when its button is pressed.
                    if (ShipperOrderDetailsActivity.this.overlayView.isVISIBLE()) {
                        Utils.showAlertDialogWithOneButton(ShipperOrderDetailsActivity.this, ShipperOrderDetailsActivity.this.getString(R.string.warning_alert_title), ShipperOrderDetailsActivity.this.getMessageOfAlertWhenUpdateOrder(eventType), ShipperOrderDetailsActivity.this.getString(R.string.close), new OneButtonAlertClickedListener() {
                            @Override
                            public void onButtonClicked(Activity currentActivity) {
                                ShipperOrderDetailsActivity.this.overlayView.showHide(false);
                                ShipperOrderDetailsActivity.this.adapter.refreshOrder(order);
                            }
                        });
                    }
                    else {
                        ShipperOrderDetailsActivity.this.adapter.refreshOrder(order);
                    }
                }
            }
        });
    }

    /**
     * Maps an event type to alert text, ignoring case. For example, ChooseShipper gives
     * merchant_choose_shipper, and any type not listed, such as EditOrder, gives
     * order_has_been_changed.
     */
    private String getMessageOfAlertWhenUpdateOrder(String eventType) {
        return "MerchantCancelOrderBackground".equalsIgnoreCase(eventType) ||
                "MerchantCancelOrder".equalsIgnoreCase(eventType) ?
                this.getString(R.string.order_merchant_cancel) :
                "ChooseShipper".equalsIgnoreCase(eventType) ?
                        this.getString(R.string.merchant_choose_shipper) :
                        "MerchantRejectBid".equalsIgnoreCase(eventType) ||
                                "MerchantRejectBidBackground".equalsIgnoreCase(eventType) ?
                                this.getString(R.string.merchant_choose_other_shipper) :
                                "MerchantPickupOrderBackground".equalsIgnoreCase(eventType) ?
                                        this.getString(R.string.merchant_pickup_order) : this.getString(R.string.order_has_been_changed);
    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreate so the bus drops its reference to this screen and
        // sends it no more events after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
