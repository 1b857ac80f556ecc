/*
 * Shows one merchant order, fetched by the id in the launching intent, as a one-item list with an
 * overlay for choosing a bid, cancelling or confirming pickup. Each overlay action calls
 * MerchantOrderAction; on success the order is patched locally, written to MerchantOrderObserver
 * and UserObserver, pushed to the adapter, and the overlay is closed. Between onCreate and
 * onDestroy the activity is registered on EventBus, so order notifications refetch the shown order
 * and may raise an alert that closes the overlay. Editing or re-creating goes through
 * CreateNewOrderV2Activity with request code 1022; a 102 result sets orderEdited, so the next
 * fetch writes the order to the stores.
 */
package com.belbenex.xenhan.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.belbenex.xenhan.activity.order.CreateNewOrderV2Activity;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.merchantorders.MerchantOrderOverlayView;
import com.belbenex.xenhan.adapter.merchantorders.MerchantOrdersAdapter;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.gcm.NotificationDisplay;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.MerchantOrderAction;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.RecyclerViewForNesting;
import com.belbenex.xenhan.util.SpacesItemDecoration;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener only for the toolbar back button, handled in onClick.
 */
public class MerchantOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in initView; the listeners, dialogs and progress HUDs below all read it, so it
     * is null until initView has run.
     */
    private Activity context;
    LinearLayoutManager linearLayoutManager;
    private RecyclerViewForNesting ordersRecyclerView;
    private PullRefreshLayout pullRefreshLayout;
    private MerchantOrdersAdapter mAdapter;
    private MerchantOrderOverlayView overlayView;
    ProgressHUD progressHUD = null;
    /**
     * Read from the intent extra in onCreate and onNewIntent, defaulting to 0; it is sent with
     * every fetch and put into every update event this screen posts.
     */
    private long orderId = 0;
    /**
     * Set only when the editor returns result 102; the next successful refreshData writes the
     * fetched order to the stores and clears it again.
     */
    private boolean orderEdited = false;
    /**
     * Receives the overlay's actions; every server call here shows its own progress HUD and
     * dismisses it in both the success and failure callbacks.
     */
    MerchantOrderOverlayView.MerchantOrderOverlayViewListener merchantOrderOverlayViewListener = new MerchantOrderOverlayView.MerchantOrderOverlayViewListener() {
        @Override
        public void chooseBid(RowObject rowObject, String reason) {
            // The order comes from the adapter's selection, because the row object passed in wraps
            // the chosen Bid, not the order.
            final MerchantOrder order = mAdapter.getSelectedOrder();
            final ProgressHUD mProgressHUB = ProgressHUD.show(context, "");
            final Bid bid = (Bid) rowObject.getObject();
            MerchantOrderAction.chooseBid(order, bid, reason, new MerchantOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    // The order is patched locally instead of refetched: status becomes
                    // wait-for-pickup and a shipper is built from the bid's fields, with both
                    // userId and shipperId taken from bid.getShipperId().
                    order.setStatus(BaseOrder.STATUS_WAIT_FOR_PICKUP);
                    BaseUser shipper = new BaseUser();
                    shipper.setUserAvatar(bid.getUserAvatar());
                    shipper.setUserName(bid.getUserName());
                    shipper.setRegisterTime(bid.getRegisterTime());
                    shipper.setNbrOrder(bid.getNbrOrder());
                    shipper.setUserPhone(bid.getUserPhone());
                    shipper.setEmail(bid.getEmail());
                    shipper.setUserId(bid.getShipperId());
                    shipper.setShipperId(bid.getShipperId());
                    order.setShipper(shipper);
                    order.setBidPhone(bid.getBidPhone());
                    // Every write path in this class zeroes lastUpdate before handing the order to
                    // MerchantOrderObserver, then stores the shipper and swaps in the copy read
                    // back from UserObserver by id.
                    order.setLastUpdate(0);
                    MerchantOrderObserver.getInstance().insertOrReplace(order);
                    if (order.getShipper() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getShipper());
                        order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                    }
                    mAdapter.updateOrder(order);
                    Utils.showInfDialogWithMessage(context, context.getString(R.string.normal_alert_title), context.getString(R.string.choose_bid_success_alert));
                    // Both calls are needed: hideOverlay clears the adapter selection and the
                    // spacer decoration, while showHide(false) hides the overlay view itself.
                    hideOverlay();
                    overlayView.showHide(false);
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    // Only ERROR_SHIPPER_CANCEL_BID raises an alert; for any other code the HUD is
                    // dismissed and nothing else is shown.
                    switch (errorCode) {
                        case FieldsConstant.ERROR_SHIPPER_CANCEL_BID:
                            Utils.showAlertDialogWithOneButton(context, getString(R.string.menu_notification), getString(R.string.error_shipper_cancel_bid), getString(R.string.close), null);
                            break;
                    }
                }
            });
        }

        @Override
        public void showProfile(RowObject rowObject) {
            MerchantOrderDetailsActivity.this.showProfile(rowObject);
        }

        @Override
        public void hideOverlay() {
            // Removing the decoration undoes the bottom spacer added in scrollPositionToTop, so
            // the list goes back to its normal scroll range.
            mAdapter.removeSelectedOrder();
            if (spacesItemDecoration != null) {
                ordersRecyclerView.removeItemDecoration(spacesItemDecoration);
            }
        }

        @Override
        public void cancelOrder(final RowObject rowObject, final String reason) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(context, "");
            final MerchantOrder order = (MerchantOrder) rowObject.getObject();
            MerchantOrderAction.cancelOrder(order, reason, new MerchantOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    // On success the order is marked cancelled and saved, the overlay closes, and
                    // an update event is posted so other subscribers reload this order.
                    if (rowObject.getObject() instanceof MerchantOrder) {
                        order.setStatus(BaseOrder.STATUS_CANCEL);
                        order.setLastUpdate(0);
                        MerchantOrderObserver.getInstance().insertOrReplace(order);
                        if (order.getShipper() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getShipper());
                            order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                        }
                        mAdapter.updateOrder(order);
                        hideOverlay();
                        overlayView.showHide(false);
                        refreshOrderInMerchantOrderFragment();
                    }
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    Utils.showErrorAlert(context);
                }
            });
        }

        @Override
        public void pickupOrder(final RowObject rowObject, final double goodAmount, final double shipAmount, final double merchantShip, final double customerShip) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(context, "");
            final MerchantOrder order = (MerchantOrder) rowObject.getObject();
            MerchantOrderAction.pickupOrder(order, goodAmount, shipAmount, merchantShip, customerShip, new MerchantOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    if (rowObject.getObject() instanceof MerchantOrder) {
                        order.setStatus(BaseOrder.STATUS_DELIVERING);
                        order.setShipAmount((float) shipAmount);
                        order.setGoodAmount((float) goodAmount);
                        order.setMerchantShip((float) merchantShip);
                        order.setCustomerShip((float) customerShip);
                        order.setLastUpdate(0);
                        MerchantOrderObserver.getInstance().insertOrReplace(order);
                        if (order.getShipper() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getShipper());
                            order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                        }
                        mAdapter.updateOrder(order);
                        refreshOrderInMerchantOrderFragment();
                    }
                    // Unlike in cancelOrder, the overlay is closed here even when the row object
                    // is not a MerchantOrder.
                    hideOverlay();
                    overlayView.showHide(false);
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    Utils.showErrorAlert(context);
                }
            });
        }

    };
    /**
     * Receives row actions from the adapter; rating and editing leave for other activities, and
     * the scroll callback prepares room for the overlay.
     */
    private MerchantOrdersAdapter.MerchantOrdersAdapterListener merchantOrdersAdapterListener = new MerchantOrdersAdapter.MerchantOrdersAdapterListener() {
        @Override
        public void rateUser(Object object) {
            if (object instanceof MerchantOrder) {
                MerchantOrder merchantOrder = (MerchantOrder) object;
                // Rating opens RateUserActivity (request 251) only when the order is unrated (rate
                // value 0) and has a shipper. A rated order whose shipper id is 0 or more gets
                // rate_invalid; no shipper, or a negative shipper id, gets
                // cannot_rate_empty_shipper.
                if (merchantOrder.getmRateValue() == 0 && merchantOrder.getShipper() != null) {
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("order_object_serializable",
                            (MerchantOrder) object);

                    Intent myIntent = new Intent(context,
                            RateUserActivity.class);

                    myIntent.putExtras(bundle);
                    startActivityForResult(myIntent, 251);
                } else if (merchantOrder.getShipper() != null && merchantOrder.getShipper().getShipperId() >= 0) {
                    Utils.showAlertDialogWithOneButton(context, getResources().getString(R.string.menu_notification), getResources().getString(R.string.rate_invalid), getResources().getString(R.string.close), null);
                } else {
                    Utils.showAlertDialogWithOneButton(context, getResources().getString(R.string.menu_notification), getResources().getString(R.string.cannot_rate_empty_shipper), getResources().getString(R.string.close), null);
                }
            }
        }

        @Override
        public void hideOrder(MerchantOrder order) {
            // This screen lists only one order, so hiding it closes the screen.
            MerchantOrderDetailsActivity.this.onBackPressed();
        }

        @Override
        public void reCreateOrder(MerchantOrder order) {
            // The order reaches the editor through static fields on CreateNewOrderV2Activity, not
            // the intent, so both fields must be set before starting it; isReCreateOrder is the
            // only difference from editOrder.
            CreateNewOrderV2Activity.editingOrder = order;
            CreateNewOrderV2Activity.isReCreateOrder = true;
            Intent myIntent = new Intent(context, CreateNewOrderV2Activity.class);
            startActivityForResult(myIntent, 1022);
        }

        @Override
        public void editOrder(MerchantOrder order) {
            CreateNewOrderV2Activity.editingOrder = order;
            CreateNewOrderV2Activity.isReCreateOrder = false;
            Intent myIntent = new Intent(context, CreateNewOrderV2Activity.class);
            startActivityForResult(myIntent, 1022);
        }

        @Override
        public void scrollPositionToTop(int position) {
            // Pads the list bottom so the row can scroll to the top even though it is the last
            // item. Example: a 1000px list with a 300px row gets 700px of spacing. If the row is
            // not laid out, no spacer is added, but the scroll still runs.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ordersRecyclerView.getLayoutManager();
            View v = linearLayoutManager.findViewByPosition(position);
            if (v != null) {
                spacesItemDecoration.setBottomSpacing(ordersRecyclerView.getHeight() - v.getHeight());
                ordersRecyclerView.addItemDecoration(spacesItemDecoration);
            }
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        @Override
        public void showOverlayView(RowObject object, int marginTop) {
            overlayView.showOverlay(marginTop, object);
        }

        @Override
        public void showProfile(Object object) {
            MerchantOrderDetailsActivity.this.showProfile(object);
        }
    };
    /**
     * Shared spacer: it starts with 0 spacing, is resized and added in scrollPositionToTop, and
     * removed in hideOverlay.
     */
    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(0);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before refreshData because the fetch callback uses pullRefreshLayout
        // and mAdapter; the EventBus registration is paired with unregister in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_merchant_order_detail);
        initView();
        // A missing extra leaves the id at 0, and the fetch still runs with it.
        orderId = getIntent().getLongExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, 0);
        refreshData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An order notification can reuse this activity, so the new intent and its id replace the
        // old ones (a recreated screen then shows this order too) and the order is fetched again.
        setIntent(intent);
        orderId = intent.getLongExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, 0);
        refreshData();
    }

    private void initView() {
        // Assigned first because the overlay constructor below takes it.
        context = this;
        View toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.titleText)).setText(getString(R.string.noti_detail_order_title));
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.helpLayout).setVisibility(View.GONE);
        ordersRecyclerView = (RecyclerViewForNesting) findViewById(R.id.orderRecyclerView);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The overlay is built on the overlayLayout view and reports its actions to
        // merchantOrderOverlayViewListener.
        overlayView = new MerchantOrderOverlayView(context, findViewById(R.id.overlayLayout), merchantOrderOverlayViewListener);
        progressHUD = new ProgressHUD(this, "");

        mAdapter = new MerchantOrdersAdapter(this, merchantOrdersAdapterListener);
        // Swipe actions are turned off for rows on this detail screen.
        mAdapter.setShowSwipeLayout(false);

        ordersRecyclerView.setAdapter(mAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);


        // A pull-to-refresh repeats the same single-order fetch; its callbacks stop the refresh
        // spinner.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

    }

    /**
     * Chooses by type: a RowObject is unwrapped and handled again, and a BaseUser opens
     * UserInformationActivity. A MerchantOrder uses its shipper, and nothing happens when it has
     * none.
     */
    private void showProfile(Object object) {
        if (object instanceof MerchantOrder) {
            final BaseUser user = ((MerchantOrder) object).getShipper();
            final String transactionPhone = ((MerchantOrder) object).getBidPhone();
            if (user != null) {
                // From wait-for-pickup through cancel, a fresh profile is fetched and shown in
                // UserProfileDialog with the bid phone; other statuses open
                // UserInformationActivity without fetching.
                if (((MerchantOrder) object).getStatus() >= BaseOrder.STATUS_WAIT_FOR_PICKUP
                        && ((MerchantOrder) object).getStatus() <= BaseOrder.STATUS_CANCEL) {


                    final ProgressHUD mProgressHUB = ProgressHUD.show(context, "");

                    ServiceUtils.getUserProfile(user.getUserId(), new RequestCallback<ResponseGetUserProfile>() {
                        @Override
                        public void onResponse(ResponseGetUserProfile response) {
                            // A null response or null user falls back to the shipper already on
                            // the order, as does a failure, so a dialog is always shown.
                            if (response != null && response.getUser() != null) {
                                UserObserver.getInstance().insertOrUpdate(response.getUser());
                                UserProfileDialog dialog = new UserProfileDialog(context, response.getUser(), transactionPhone, (MerchantOrder) object);
                                dialog.show();
                            } else {
                                UserProfileDialog dialog = new UserProfileDialog(context, user, transactionPhone, (MerchantOrder) object);
                                dialog.show();
                            }
                            mProgressHUB.dismiss();
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            mProgressHUB.dismiss();
                            UserProfileDialog dialog = new UserProfileDialog(context, user, transactionPhone, (MerchantOrder) object);
                            dialog.show();
                        }
                    });

                } else {
                    UserInformationActivity.showUserInformationActivity(context, user, true);
                }

            }
        } else if (object instanceof BaseUser) {
            UserInformationActivity.showUserInformationActivity(context, (BaseUser) object, true);
        } else if (object instanceof RowObject) {
            showProfile(((RowObject) object).getObject());
        }
    }


    /**
     * Builds the request from the session id, the current location when GPS can provide one, and
     * orderId. On success the adapter's contents are replaced by a one-element list; a null order
     * or a failure shows the generic error alert.
     */
    private void refreshData() {
        GetOrderDetails getOrderDetails = new GetOrderDetails();
        getOrderDetails.setSessionId(AppConfig.session_id);
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (gpsTracker.canGetLocation()) {
            getOrderDetails.setUserLat(gpsTracker.getLatitude());
            getOrderDetails.setUserLong(gpsTracker.getLongitude());
        }
        getOrderDetails.setOrderId(orderId);

        ServiceUtils.merchantGetOrderDetailsV2(getOrderDetails, new RequestCallback<ResponseMerchantGetOrderDetails>() {
            @Override
            public void onResponse(ResponseMerchantGetOrderDetails response) {
                // The spinner is stopped first in both callbacks, whether the fetch came from a
                // pull or from code.
                pullRefreshLayout.setRefreshing(false);
                MerchantOrder order = response.getOrder();
                if (order == null) {
                    Utils.showErrorAlert(MerchantOrderDetailsActivity.this);
                } else {
                    // Only a fetch after an edit writes the order and its shipper to the stores;
                    // ordinary refreshes just redraw the list.
                    if (orderEdited) {
                        order.setLastUpdate(0);
                        MerchantOrderObserver.getInstance().insertOrReplace(order);
                        if (order.getShipper() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getShipper());
                            order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                        }
                        orderEdited = false;
                    }
                    List<MerchantOrder> orderList = new ArrayList<>();
                    orderList.add(order);
                    mAdapter.refreshOrders(orderList);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                pullRefreshLayout.setRefreshing(false);
                Utils.showErrorAlert(MerchantOrderDetailsActivity.this);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reacts only when the user is a merchant. The listed order types are handled on the UI thread
     * and their system notification is removed; UpdateOrderBackground refetches at once, on
     * whatever thread posted the event.
     */
    @Subscribe
    public void onMessageEvent(final DataNoti event) {
        if (AppConfig.isMerchant()) {
            switch (event.getType()) {
                case "ShipperCancelOrder":
                case "BidOrder":
                case "ShipperCancelBidOrder":
                case "ReturnOrder":
                case "DropoffOrder":
                case "ShipperPickupOrderBackground":
                case "EditOrder":
                case "ChooseShipper":
                case "MerchantCancelOrder":
                    // A @Subscribe method without a thread mode runs on the posting thread in
                    // EventBus, so the adapter and view work is moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first order in the event is handled; an event with no
                            // orders does nothing.
                            if (event.getOrders() != null && event.getOrders().size() > 0) {
                                handleOrderNotification(event.getOrders().get(0).getOrderId(), event.getType());

                            }
                        }
                    });
                    // The notification is removed at once, before the posted runnable runs and
                    // even if the event carried no order.
                    ProjectApplication.getInstance().removeNotification(event);
                    break;
                case "UpdateOrderBackground":
                    refreshData();
                    break;
            }
        }
    }

    /**
     * Ignores notifications about orders not in the adapter, meaning any order other than the one
     * shown.
     */
    private void handleOrderNotification(final long orderId, final String type) {
        int index = mAdapter.indexOfOrders(orderId);
        if (index < 0)
            return;
        MerchantOrderAction.getOrderDetailsV2(orderId, new MerchantOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object object) {
                if (object != null && object instanceof MerchantOrder) {
                    MerchantOrder order = (MerchantOrder) object;
                    order.setLastUpdate(0);
                    MerchantOrderObserver.getInstance().insertOrReplace(order);
                    // Shipper, merchant and creator are first stored from the payload, then read
                    // back from UserObserver by id when the id is positive.
                    if (order.getShipper() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getShipper());
                    }
                    // Only ids above 0 are read back from UserObserver; otherwise the object from
                    // the payload is kept, or the field stays null.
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

                    // Edits take a separate path that restores the selection position; every other
                    // type updates the row and may raise an alert when the overlay is open on this
                    // order.
                    if (type.equalsIgnoreCase("EditOrder")) {
                        editedAnOrder(order);
                    } else {
                        MerchantOrder selectedOrder = mAdapter.getSelectedOrder();
                        updateOrderToList(order, selectedOrder);
                        if (selectedOrder != null && selectedOrder.getOrderId() == orderId && overlayView.isVISIBLE()) {
                            showAlertWhenOverlayIsVisibleOfNoti(order, type);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-applies the selection after an edit: the selected order's position is looked up again,
     * the adapter is told the new position, and the row is scrolled to the top.
     */
    private void editedAnOrder(MerchantOrder order) {
        // A negative index means the edited order was not in the list, and nothing else happens.
        int index = mAdapter.updateAnOrder(order);
        if (index >= 0) {
            final MerchantOrder selectedOrder = mAdapter.selectedOrder();
            if (selectedOrder != null) {
                index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                if (index >= 0) {
                    mAdapter.updateSelectedOrderPosition(index);
                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                }
                // The overlay is re-measured only when the edited order is the selected one; this
                // runs even when the lookup above gave a negative index.
                if (selectedOrder.getOrderId() == order.getOrderId()) {
                    updateMarginTopForOverlay(index);
                }
            }
        }
    }

    /**
     * Sets the overlay's top margin to the row height after a 200ms delay, which gives the list
     * time to lay out the updated row before its height is read.
     */
    private void updateMarginTopForOverlay(final int index) {
        if (overlayView.isVISIBLE()) {
            // The Handler uses the Looper of the thread that calls this method.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View cellView = linearLayoutManager.findViewByPosition(index);
                    if (cellView != null) {
                        overlayView.updateMarginTop(cellView.getHeight());
                    }
                }
            }, 200);
        }
    }


    /**
     * Decides whether a notification about the selected order should interrupt the open overlay,
     * based on the notification type and the kind of the overlay's first row. Types that match no
     * branch show nothing.
     */
    private void showAlertWhenOverlayIsVisibleOfNoti(final MerchantOrder order, String type) {
        if (overlayView.isVISIBLE()) {
            RowObject.RowObjectType roType = overlayView.firstRowType();

            // Check show alert special for notification
            if ("BidOrder".equalsIgnoreCase(type) ||
                    "ShipperCancelBidOrder".equalsIgnoreCase(type)) {

                // Bid notifications are handled only while the row is on screen. If the row cannot
                // be found, the later checks do not match bid types either, so nothing is shown.
                final int index = mAdapter.indexOfOrders(order.getOrderId());
                if (index >= 0) {
                    View v = linearLayoutManager.findViewByPosition(index);
                    if (v != null) {
                        int cellHeight = v.getHeight();
                        if (roType == RowObject.RowObjectType.OBJECT_BID) { //Update bid list
                            final int finalCellHeight = cellHeight;
                            Utils.showAlertDialogWithOneButton(this, getString(R.string.warning_alert_title),
                                    getMessageAlertWithNoti(type), getString(R.string.close), new OneButtonAlertClickedListener() {
                                        @Override
                                        public void onButtonClicked(Activity activity) {
                                            // After the alert, the bid list is reloaded using the
                                            // shared progressHUD and the row height; when no bids
                                            // remain, the overlay is closed and the row updated.
                                            mAdapter.loadAuctions(progressHUD, order, finalCellHeight, new MerchantOrdersAdapter.GetAuctionsListener() {
                                                @Override
                                                public void onSuccess(int size) { // No longer has auction
                                                    if (size < 1) {
                                                        removeOverlayAndUpdateRowOrder(order);
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                            return;
                        } else { // Hide overlay view
                            // A bid change while the overlay shows some other form still closes
                            // it, after the alert.
                            showAlertAndHideOverlay(type);
                            return;
                        }

                    }
                }
            }

            //For pick up and cancel
            if ("ShipperPickupOrderBackground".equalsIgnoreCase(type) ||
                    "ReturnOrder".equalsIgnoreCase(type) ||
                    "DropoffOrder".equalsIgnoreCase(type) ||
                    "ShipperCancelOrder".equalsIgnoreCase(type)) {

                // Pickup, return, dropoff and shipper-cancel close the overlay only while it shows
                // the pickup or cancel form.
                if (roType == RowObject.RowObjectType.OBJECT_MERCHANT_PICK_UP ||
                        roType == RowObject.RowObjectType.OBJECT_CANCEL_ORDER) {
                    showAlertAndHideOverlay(type);
                }

            }

            //Choose shipper
            if ("ChooseShipper".equalsIgnoreCase(type) &&
                    roType == RowObject.RowObjectType.OBJECT_BID_CHOOSE) {
                showAlertAndHideOverlay(type);
            }


        }

    }

    /**
     * The alert text comes from the notification type, and the overlay closes only when the
     * alert's button is tapped.
     */
    private void showAlertAndHideOverlay(String alertStr) {
        Utils.showAlertDialogWithOneButton(this, getString(R.string.warning_alert_title),
                getMessageAlertWithNoti(alertStr), getString(R.string.close), new OneButtonAlertClickedListener() {
                    @Override
                    public void onButtonClicked(Activity activity) {
                        // Clearing the selection before hiding keeps the adapter and overlay in
                        // step, as in the other close paths.
                        mAdapter.removeSelectedOrder();
                        overlayView.showHide(false);
                    }
                });
    }


    /**
     * Updates the row, then scrolls the selected order back to the top, where the overlay expects
     * it to be.
     */
    private void updateOrderToList(MerchantOrder order, MerchantOrder selectedOrder) {
        mAdapter.updateOrder(order);
        if (selectedOrder != null) {
            int index = mAdapter.indexOfOrders(selectedOrder.getOrderId());
            if (index >= 0) {
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    /**
     * Used when the reloaded bid list is empty: the row is refreshed and the overlay closed at
     * once, without a second alert.
     */
    private void removeOverlayAndUpdateRowOrder(MerchantOrder order) {
        mAdapter.updateOrder(order);
        mAdapter.removeSelectedOrder();
        overlayView.showHide(false);
    }

    /**
     * Maps a notification type to its alert text, ignoring case. Any other type, including
     * EditOrder and MerchantCancelOrder, gets order_has_been_changed.
     */
    private String getMessageAlertWithNoti(String type) {
        return "ShipperCancelOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_cancel_order_message) :
                "BidOrder".equalsIgnoreCase(type) ? getString(R.string.have_ship_bid_order) :
                        "ShipperCancelBidOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_cancel_bid) :
                                "ShipperPickupOrderBackground".equalsIgnoreCase(type) ? getString(R.string.shipper_pick_up_order) :
                                        "ReturnOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_return_order) :
                                                "DropoffOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_dropoff_order) :
                                                    "ChooseShipper".equalsIgnoreCase(type) ? getString(R.string.shipper_was_chosen) :
                                                        getString(R.string.order_has_been_changed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102 from the editor (request 1022) is handled; the 251 rating request
        // gets no handling here.
        if (requestCode == 1022 && resultCode == 102) {
            try {
                // The flag is set before refreshData so that the coming response writes the edited
                // order to the stores; any exception is passed to trackException.
                orderEdited = true;
                refreshOrderInMerchantOrderFragment();
                refreshData();
            } catch (Exception ignore) {
                ProjectApplication.getInstance().trackException(ignore);
            }
        }
    }

    /**
     * Posts an UPDATE_ORDER_BACKGROUND event for this screen's orderId through
     * NotificationDisplay, so other subscribers reload the order.
     */
    private void refreshOrderInMerchantOrderFragment() {
        DataNoti dataNoti = new DataNoti();
        NotiOrder notiOrder = new NotiOrder();
        notiOrder.setOrderId(orderId);
        // notificationId -1 is set on this locally built event, which has no system notification
        // behind it.
        dataNoti.setNotificationId(-1);
        dataNoti.setOrder(notiOrder);
        dataNoti.setType(FieldsConstant.UPDATE_ORDER_BACKGROUND);
        NotificationDisplay.sendEventBus(dataNoti);
    }
}
