/*
 * Shows the new orders a shipper can take. The list is filled first from the local store kept by
 * ShipperNewOrderObserver and then from the server, and another page loads when the user scrolls
 * to the bottom. Row actions from ShipperNewOrderAdapter open a ShipperOrderOverlayView, whose
 * listener sends cancel or bid requests through ShipperGetOrderAction and takes the order off the
 * list when the request succeeds. DataNoti messages from EventBus about new, edited, removed or
 * relocated orders fetch or drop single orders, keep the local store in step and put the selected
 * row back at the top. The onLoading flag is shared by the scroll listener, loadMore and the
 * observer callbacks, so only one page load runs at a time.
 */
package com.belbenex.xenhan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.RateUserActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.activity.shipper.ShipperOrdersActivity;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.shipperorders.ShipperNewOrderAdapter;
import com.belbenex.xenhan.adapter.shipperorders.ShipperOrderOverlayView;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.listener.ButtonClickListener;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.retrofit.ShipperGetOrderAction;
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
 * A fragment that also handles clicks on its own history button, which is the only view it
 * registers itself for.
 */
public class ShipperNewOrdersFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent as the screen name to trackScreenView in onCreate.
     */
    private static String TAG = ShipperNewOrdersFragment.class.getSimpleName();
    RecyclerViewForNesting ordersRecyclerView;
    LinearLayoutManager linearLayoutManager;
    private ShipperNewOrderAdapter mAdapter;
    private ShipperOrderOverlayView overlayView;
    ProgressHUD progressHUD;
    private Context context;
    private PullRefreshLayout pullRefreshLayout;
    private TextView statusInfoTextView;
    private ProgressBar loadingProgressBar;
    /**
     * Set by the scroll listener before loadMore is posted. It is cleared by loadMore when the
     * page comes from the local store, and otherwise by didLoadMoreOrders, noMoreData or
     * loadError. While it is true, further scrolling starts no new load.
     */
    private boolean onLoading = false;
    /**
     * Callbacks for the observer's server loads. loadLastOrders reports through didGetNewOrders,
     * and loadMore through didLoadMoreOrders; both can end in noMoreData or loadError.
     */
    ShipperNewOrderObserver.NewOrderEventListener observerListener = new ShipperNewOrderObserver.NewOrderEventListener() {
        @Override
        public void didGetNewOrders(List<Order> orders) {
            // The count is read before the add so that growth can be told afterwards.
            int numOrders = mAdapter.getItemCount();
            pullRefreshLayout.setRefreshing(false);
            mAdapter.addMoreOrders(orders);
            // Jumps to the top only when rows were added and the list already sat at offset 0, so
            // a user who has scrolled down is not pulled back. Example: with 5 rows and 2 added at
            // offset 0, the list is scrolled to position 0; at offset 400 it stays where it is.
            if (mAdapter.getItemCount() > numOrders && ordersRecyclerView.computeVerticalScrollOffset() == 0) {
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
            }
            updateStatusInfoView();
        }

        @Override
        public void didLoadMoreOrders(List<Order> updatedOrders, List<Order> removedOrders) {
            // A page from the server carries both orders to add or update and orders to drop, and
            // the two-argument addMoreOrders applies both.
            mAdapter.addMoreOrders(updatedOrders, removedOrders);
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
            updateStatusInfoView();
        }

        @Override
        public void noMoreData() {
            // Ends the pull-to-refresh spinner as well, because a first load started by
            // refreshData can also end here.
            pullRefreshLayout.setRefreshing(false);
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
            updateStatusInfoView();
        }

        @Override
        public void loadError(Throwable t) {
            // A failed load resets the same state as a finished one, so a later scroll or pull can
            // try again.
            pullRefreshLayout.setRefreshing(false);
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
            updateStatusInfoView();
        }
    };
    /**
     * Starts with zero spacing. scrollPositionToTop sets its bottom spacing, and hideOverlay
     * removes it again.
     */
    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(0);
    private ShipperNewOrderAdapter.ShipperNewOrdersAdapterListener shipperNewOrdersAdapterListener = new ShipperNewOrderAdapter.ShipperNewOrdersAdapterListener() {
        @Override
        public void scrollPositionToTop(int position) {
            // Only a row that is laid out on screen gets the extra space; otherwise the list just
            // scrolls.
            View v = linearLayoutManager.findViewByPosition(position);
            if (v != null) {
                // The space under the list is the list height minus the row height, so even the
                // last row can be scrolled to the very top. Example: a 1200 px list with a 300 px
                // row gets 900 px of bottom space.
                spacesItemDecoration.setBottomSpacing(ordersRecyclerView.getHeight() - v.getHeight());
                ordersRecyclerView.addItemDecoration(spacesItemDecoration);
            }
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        @Override
        public void showOverlayView(RowObject object, int topMargin) {
            // The overlay is placed at the top margin the adapter worked out for the chosen row.
            overlayView.showOverlay(topMargin, object);
        }

        @Override
        public void showProfile(Object object) {
            ShipperNewOrdersFragment.this.showProfile(object);
        }

        @Override
        public void rateUser(Object object) {
            ShipperNewOrdersFragment.this.rateUser(object);
        }

        @Override
        public void hideOrder(Order order) {
            // The adapter has already handled the row, so only the empty label needs checking
            // here.
            updateStatusInfoView();
        }
    };
    ShipperOrderOverlayView.ShipperOrderOverlayViewListener shipperOrderOverlayViewListener = new ShipperOrderOverlayView.ShipperOrderOverlayViewListener() {
        @Override
        public void hideOverlay() {
            // Ends the adapter's selection and takes away the bottom space that scrolling the row
            // to the top added.
            mAdapter.removeSelectedOrder();
            if (spacesItemDecoration != null) {
                ordersRecyclerView.removeItemDecoration(spacesItemDecoration);
            }

            // A request's answer can arrive after the screen was left, when there is no activity.
            if (getActivity() != null)
                Utils.hideKeySoft(getActivity());
        }

        @Override
        public void cancelOrder(RowObject rowObject, String message) {
            // Only status-0 orders are listed here, so a cancel always takes the order off the list.
            final Order order = (Order) rowObject.getObject();
            // The HUD stays up until either the success or the failure callback dismisses it.
            progressHUD.show();
            ShipperGetOrderAction.cancelOrder(order, message, new ShipperGetOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    progressHUD.dismiss();
                    hideOverlay();
                    // The order is removed from the adapter and from the local store, so a later
                    // refreshData that reads getLastOrders does not bring it back.
                    mAdapter.removeOrder(order);
                    ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                    overlayView.showHide(false);
                    updateStatusInfoView();
                    // No alert once the screen has been left while the request was on its way.
                    if (getActivity() != null)
                        Utils.showAlertDialogWithMessage(getActivity(), getString(R.string.progress_ok), getString(R.string.alert_cancel_sent_ok));
                }

                @Override
                public void didFailure(int errorCode) {
                    progressHUD.dismiss();
                    if (getActivity() != null)
                        Utils.showErrorAlert(getActivity());
                }
            });
            // The keyboard is hidden as soon as the request is sent, without waiting for the
            // answer.
            Utils.hideKeySoft(getActivity());
        }

        @Override
        public void pickupOrder(RowObject rowObject, double goodAmount, double shipAmount, double merchantShip, double customerShip) {

        }

        @Override
        public void bidOrder(RowObject rowObject, String message, String phone) {
            // Read from the row before the request, so the success callback acts on this same
            // order.
            Order order = (Order) rowObject.getObject();
            progressHUD.show();
            ShipperGetOrderAction.bidOrder(order, message, phone, new ShipperGetOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    progressHUD.dismiss();
                    // Tells other screens that the shipper's order lists changed; onMessageEvent
                    // here does not handle this type.
                    EventBus.getDefault().post(DataNoti.dataNotiWithType("ShipperChangeOrderList"));
                    hideOverlay();
                    DataNoti dt = DataNoti.dataNotiWithType(DataNoti.DID_BID_ORDER, order.getOrderId());
                    // DID_BID_ORDER is one of the types onMessageEvent handles, so this fragment
                    // also receives its own post. When the event carries the order, nofRemoveOrder
                    // runs for it.
                    EventBus.getDefault().post(dt);
                    // Removing the order here as well takes it off the list even when the posted
                    // event carries no order.
                    mAdapter.removeOrder(order);
                    overlayView.showHide(false);
                    updateStatusInfoView();
                    // No alert once the screen has been left while the bid was on its way.
                    if (getActivity() != null)
                        Utils.showAlertDialogWithMessage(getActivity(), getActivity().getString(R.string.progress_ok), getActivity().getString(R.string.alert_bid_sent_ok));
                }

                @Override
                public void didFailure(int errorCode) {
                    progressHUD.dismiss();
                    // Only 207 gets an alert, while the screen is still there. Any other code just
                    // dismisses the progress HUD.
                    switch (errorCode) {
                        case FieldsConstant.ERROR_MERCHANT_CANCEL_ORDER: //Merchant cancel order
                            if (getActivity() != null)
                                Utils.showAlertDialogWithOneButton(getActivity(),
                                        getString(R.string.menu_notification),
                                        getString(R.string.error_merchant_cancel_order),
                                        getString(R.string.close), null);
                            break;
                    }
                }
            });
            // As with cancel, the keyboard is hidden right after the bid is sent.
            Utils.hideKeySoft(getActivity());
        }

        @Override
        public void returnOrder(RowObject rowObject, String message) {

        }

        @Override
        public void dropOffOrder(RowObject rowObject, String message) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation of this fragment is reported as a view of the screen named by TAG.
        ProjectApplication.getInstance().trackScreenView(TAG);
        // Registered in onCreate and unregistered in onDestroy, so this instance gets DataNoti
        // events for its whole life, not only while its view is shown.
        EventBus.getDefault().register(this);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ship_order, container, false);
        ordersRecyclerView = (RecyclerViewForNesting) rootView.findViewById(R.id.orderRecyclerView);
        pullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The shared layout has a toolbar that this screen does not show.
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        context = getContext();
        // The overlay sits on the layout's overlayLayout and reports its actions to
        // shipperOrderOverlayViewListener.
        overlayView = new ShipperOrderOverlayView(getActivity(), rootView.findViewById(R.id.overlayLayout), shipperOrderOverlayViewListener);
        progressHUD = new ProgressHUD(getContext(), "");
        mAdapter = new ShipperNewOrderAdapter(shipperNewOrdersAdapterListener, getActivity());
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
        ordersRecyclerView.setAdapter(mAdapter);
        // A fresh location is requested before the list loads, but only when the tracker says a
        // location can be obtained.
        GPSTracker gps = ProjectApplication.getGpsTracker();
        if (gps.canGetLocation()) {
            gps.getLocationData();
        }
        linearLayoutManager = new LinearLayoutManager(context);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        // Runs once the adapter and layout manager are attached, so stored orders show at once.
        refreshData();
        rootView.findViewById(R.id.historyOrderButton).setOnClickListener(this);
        // A pull reloads the whole list the same way the first load does.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        statusInfoTextView = (TextView) rootView.findViewById(R.id.status_info_TextView);
        // Only the text is set here; whether the label is visible is left to updateStatusInfoView.
        statusInfoTextView.setText(getString(R.string.empty_new_order));
        ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, with no load already running, can start a page load.
                if (dy > 0) {
                    if (!onLoading) {
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Fires when the last visible row reaches the end of the data. Example: 4
                        // rows visible from position 16 out of 20 gives 4 + 16 = 20 >= 20, so the
                        // next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            onLoading = true;
                            loadingProgressBar.setVisibility(View.VISIBLE);
                            // onLoading is set before the 100 ms delay, so scroll events during
                            // the wait do not queue a second loadMore.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMore();
                                }
                            }, 100);
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Clears the adapter, shows the orders already held by the observer at once, and then asks the
     * server for the latest. Any exception is swallowed, which leaves the list as far as it got.
     */
    public void refreshData() {
        try {
            mAdapter.refreshOrders(null);
            List<Order> orders = ShipperNewOrderObserver.getInstance().getLastOrders();
            if (orders != null && orders.size() > 0) {
                mAdapter.addMoreOrders(orders);
            }
            updateOrdersFromServer();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusInfoView();
    }

    /**
     * Results arrive through observerListener.didGetNewOrders, noMoreData or loadError.
     */
    public void updateOrdersFromServer() {
        ShipperNewOrderObserver.getInstance().loadLastOrders(observerListener);
    }

    /**
     * Pages backwards from the smallest id in the list. The local store is tried first, and the
     * server only when the store has nothing older.
     */
    public void loadMore() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        long minId = mAdapter.getMinId();
        // When getMinId gives zero or less, nothing is loaded and the flags are cleared at once.
        if (minId > 0) {
            List<Order> orders = ShipperNewOrderObserver.getInstance().getOrdersToMaxId(minId);
            if (orders != null && orders.size() > 0) {
                mAdapter.addMoreOrders(orders);
            } else {
                // The early return leaves onLoading true and the spinner visible until an
                // observerListener callback clears them.
                ShipperNewOrderObserver.getInstance().loadMore(minId, observerListener);
                return;
            }
        }
        // Reached when the page came from the local store or nothing could be loaded, so the load
        // ends here.
        loadingProgressBar.setVisibility(View.GONE);
        onLoading = false;
    }

    //** ACTION ROW **\\
    private void showProfile(Object object) {
        // Only Order rows open a profile, namely the merchant's; nothing happens when the order
        // has no merchant.
        if (object instanceof Order) {
            Order order = (Order) object;
            BaseUser user = order.getMerchant();
            if (user != null) {
                UserInformationActivity.showUserInformationActivity(getContext(), user, true);
            }
        }
    }

    public void rateUser(Object obj) {
        if (obj instanceof Order) {
            Order order = (Order) obj;
            // A rating screen opens only while the order's rate value is 0; otherwise an alert is
            // shown.
            if (order.getmRateValue() == 0) {
                Bundle bundle = new Bundle();
                // The whole order is passed serialized in the extras under the key
                // "order_object_serializable".
                bundle.putSerializable("order_object_serializable", (Order) obj);
                Intent myIntent = new Intent(context, RateUserActivity.class);
                myIntent.putExtras(bundle);
                context.startActivity(myIntent);
            } else {
                Utils.showAlertDialogWithOneButton(getActivity(),
                        getResources().getString(R.string.progress_ok),
                        getResources().getString(R.string.rate_invalid),
                        getResources().getString(R.string.close),
                        null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.historyOrderButton:
                // Any exception from starting the history screen is swallowed, so a tap can do
                // nothing without any message.
                try {
                    Intent myIntent = new Intent(getActivity(), ShipperOrdersActivity.class);
                    startActivity(myIntent);
                } catch (Exception e) {
                }

                break;
        }
    }

    //
    // UI View
    //
    private void updateStatusInfoView() {
        // The empty-list label shows exactly when the adapter has no items.
        if (mAdapter.getItemCount() < 1) {
            statusInfoTextView.setVisibility(View.VISIBLE);
        } else {
            statusInfoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds every row and the overlay's texts so they use the new language.
     */
    public void refreshWhenLanguageDidChange() {
        mAdapter.notifyDataSetChanged();
        overlayView.refreshWhenLanguageDidChange();
    }

    //** NOTIFICATION EVENT **\\
    private void updateMarginTopForOverlay(final int index) {
        // Nothing is done when the overlay is hidden. Otherwise the row's height is read 200 ms
        // later and passed to the overlay. When the index is -1 or the row is not laid out,
        // findViewByPosition gives null and the overlay stays where it is.
        if (overlayView.isVISIBLE()) {
            Handler handler = new Handler();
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

    @Override
    public void onDestroy() {
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(DataNoti event) {
        // Events are acted on only when AppConfig says the app runs as a shipper. Types are
        // compared ignoring case. Each handled type removes its notification even when it carries
        // no orders.
        if (AppConfig.isShipper() && event != null) {
            if ("NewOrder".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    // Only the first order's id is used for new orders; the same holds for edits
                    // and removals below.
                    nofNewOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("ShipperUpdateLocation".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    // Unlike the other types, every order id in a location update is collected and
                    // fetched in one request.
                    List<Long> orderIds = new ArrayList<>();
                    for (NotiOrder no : event.getOrders()) {
                        orderIds.add(no.getOrderId());
                    }
                    nofShipperUpdateLocation(orderIds);
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("EditOrder".equalsIgnoreCase(event.getType())
                    || "EditOrderBackground".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofEditOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("MerchantCancelOrderBackground".equalsIgnoreCase(event.getType())
                    || "MerchantRejectBidBackground".equalsIgnoreCase(event.getType())
                    || (DataNoti.DID_BID_ORDER.equalsIgnoreCase(event.getType()))) { //Push Local
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofRemoveOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            }
        }
    }

    /**
     * Fetches the given orders and stores each one whose isShowedOrder holds, inserting it into
     * the adapter; each other order is deleted from the store. The selected row is then put back
     * at the top.
     */
    private void nofShipperUpdateLocation(List<Long> orderIds) {
        ShipperGetOrderAction.getOrdersByIds(orderIds, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object _orders) {
                if (_orders != null && _orders instanceof List && ((List) _orders).size() > 0) {
                    List<Order> orders = (List<Order>) _orders;
                    int numOrders = mAdapter.getItemCount();
                    for (Order o : orders) {
                        // The last update time is reset to 0 before the order is stored.
                        o.setLastUpdate(0L);
                        if (ShipperNewOrderObserver.isShowedOrder(o)) {
                            ShipperNewOrderObserver.getInstance().insertOrReplace(o);
                            // The merchant is saved in UserObserver and replaced by the copy read
                            // back by its id, so the order refers to the stored user.
                            if (o.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(o.getMerchant());
                                o.setMerchant(UserObserver.getInstance().getUserById(o.getMerchant().getUserId()));
                            }
                            mAdapter.insertAnOrder(o);
                            if (o.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(o.getMerchant());
                                o.setMerchant(UserObserver.getInstance().getUserById(o.getMerchant().getUserId()));
                            }
                        } else {
                            ShipperNewOrderObserver.getInstance().deleteOrderFromDB(o.getOrderId());
                        }
                    }
                    // Inserts can shift the selected row. Example: selected at index 3 with one
                    // order inserted above it, it moves to 4, and both the adapter's record and
                    // the scroll position follow.
                    Order selectedOrder = mAdapter.selectedOrder();
                    if (selectedOrder != null) {
                        int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                        if (index >= 0) {
                            mAdapter.updateSelectedOrderPosition(index);
                            linearLayoutManager.scrollToPositionWithOffset(index, 0);
                        }
                    } else if (mAdapter.getItemCount() > numOrders && ordersRecyclerView.computeVerticalScrollOffset() == 0) {
                        linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }
                // Runs even when the answer is empty or not a list.
                updateStatusInfoView();
            }
        });
    }

    private void nofNewOrder(final long orderId) {
        // An order already in the list is not fetched again. Example: if id 57 is at index 2,
        // nothing happens.
        if (mAdapter.indexOfOrderById(orderId) < 0) {
            ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
                @Override
                public void didResponseSuccess(Object order) {
                    if (order != null && order instanceof Order) {
                        ((Order) order).setLastUpdate(0L);
                        // An order not meant for this shipper is dropped from the store, so a
                        // later refreshData cannot show it.
                        if (ShipperNewOrderObserver.isShowedOrder(((Order) order))) {
                            ShipperNewOrderObserver.getInstance().insertOrReplace(((Order) order));
                        } else {
                            ShipperNewOrderObserver.getInstance().deleteOrderFromDB(((Order) order).getOrderId());
                        }
                        if (((Order) order).getMerchant() != null) {
                            UserObserver.getInstance().insertOrUpdate(((Order) order).getMerchant());
                            ((Order) order).setMerchant(UserObserver.getInstance().getUserById(((Order) order).getMerchant().getUserId()));
                        }
                        // Count and selection are read before the insert so that growth and the
                        // selection's new index can be found afterwards. Only an order shown to
                        // this shipper is inserted.
                        int numOrders = mAdapter.getItemCount();
                        Order selectedOrder = mAdapter.selectedOrder();
                        if (ShipperNewOrderObserver.isShowedOrder(((Order) order)))
                            mAdapter.insertAnOrder((Order) order);
                        if (selectedOrder != null) {
                            int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                            if (index >= 0) {
                                mAdapter.updateSelectedOrderPosition(index);
                                linearLayoutManager.scrollToPositionWithOffset(index, 0);
                            }
                        } else if (mAdapter.getItemCount() > numOrders && ordersRecyclerView.computeVerticalScrollOffset() == 0) {
                            linearLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                    updateStatusInfoView();
                }
            });
        }
    }

    /**
     * Deletes the order from the store whether or not it is listed. A listed order that is
     * selected, or whose swipe row is open while nothing is selected, stays on screen until the
     * user closes an alert; any other listed order is removed at once.
     */
    private void nofRemoveOrder(final long orderId) {
        Order selectedOrder = mAdapter.selectedOrder();
        ShipperNewOrderObserver.getInstance().deleteOrderFromDB(orderId);
        int index = mAdapter.indexOfOrderById(orderId);
        if (index >= 0) {
            if ((selectedOrder != null && selectedOrder.getOrderId() == orderId)
                    || (selectedOrder == null && mAdapter.isOpenSwipeLayout(orderId))) {
                Utils.showAlertDialogWithOneButton(getActivity(),
                        getString(R.string.warning_alert_title),
                        getString(R.string.order_canceled_or_delivering),
                        getString(R.string.close), new OneButtonAlertClickedListener() {
                            @Override
                            public void onButtonClicked(Activity activity) {
                                if (overlayView.isVISIBLE()) {
                                    overlayView.showHide(false);
                                }
                                // The index is looked up again when the alert closes, because the
                                // list may have changed while the alert was open.
                                mAdapter.removeOrderByIndex(mAdapter.indexOfOrderById(orderId));
                            }
                        });
                return;
            }
            mAdapter.removeOrderByIndex(index);
            if (selectedOrder != null) {
                // After the removal, the selected order's index is found again and scrolled to the
                // top, as in the insert handlers.
                index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                if (index >= 0) {
                    mAdapter.updateSelectedOrderPosition(index);
                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            }
        }
        updateStatusInfoView();
    }

    /**
     * Only orders already in the list are refreshed. The local store is updated or cleared by
     * isShowedOrder as for new orders.
     */
    private void nofEditOrder(final long orderId) {
        if (mAdapter.indexOfOrderById(orderId) >= 0) {
            ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
                @Override
                public void didResponseSuccess(Object _order) {
                    if (_order != null && _order instanceof Order) {
                        final Order order = (Order) _order;
                        order.setLastUpdate(0L);
                        if (ShipperNewOrderObserver.isShowedOrder(order)) {
                            ShipperNewOrderObserver.getInstance().insertOrReplace(order);
                        } else {
                            ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                        }
                        if (order.getMerchant() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                            order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                        }
                        // While the user has this order's swipe row open, only that row gets the
                        // new data at once. The full row update waits for OK in the dialog, and No
                        // keeps the row as it was.
                        if (mAdapter.isOpenSwipeLayout(order.getOrderId())) {
                            mAdapter.updateOrderInOpenSwipeLayout(order);
                            Utils.showAlertDialogWithTwoButtons(getContext(),
                                    getString(R.string.warning_alert_title),
                                    getString(R.string.order_has_been_changed),
                                    getString(R.string.button_ok),
                                    getString(R.string.button_no), new ButtonClickListener() {
                                        @Override
                                        public void onClick(Context context) {
                                            mAdapter.updateAnOrder(order);
                                        }
                                    }, null);
                        } else {
                            // With no open swipe row, the row is updated at once and the selected
                            // row is put back at the top.
                            mAdapter.updateAnOrder(order);
                            Order selectedOrder = mAdapter.selectedOrder();
                            if (selectedOrder != null) {
                                int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                                if (index >= 0) {
                                    mAdapter.updateSelectedOrderPosition(index);
                                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                                }
                                // When the edited order is the selected one, its height may have
                                // changed, so the overlay's top margin is worked out again from
                                // the row.
                                if (selectedOrder.getOrderId() == orderId) {
                                    updateMarginTopForOverlay(index);
                                }
                            }

                        }
                    }
                }
            });
        }
    }
}
