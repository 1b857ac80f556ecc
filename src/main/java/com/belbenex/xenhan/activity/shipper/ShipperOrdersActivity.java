/*
 * Shows the shipper's orders in a pull-to-refresh RecyclerView. The list is first filled from
 * orders stored locally in ShipperGetOrderObserver, and server results then arrive through
 * observerListener and are merged in. Tapping a row opens ShipperOrderOverlayView, whose listener
 * sends cancel, pickup, return and drop-off requests and, on success, writes the changed order
 * back to both the store and the adapter. Order notifications arriving on EventBus as DataNoti are
 * routed by type to the nof* handlers, which refetch or remove the order and keep the selected row
 * aligned. A search overlay switches the list to paged server searches; while a filter is active,
 * observer callbacks leave the list alone.
 */
package com.belbenex.xenhan.activity.shipper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.HelpActivity;
import com.belbenex.xenhan.activity.RateUserActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.shipperorders.ShipperOrderAdapter;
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
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.response.ResponseGetOrder;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.model.search.ShipperSearchOptions;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.retrofit.ShipperGetOrderAction;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.RecyclerViewForNesting;
import com.belbenex.xenhan.util.SpacesItemDecoration;
import com.belbenex.xenhan.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener only for the header's search and help buttons; every other view
 * gets its own anonymous listener.
 */
public class ShipperOrdersActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the screen name passed to trackScreenView at the end of onCreate.
     */
    private static String TAG = ShipperOrdersActivity.class.getSimpleName();
    private PullRefreshLayout pullRefreshLayout;
    private ProgressBar loadingProgressBar;
    private LinearLayoutManager linearLayoutManager;
    private ShipperOrderAdapter mAdapter;
    private ShipperOrderOverlayView overlayView;
    private ShipperOrdersSearchView searchOverlayView;
    private TextView statusInfoTextView;
    /**
     * Set by the scroll listener just before a page load is posted, so that further bottom-of-list
     * scroll events are ignored until the load ends. It is cleared by the observer's more, no-data
     * and error callbacks, by loadMore when stored orders are enough, and by both search
     * callbacks.
     */
    private boolean onLoading = false;
    RecyclerViewForNesting ordersRecyclerView;
    /**
     * Created in onCreate; each request in this screen shows its own ProgressHUD or ProgressDialog
     * instead of this one.
     */
    ProgressHUD progressHUD = null;
    /**
     * Decides whether the list is in search mode. The search overlay copies into it, onCancel
     * resets it, and every observer callback and the scroll listener check isFilterAvailable
     * before acting.
     */
    private ShipperSearchOptions searchOptions = new ShipperSearchOptions();

    /**
     * Receives results from loadLastOrders and loadMore. Each callback returns without touching
     * the list while a filter is active, because the list then holds search results, which these
     * orders must not be mixed into.
     */
    ShipperGetOrderObserver.OrderEventListener observerListener = new ShipperGetOrderObserver.OrderEventListener() {
        @Override
        public void didGetNewOrders(List<Order> updatedOrders, List<Order> removedOrders) {
            if (!searchOptions.isFilterAvailable()) {
                pullRefreshLayout.setRefreshing(false);
                // The item count is taken before merging so that growth can be detected. The list
                // jumps to row 0 only when rows were added and the user is already at the very top
                // (scroll offset 0); a user scrolled further down keeps their place.
                int numOrders = mAdapter.getItemCount();
                mAdapter.addMoreOrders(updatedOrders, removedOrders);
                if (mAdapter.getItemCount() > numOrders && ordersRecyclerView.computeVerticalScrollOffset() == 0) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ordersRecyclerView.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
                updateStatusInfoView();
            }
        }

        @Override
        public void didLoadMoreOrders(List<Order> updatedOrders, List<Order> removedOrders) {
            if (!searchOptions.isFilterAvailable()) {
                mAdapter.addMoreOrders(updatedOrders, removedOrders);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }
        }

        @Override
        public void noMoreData() {
            if (!searchOptions.isFilterAvailable()) {
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }
        }

        @Override
        public void loadError(Throwable t) {
            if (!searchOptions.isFilterAvailable()) {
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }
        }
    };

    /**
     * Starts with zero spacing. scrollPositionToTop sets its bottom spacing and adds it, and the
     * overlay's hideOverlay removes it again.
     */
    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(0);
    private ShipperOrderAdapter.ShipperOrdersAdapterListener shipperOrdersAdapterListener = new ShipperOrderAdapter.ShipperOrdersAdapterListener() {
        @Override
        public void scrollPositionToTop(int position) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ordersRecyclerView.getLayoutManager();
            View v = linearLayoutManager.findViewByPosition(position);
            if (v != null) {
                spacesItemDecoration.setBottomSpacing(ordersRecyclerView.getHeight() - v.getHeight());
                ordersRecyclerView.addItemDecoration(spacesItemDecoration);
            }
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        @Override
        public void showOverlayView(final RowObject object, final int topMargin) {
            overlayView.showOverlay(topMargin, object);
        }

        @Override
        public void showProfile(Object object) {
            ShipperOrdersActivity.this.showProfile(object);
        }

        @Override
        public void rateUser(Object object) {
            ShipperOrdersActivity.this.rateUser(object);
        }

        @Override
        public void hideOrder(Order order) {
            updateStatusInfoView();
        }
    };

    ShipperOrderOverlayView.ShipperOrderOverlayViewListener shipperOrderOverlayViewListener = new ShipperOrderOverlayView.ShipperOrderOverlayViewListener() {
        @Override
        public void hideOverlay() {
            mAdapter.removeSelectedOrder();
            if (spacesItemDecoration != null) {
                ordersRecyclerView.removeItemDecoration(spacesItemDecoration);
            }
            Utils.hideKeySoft(ShipperOrdersActivity.this);
        }

        @Override
        public void cancelOrder(final RowObject rowObject, String message) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(ShipperOrdersActivity.this, "");
            final Order order = (Order)rowObject.getObject();
            ShipperGetOrderAction.cancelOrder(order, message, new ShipperGetOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    if (rowObject.getObject() instanceof Order)
                    {
                        // Update UI
                        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER) {
                            // hideOverlay runs first so the selection is cleared before the row is
                            // removed from the adapter; the order is then deleted from the store,
                            // so a later refreshData will not bring it back.
                            hideOverlay();
                            mAdapter.removeOrder(order);
                            ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                            overlayView.showHide(false);
                        } else {
                            // The order is updated locally instead of being refetched. Every local
                            // store write in this screen zeroes lastUpdate before insertOrReplace.
                            order.setStatus(BaseOrder.STATUS_CANCEL);
                            order.setLastUpdate(0);
                            ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                            // The merchant is saved to UserObserver and then replaced by whatever
                            // getUserById returns for that id, so the row shows the stored user
                            // record.
                            if (order.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                            }
                            mAdapter.updateOrder(order);
                            hideOverlay();
                            overlayView.showHide(false);
                        }
                        updateStatusInfoView();
                        Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getApplicationContext().getString(R.string.progress_ok), getApplicationContext().getString(R.string.alert_cancel_sent_ok));
                    }
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    Utils.showErrorAlert(ShipperOrdersActivity.this);
                }
            });
            // Runs as soon as the request is sent, without waiting for the response.
            Utils.hideKeySoft(ShipperOrdersActivity.this);
        }

        @Override
        public void pickupOrder(final RowObject rowObject, final double goodAmount, final double shipAmount, final double merchantShip, final double customerShip) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(ShipperOrdersActivity.this, "");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Order order = (Order) rowObject.getObject();

                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        Location location = gps.getLastLocation();
                        PickupOrder pickupOrder = new PickupOrder();
                        pickupOrder.setUserLat(location.getLatitude());
                        pickupOrder.setUserLong(location.getLongitude());
                        // The request is authenticated with the global session id from AppConfig.
                        pickupOrder.setSessionId(AppConfig.session_id);
                        pickupOrder.setOrderId(order.getOrderId());
                        pickupOrder.setGoodAmount(goodAmount);
                        pickupOrder.setShipAmount(shipAmount);
                        pickupOrder.setMerchantShip(merchantShip);
                        pickupOrder.setCustomerShip(customerShip);

                        ServiceUtils.pickupOrder(pickupOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                // The overlay is closed and the selection cleared before the local
                                // order is changed, so updateOrder redraws a row that is no longer
                                // selected.
                                mProgressHUB.dismiss();
                                overlayView.showHide(false);
                                hideOverlay();

                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.progress_ok), getString(R.string.alert_shipper_pickup_sent_ok));

                                // The local copy moves to STATUS_DELIVERING from the request
                                // values, without refetching the order from the server.
                                order.setStatus(BaseOrder.STATUS_DELIVERING);
                                // Casting to long truncates toward zero; for example, 12500.9 is
                                // stored as 12500.
                                order.setShipAmount((long)shipAmount);
                                order.setGoodAmount((long)goodAmount);
                                order.setMerchantShip((long)merchantShip);
                                order.setCustomerShip((long)customerShip);
                                order.setLastUpdate(0);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                mAdapter.updateOrder(order);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                mProgressHUB.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        mProgressHUB.dismiss();
                        Utils.showErrorAlert(ShipperOrdersActivity.this);
                        // can't get location
                        // GPS or Network is not enabled
                    }
                }
            }, 100);
        }

        @Override
        public void bidOrder(RowObject rowObject, String message, String phone) {
        }

        @Override
        public void returnOrder(final RowObject rowObject, final String message) {
            final ProgressDialog dlg = ProgressDialog.show(ShipperOrdersActivity.this, "", "");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Order order = (Order) rowObject.getObject();

                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        Location location = gps.getLastLocation();
                        ReturnOrder returnOrder = new ReturnOrder();
                        returnOrder.setUserLat(location.getLatitude());
                        returnOrder.setUserLong(location.getLongitude());
                        returnOrder.setSessionId(AppConfig.session_id);
                        returnOrder.setOrderId(order.getOrderId());
                        returnOrder.setReturnMessage(message);

                        ServiceUtils.shipReturnOrder(returnOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                dlg.dismiss();
                                overlayView.showHide(false);
                                hideOverlay();

                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.progress_ok), getString(R.string.alert_returned_ok));

                                // Local status change only; the store and the adapter row are both
                                // updated from this object.
                                order.setStatus(BaseOrder.STATUS_RETURN);
                                order.setLastUpdate(0);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                mAdapter.updateOrder(order);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                dlg.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        dlg.dismiss();
                        Utils.showErrorAlert(ShipperOrdersActivity.this);
                        // can't get location
                        // GPS or Network is not enabled
                    }
                }
            }, 100);
        }

        @Override
        public void dropOffOrder(final RowObject rowObject, final String message) {
            final ProgressDialog dlg = ProgressDialog.show(ShipperOrdersActivity.this, "", "");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Order order = (Order) rowObject.getObject();

                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        Location location = gps.getLastLocation();
                        DropoffOrder dropoffOrder = new DropoffOrder();
                        dropoffOrder.setUserLat(location.getLatitude());
                        dropoffOrder.setUserLong(location.getLongitude());
                        dropoffOrder.setSessionId(AppConfig.session_id);
                        dropoffOrder.setOrderId(order.getOrderId());
                        dropoffOrder.setDropOffMessage(message);

                        ServiceUtils.shipDropOffOrder(dropoffOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                dlg.dismiss();
                                overlayView.showHide(false);
                                hideOverlay();

                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.progress_ok), getString(R.string.alert_drop_off_ok));

                                // As in the other actions, the store copy is replaced before the
                                // adapter row is redrawn.
                                order.setStatus(BaseOrder.STATUS_DROP_OFF);
                                order.setLastUpdate(0);
                                ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                mAdapter.updateOrder(order);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                dlg.dismiss();
                                Utils.showAlertDialogWithMessage(ShipperOrdersActivity.this, getString(R.string.error_title), errorMessage);
                            }
                        });
                    } else {
                        dlg.dismiss();
                        Utils.showErrorAlert(ShipperOrdersActivity.this);
                        // can't get location
                        // GPS or Network is not enabled
                    }
                }
            }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ship_order);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives DataNoti
        // events for the whole life of the activity.
        EventBus.getDefault().register(this);

        try {
            // Marks the current user as a shipper; any exception thrown here, such as one from a
            // missing user object, is swallowed, and setup continues.
            AppConfig.user.setUserType(FieldsConstant.ROLE_SHIPPER);
        } catch (Exception e) {

        }

        ordersRecyclerView = (RecyclerViewForNesting) findViewById(R.id.orderRecyclerView);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The shared layout's history button is hidden, and the title is replaced with the
        // shipping-history string.
        findViewById(R.id.historyOrderButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.ship_history_title);

        // The overlay is bound to its layout, with the listener that carries out the order
        // actions.
        overlayView = new ShipperOrderOverlayView(this, findViewById(R.id.overlayLayout), shipperOrderOverlayViewListener);
        progressHUD = new ProgressHUD(this, "");

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        statusInfoTextView = (TextView) findViewById(R.id.status_info_TextView);

        mAdapter = new ShipperOrderAdapter(shipperOrdersAdapterListener, this);

        ordersRecyclerView.setAdapter(mAdapter);
        ordersRecyclerView.setClipToPadding(false);
        // Kept in a field so the notification handlers can call scrollToPositionWithOffset without
        // casting the recycler's layout manager.
        linearLayoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);

        // The first load starts before the pull-to-refresh listener is attached; later pulls call
        // the same refreshData.
        refreshData();

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout helpLayout = (RelativeLayout)findViewById(R.id.helpLayout);
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(this);

        // The search button is shown, and the search overlay is created with
        // shipperOrdersSearchViewListener, which switches between search mode and the normal list.
        RelativeLayout searchBtnLayout = (RelativeLayout) findViewById(R.id.searchBtnLayout);
        searchBtnLayout.setVisibility(View.VISIBLE);
        searchBtnLayout.setOnClickListener(this);
        searchOverlayView = new ShipperOrdersSearchView(this, findViewById(R.id.searchOverlayView), shipperOrdersSearchViewListener);

        ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are considered, and onLoading stops a second load from
                // being posted while one is running.
                if (dy > 0 && !onLoading)//check for scroll down
                {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)ordersRecyclerView.getLayoutManager();
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // A page is loaded once the last row is on screen. Example: with 5 children
                    // laid out, a first visible position of 15 and 20 items, 15 + 5 = 20 >= 20, so
                    // loading starts.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        onLoading = true;
                        loadingProgressBar.setVisibility(View.VISIBLE);

                        // After 100 ms, search mode continues the search from the current
                        // searchOffset; otherwise loadMore pages the normal list.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchOptions.isFilterAvailable()) {
                                    searchOrders();
                                } else {
                                    loadMore();
                                }
                            }
                        }, 100);
                    }
                }
            }
        });

        // Reports this screen view under the class's simple name.
        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    /**
     * Empties the adapter, shows any stored orders at once, then asks the server for the latest
     * orders; those arrive later in observerListener.didGetNewOrders. It is called from onCreate,
     * pull-to-refresh, search cancel, and when the filter is cleared.
     */
    public void refreshData()
    {
        mAdapter.refreshOrders(null);
        List<Order> orders = ShipperGetOrderObserver.getInstance().getLastOrders();
        if (orders != null && orders.size() > 0) {
            mAdapter.addMoreOrders(orders);
        }
        updateOrdersFromServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusInfoView();
    }

    public void updateOrdersFromServer() {
        // Results come back through observerListener, which ignores them if a filter has been
        // applied in the meantime.
        ShipperGetOrderObserver.getInstance().loadLastOrders(observerListener);
    }

    /**
     * Pages with the smallest order id in the adapter. Stored orders from getOrdersToMaxId(minId)
     * are added at once when there are any. Otherwise the method returns with the progress bar
     * visible and onLoading still true, and the observer's callbacks end the load. When minId is 0
     * or less, nothing is requested and the indicators are cleared.
     */
    public void loadMore() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        long minId = mAdapter.getMinId();

        if (minId > 0)
        {
            List<Order> orders = ShipperGetOrderObserver.getInstance().getOrdersToMaxId(minId);
            if (orders != null && orders.size() > 0) {
                mAdapter.addMoreOrders(orders);
            } else {
                ShipperGetOrderObserver.getInstance().loadMore(minId, observerListener);
                return;
            }
        }

        loadingProgressBar.setVisibility(View.GONE);
        onLoading = false;
    }

    /**
     * Only orders with a merchant are handled. The order's status is compared against the two
     * constants as a numeric range, and the shipper id against the current user's id; outside that
     * range or for another shipper's order, UserInformationActivity opens with the stored
     * merchant. Otherwise a fresh profile is fetched, saved and shown in UserProfileDialog with
     * the pickup phone. On failure or an empty response, the stored merchant is shown instead.
     */
    private void showProfile(final Object object)
    {
        if (!(object instanceof Order))
            return;

        final BaseUser user = ((Order) object).getMerchant();
        if (user == null)
            return;

        if (((Order) object).getStatus() < BaseOrder.STATUS_WAIT_FOR_PICKUP ||
                ((Order) object).getStatus() > BaseOrder.STATUS_CANCEL ||
                ((Order) object).getShipperId().longValue() != AppConfig.user.getUserId()) {
            UserInformationActivity.showUserInformationActivity(this, user, true);
            return;
        }

        final ProgressHUD mProgressHUB = ProgressHUD.show(this, "");
        ServiceUtils.getUserProfile(user.getUserId(), new RequestCallback<ResponseGetUserProfile>() {
            @Override
            public void onResponse(ResponseGetUserProfile response) {
                if (response != null && response.getUser() != null) {
                    UserObserver.getInstance().insertOrUpdate(response.getUser());
                    UserProfileDialog dialog = new UserProfileDialog(ShipperOrdersActivity.this, response.getUser(), ((Order) object).getPickupPhone(), null);
                    dialog.show();
                } else {
                    UserProfileDialog dialog = new UserProfileDialog(ShipperOrdersActivity.this, user, ((Order) object).getPickupPhone(), null);
                    dialog.show();
                }
                mProgressHUB.dismiss();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUB.dismiss();
                UserProfileDialog dialog = new UserProfileDialog(ShipperOrdersActivity.this, user, ((Order) object).getPickupPhone(), null);
                dialog.show();
            }
        });
    }

    /**
     * Opens RateUserActivity only while the order's sRateValue is 0; otherwise the user is told
     * that rating is not allowed. Request code 251 is matched in onActivityResult.
     */
    public void rateUser(Object obj) {
        // Rate order
        if (obj instanceof Order) {
            if (((Order)obj).getsRateValue() == 0) {
                // Show screen rate
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_object_serializable", (Order) obj);
                Intent myIntent = new Intent(this, RateUserActivity.class);
                myIntent.putExtras(bundle);
                startActivityForResult(myIntent, 251);
            } else {
                Utils.showAlertDialogWithOneButton(this, getResources().getString(R.string.menu_notification), getResources().getString(R.string.rate_invalid), getResources().getString(R.string.close), null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //handle the result
        if (requestCode == 251 && data != null) {
            Serializable object = data.getSerializableExtra("com.belbenex.xenhan.key.object.rated");
            if (object != null && object instanceof Order)
            {
                mAdapter.updateOrder((Order) object);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the empty-history message when the adapter holds no rows, and hides it otherwise.
     */
    private void updateStatusInfoView() {
        if (mAdapter.getItemCount() < 1) {
            statusInfoTextView.setVisibility(View.VISIBLE);
            statusInfoTextView.setText(getString(R.string.empty_order_ship_history));
        } else {
            statusInfoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtnLayout:
                showSearch();
                break;
            case R.id.helpLayout:
                helpAction();
                break;
            default:
                break;
        }
    }

    private void showSearch() {
        searchOverlayView.showOverlay();
    }

    /**
     * Opens HelpActivity with a fixed screen-type extra.
     */
    private void helpAction() {
        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.putExtra("com.belbenex.xenhan.key.help.screen.type", 2);
        startActivity(helpIntent);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(DataNoti event){

        if (AppConfig.isShipper() && event != null) {
            if ("EditOrder".equalsIgnoreCase(event.getType()) || "EditOrderBackground".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofEditOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("MerchantCancelOrderBackground".equalsIgnoreCase(event.getType())
                    || "MerchantRejectBid".equalsIgnoreCase(event.getType())
                    || "MerchantRejectBidBackground".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofRemoveOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("MerchantPickupOrderBackground".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofPickupOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("MerchantCancelOrder".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofCancelOrder(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            } else if ("ChooseShipper".equalsIgnoreCase(event.getType())) {
                if (event.getOrders() != null && event.getOrders().size() > 0) {
                    nofChooseShipper(event.getOrders().get(0).getOrderId());
                }
                ProjectApplication.getInstance().removeNotification(event);
            }
        }
    }

    /**
     * Orders not in this list are ignored; otherwise the full order is fetched again before the
     * row is updated.
     */
    private void nofEditOrder(final long orderId) {
        int index = mAdapter.indexOfOrderById(orderId);
        if (index < 0) {
            return;
        }

        // The store write depends on ShipperGetOrderObserver.isShowedOrder. A refreshed order that
        // no longer qualifies is deleted from that store but still replaced in this list.
        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object _order) {
                if (_order == null || !(_order instanceof Order)) {
                    return;
                }

                Order order = (Order) _order;
                order.setLastUpdate(0);

                if (ShipperGetOrderObserver.isShowedOrder(order)) {
                    ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                } else {
                    ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                }

                if (order.getMerchant() != null) {
                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                }

                // The selection is read before updateAnOrder, because the update can move rows.
                // The selected order's index is then looked up again so that the selection and the
                // scroll position follow it.
                Order selectedOrder = mAdapter.selectedOrder();
                mAdapter.updateAnOrder(order);
                if (selectedOrder != null) {
                    final int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                    if (index >= 0) {
                        mAdapter.updateSelectedOrderPosition(index);
                        linearLayoutManager.scrollToPositionWithOffset(index, 0);
                    }

                    // When the edited order is the one open in the overlay, the overlay's top
                    // margin is reset 200 ms later from the cell's new height, after the row has
                    // been laid out again; if findViewByPosition still returns null, the margin is
                    // left unchanged.
                    if (selectedOrder.getOrderId() == orderId) {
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
            }
        });
    }

    /**
     * The order is deleted from this screen's store before the list check, so the store loses it
     * even when this list does not hold it.
     */
    private void nofRemoveOrder(final long orderId) {
        // The selection is captured before anything is removed, so that the open-row check below
        // sees the state as it was when the event arrived.
        Order selectedOrder = mAdapter.selectedOrder();
        ShipperGetOrderObserver.getInstance().deleteOrderFromDB(orderId);
        int index = mAdapter.indexOfOrderById(orderId);
        if (index < 0) {
            return;
        }

        // If the removed order is the open one (or, with nothing selected, its row is swiped
        // open), the user is warned and the row is removed only when the alert is closed. Its
        // index is looked up again at that moment, because the list may have changed while the
        // alert was showing.
        if ((selectedOrder != null && selectedOrder.getOrderId() == orderId) || (selectedOrder == null && mAdapter.isOpenSwipeLayout(orderId))) {
            Utils.showAlertDialogWithOneButton(this, getString(R.string.warning_alert_title), getString(R.string.order_canceled_or_delivering), getString(R.string.close), new OneButtonAlertClickedListener() {
                @Override
                public void onButtonClicked(Activity activity) {
                    if (overlayView.isVISIBLE()) {
                        overlayView.showHide(false);
                    }
                    mAdapter.removeOrderByIndex(mAdapter.indexOfOrderById(orderId));
                }
            });
        } else {
            // Removed at once. Removing a row above the selected one shifts the selection up by
            // one, so its index is recomputed and the list scrolled back to it.
            mAdapter.removeOrderByIndex(index);

            if (selectedOrder != null) {
                index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                if (index >= 0) {
                    mAdapter.updateSelectedOrderPosition(index);
                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this runs even when the order is not in this list, and it always
     * fetches the order's details first.
     */
    private void nofCancelOrder(final long orderId) {
        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object _order) {
                if (_order == null || !(_order instanceof Order)) {
                    return;
                }

                final Order order = (Order) _order;

                Order selectedOrder = mAdapter.selectedOrder();
                // When the cancelled order is open in the overlay, the user sees a warning, and
                // the order is applied only once they close it.
                if (selectedOrder != null && selectedOrder.getOrderId() == orderId && overlayView.isVISIBLE()) {
                    Utils.showAlertDialogWithOneButton(ShipperOrdersActivity.this, getString(R.string.warning_alert_title), getString(R.string.order_merchant_cancel), getString(R.string.close), new OneButtonAlertClickedListener() {
                        @Override
                        public void onButtonClicked(Activity activity) {
                            if (overlayView.isVISIBLE()) {
                                overlayView.showHide(false);
                            }

                            // An order with status 5 taken by another shipper leaves the list.
                            // Anything else is refreshed in place and stored or deleted depending
                            // on ShipperGetOrderObserver.isShowedOrder.
                            if (order.getStatus() == BaseOrder.STATUS_CANCEL && order.getShipperId().longValue() != AppConfig.user.getUserId()) {
                                ShipperGetOrderObserver.getInstance().deleteOrderFromDB(orderId);
                                removeOrderFromList(order);
                            } else {
                                order.setLastUpdate(0);
                                if (ShipperGetOrderObserver.isShowedOrder(order)) {
                                    ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                                } else {
                                    ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                                }
                                if (order.getMerchant() != null) {
                                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                                }
                                mAdapter.removeSelectedOrder();
                                mAdapter.updateAnOrder(order);
                            }
                        }
                    });
                } else {
                    // Same decision as in the alert branch, applied at once; removeOrderFromList
                    // deletes the order from the store itself.
                    if (order.getStatus() == BaseOrder.STATUS_CANCEL && order.getShipperId().longValue() != AppConfig.user.getUserId()) {
                        removeOrderFromList(order);
                    } else {
                        order.setLastUpdate(0);
                        if (ShipperGetOrderObserver.isShowedOrder(order)) {
                            ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                        } else {
                            ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                        }
                        if (order.getMerchant() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                            order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                        }
                        mAdapter.updateAnOrder(order);
                    }
                    // Realigns the selected row after a removal or an update, since either can
                    // change its position.
                    updatePositionOfSelectedOrder();
                }
            }
        });
    }

    /**
     * The index is found before the store delete. After the row is removed, a selected order found
     * below it has its stored position set one lower. For example, removing row 2 while the
     * selected order is found at 5 sets the position to 4; updatePositionOfSelectedOrder then sets
     * it again from a fresh lookup.
     */
    private void removeOrderFromList(Order order)
    {
        int index = mAdapter.indexOfOrderById(order.getOrderId());
        ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
        if (index >= 0) {
            mAdapter.removeOrderByIndex(index);
            Order selectedOrder = mAdapter.selectedOrder();
            if (selectedOrder != null) {
                int indexOfSelectedOrder = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                if (index < indexOfSelectedOrder && indexOfSelectedOrder > 0) {
                    mAdapter.updateSelectedOrderPosition(indexOfSelectedOrder - 1);
                }
            }
        }

        updatePositionOfSelectedOrder();
    }

    /**
     * Points the adapter's selection at the selected order's current index and scrolls that row to
     * the top; nothing happens if the order is gone.
     */
    private void updatePositionOfSelectedOrder()
    {
        Order selectedOrder = mAdapter.selectedOrder();
        if (selectedOrder != null) {
            int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
            if (index >= 0) {
                mAdapter.updateSelectedOrderPosition(index);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    /**
     * Orders not in this list are ignored. The refetched order is stored or deleted by
     * isShowedOrder; then, if it is the one open in the overlay, the user is warned before it is
     * closed and the row replaced. Otherwise the row is replaced at once and the selection
     * realigned.
     */
    private void nofPickupOrder(final long orderId) {
        int index = mAdapter.indexOfOrderById(orderId);
        if (index < 0) {
            return;
        }

        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object _order) {
                if (_order == null || !(_order instanceof Order)) {
                    return;
                }

                final Order order = (Order) _order;
                order.setLastUpdate(0);

                if (ShipperGetOrderObserver.isShowedOrder(order)) {
                    ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                } else {
                    ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                }

                if (order.getMerchant() != null) {
                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                }

                Order selectedOrder = mAdapter.selectedOrder();
                // Both the selection and the overlay's visibility must match; a selected order
                // whose overlay is closed is updated silently.
                if (selectedOrder != null && selectedOrder.getOrderId() == orderId && overlayView.isVISIBLE()) {
                    Utils.showAlertDialogWithOneButton(ShipperOrdersActivity.this, getString(R.string.warning_alert_title), getString(R.string.merchant_pickup_order), getString(R.string.close), new OneButtonAlertClickedListener() {
                        @Override
                        public void onButtonClicked(Activity activity) {
                            if (overlayView.isVISIBLE()) {
                                overlayView.showHide(false);
                            }

                            mAdapter.removeSelectedOrder();
                            mAdapter.updateAnOrder(order);
                        }
                    });
                } else {
                    mAdapter.updateAnOrder(order);
                    if (selectedOrder != null) {
                        int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                        if (index >= 0) {
                            mAdapter.updateSelectedOrderPosition(index);
                            linearLayoutManager.scrollToPositionWithOffset(index, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same shape as nofPickupOrder, but the alert shown tells the user the merchant has chosen a
     * shipper.
     */
    private void nofChooseShipper(final long orderId)
    {
        int index = mAdapter.indexOfOrderById(orderId);
        if (index < 0) {
            return;
        }

        ShipperGetOrderAction.getOrderDetails(orderId, new ShipperGetOrderAction.GetOrderActionListener() {
            @Override
            public void didResponseSuccess(Object _order) {
                if (_order == null || !(_order instanceof Order)) {
                    return;
                }

                final Order order = (Order) _order;
                order.setLastUpdate(0);
                if (ShipperGetOrderObserver.isShowedOrder(order)) {
                    ShipperGetOrderObserver.getInstance().insertOrReplace(order);
                } else {
                    ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                }

                if (order.getMerchant() != null) {
                    UserObserver.getInstance().insertOrUpdate(order.getMerchant());
                    order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchant().getUserId()));
                }

                Order selectedOrder = mAdapter.selectedOrder();
                // While the overlay is open on this order, the row is changed only after the alert
                // is closed, so the user is not left acting on a row that has changed.
                if (selectedOrder != null && selectedOrder.getOrderId() == orderId && overlayView.isVISIBLE()) {
                    Utils.showAlertDialogWithOneButton(ShipperOrdersActivity.this, getString(R.string.warning_alert_title), getString(R.string.merchant_choose_shipper), getString(R.string.close), new OneButtonAlertClickedListener() {
                        @Override
                        public void onButtonClicked(Activity activity) {
                            if (overlayView.isVISIBLE()) {
                                overlayView.showHide(false);
                            }

                            mAdapter.removeSelectedOrder();
                            mAdapter.updateAnOrder(order);
                        }
                    });
                } else {
                    mAdapter.updateAnOrder(order);
                    if (selectedOrder != null) {
                        int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                        if (index >= 0) {
                            mAdapter.updateSelectedOrderPosition(index);
                            linearLayoutManager.scrollToPositionWithOffset(index, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // SEARCH
    private long searchOffset = 0;
    /**
     * Switches between search and the normal list. When a filter is applied, searchOffset restarts
     * at 0 and pull-to-refresh is disabled, so a pull cannot reload non-search orders over the
     * results. Clearing the filter or cancelling re-enables it and calls refreshData.
     */
    ShipperOrdersSearchView.ShipperOrdersSearchViewListener shipperOrdersSearchViewListener = new ShipperOrdersSearchView.ShipperOrdersSearchViewListener() {
        @Override
        public void hideOverlay() {
            Utils.hideKeySoft(ShipperOrdersActivity.this);
        }

        @Override
        public void onCancel() {
            pullRefreshLayout.setEnabled(true);
            pullRefreshLayout.setRefreshing(true);
            searchOptions.reset();
            refreshData();
        }

        @Override
        public void onUpdatedSearchOption(ShipperSearchOptions options) {
            searchOptions.copyFrom(options);
            if (options.isFilterAvailable()) {
                searchOffset = 0;
                searchOrders();

                pullRefreshLayout.setEnabled(false);
                pullRefreshLayout.setRefreshing(false);
            } else {
                pullRefreshLayout.setEnabled(true);
                pullRefreshLayout.setRefreshing(true);
                refreshData();
            }
        }
    };

    /**
     * An offset of 0 marks a new search, so the list is emptied and the spinner shown; later pages
     * append. A response with an offset above 0 stores that offset for the next page. A null
     * response or an offset of 0 or less adds nothing and leaves searchOffset unchanged.
     */
    private void searchOrders() {
        if (searchOffset == 0) {
            mAdapter.refreshOrders(null);
            statusInfoTextView.setVisibility(View.GONE);
            pullRefreshLayout.setRefreshing(true);
        }

        ServiceUtils.shipperSearchOrders(searchOptions, searchOffset, new RequestCallback<ResponseGetOrder>() {
            @Override
            public void onResponse(ResponseGetOrder response) {
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;

                if (response != null && response.getOffset() > 0) {
                    searchOffset = response.getOffset();
                    List<Order> updatedOrders = new ArrayList<Order>();
                    // The bid's status is copied onto the order itself, so the row does not need
                    // to read the nested bid.
                    for (Order obj : response.getOrders()) {
                        if (obj.getBidOrder() != null) {
                            obj.setBidStatus(obj.getBidOrder().getStatus());
                        }

                        // Results pass the same isShowedOrder check that decides store writes in
                        // the notification handlers, so search shows only orders this list would
                        // keep.
                        if (ShipperGetOrderObserver.isShowedOrder(obj)) {
                            updatedOrders.add(obj);
                        }
                    }

                    mAdapter.addMoreOrders(updatedOrders);
                }

                updateStatusInfoView();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }
        });
    }
}
