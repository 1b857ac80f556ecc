/*
 * Shows the merchant's orders in a pull-to-refresh list that MerchantOrderObserver feeds from its
 * local cache and from the server, and reports results through one shared listener that appends
 * rows and resets the loading state. Scrolling to the bottom pages in older orders, using the
 * smallest loaded order id as the cursor and trying the cache before the server. Row and overlay
 * listeners open the create, edit and rate screens by request code, or send bid, cancel and pickup
 * actions. After each action, the changed order is saved to the cache and refreshed in the
 * adapter. EventBus notifications fetch the affected order and insert, edit, remove or update its
 * row, and warn the user when the open overlay shows that same order. Registration happens in
 * onCreate and is undone in onDestroy.
 */
package com.belbenex.xenhan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.belbenex.xenhan.activity.order.CreateNewOrderV2Activity;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.merchantorders.MerchantOrderOverlayView;
import com.belbenex.xenhan.adapter.merchantorders.MerchantOrdersAdapter;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.MerchantOrderAction;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OneButtonAlertClickedListener;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.RecyclerViewForNesting;
import com.belbenex.xenhan.util.SpacesItemDecoration;
import com.belbenex.xenhan.util.Utils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views, the adapter and the overlay are only assigned in onCreateView, so refreshData, the
 * observer callbacks and the notification handlers all rely on that method having run.
 */
public class MerchantOrdersFragment extends Fragment {

    /**
     * Used as the screen name passed to analytics tracking in onCreate.
     */
    protected static String TAG = MerchantOrdersFragment.class
            .getSimpleName();

    /**
     * Holds the list rows and the currently selected order; this fragment reads item counts, ids,
     * indexes and the selection back from it.
     */
    protected MerchantOrdersAdapter mAdapter;

    protected RecyclerViewForNesting ordersRecyclerView;
    protected PullRefreshLayout pullRefreshLayout;

    protected LinearLayoutManager linearLayoutManager;
    protected Activity context;

    protected ProgressBar loadingProgressBar;

    /**
     * Guards endless scrolling so that only one page load runs at a time. The scroll listener sets
     * it, and it is cleared by every observer callback and by loadMore when the cache already had
     * the page.
     */
    protected boolean onLoading =  false;
    /**
     * Panel drawn over the selected row for bid, cancel and pickup forms; its actions come back
     * through merchantOrderOverlayViewListener.
     */
    protected MerchantOrderOverlayView overlayView;

    /**
     * Empty-state text, made visible by updateStatusInfoView only while the adapter has no items.
     */
    protected TextView statusInfoTextView;
    /**
     * Set by refreshData and consumed once by didGetNewOrders, so only a full reload jumps back to
     * the first row while later pages keep the scroll position.
     */
    protected boolean needToScrollToTop = false;

    /**
     * Handed to the adapter when auctions are reloaded after a bid notification alert.
     */
    ProgressHUD progressHUD = null;
    /**
     * Built once when the field is initialised, so the same listener instance is passed to both
     * loadLastOrders and loadMore; its callbacks only touch views when they are invoked.
     */
    protected MerchantOrderObserver.OrderEventListener observerListener = buildObserverListener();
    /**
     * Single shared decoration whose bottom spacing is set in scrollPositionToTop and which
     * hideOverlay removes again; it starts with zero spacing.
     */
    protected SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // [ANALYTICS SCREEN]:
        ProjectApplication.getInstance().trackScreenView(TAG);
        // Paired with the unregister in onDestroy, so onMessageEvent receives DataNoti events from
        // creation until destruction.
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses can override this to inflate another layout, which must still contain every view
     * id looked up in onCreateView.
     */
    protected int getFragmentLayoutResource() {
        return R.layout.fragment_merchant_orders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(getFragmentLayoutResource(), container, false);

        //setup mode
        AppConfig.user.setUserType(FieldsConstant.ROLE_MERCHANT); //change to merchant mode
        // Cast to the project's RecyclerViewForNesting, so the layout must declare that view type
        // under this id.
        ordersRecyclerView = (RecyclerViewForNesting) rootView.findViewById(R.id.orderRecyclerView);
        pullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // The hosting activity, kept for building intents and dialogs from callbacks that run
        // after the view is created.
        context = getActivity();
        // Wraps the overlayLayout view found in this root; the listener passed here receives the
        // overlay's bid, cancel, pickup and profile actions.
        overlayView = new MerchantOrderOverlayView(context, rootView.findViewById(R.id.overlayLayout), merchantOrderOverlayViewListener);
        progressHUD = new ProgressHUD(getContext(), "");
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
        statusInfoTextView = (TextView) rootView.findViewById(R.id.status_info_TextView);

        // Row actions such as rate, edit, re-create and profile come back through
        // merchantOrdersAdapterListener.
        mAdapter = new MerchantOrdersAdapter(getActivity(), merchantOrdersAdapterListener);
        ordersRecyclerView.setAdapter(mAdapter);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        ordersRecyclerView.setLayoutManager(linearLayoutManager);

        // First load: cached orders appear at once, and the server fetch then appends newer data
        // and scrolls to the top.
        refreshData();
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // Clears the static editingOrder and isReCreateOrder fields on CreateNewOrderV2Activity
        // before launching it, so the screen opens blank rather than reusing an order left there
        // by editOrder or reCreateOrder. The result returns under request code 1022.
        rootView.findViewById(R.id.newOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNewOrderV2Activity.editingOrder = null;
                CreateNewOrderV2Activity.isReCreateOrder = false;
                Intent myIntent = new Intent(getActivity(), CreateNewOrderV2Activity.class);
                startActivityForResult(myIntent, 1022);
            }
        });

        // Endless scrolling reacts only to downward scrolls while no load is running. For example,
        // with 5 rows visible, the first visible index at 15 and 20 items in total, 5 + 15 = 20 >=
        // 20, so loading starts. onLoading is set at once so that further scroll events in the
        // next second do not schedule more loads, and loadMore then runs one second later on the
        // main thread.
        ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !onLoading) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)ordersRecyclerView.getLayoutManager();
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // reach the end list here: start loading
                        onLoading = true;
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        }, 1000);
                    }
                }
            };

        });
        return rootView;
    }

    /**
     * Passes a null list to the adapter's refreshOrders, re-adds any orders the observer holds
     * from its last load, then asks for fresh data. Setting needToScrollToTop here makes the
     * following didGetNewOrders return the list to row 0.
     */
    public void refreshData() {
        needToScrollToTop = true;
        mAdapter.refreshOrders(null);
        List<MerchantOrder> orders = MerchantOrderObserver.getInstance().getLastOrders();
        if (orders != null && orders.size() > 0) {
            mAdapter.addMoreOrders(orders);
        }
        updateOrdersFromServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the empty-state text, since the adapter may have changed while the fragment
        // was in the background.
        updateStatusInfoView();
    }
    /**
     * The observer answers through observerListener, with didGetNewOrders on success, or with
     * noMoreData or loadError.
     */
    public void updateOrdersFromServer() {
        MerchantOrderObserver.getInstance().loadLastOrders(observerListener);
    }

    /**
     * Every callback hides loadingProgressBar, clears onLoading and updates the empty-state text,
     * so that the next scroll to the bottom can start another load whatever the outcome. The
     * refresh spinner is stopped in all callbacks except didLoadMoreOrders.
     */
    protected MerchantOrderObserver.OrderEventListener buildObserverListener() {
        return new MerchantOrderObserver.OrderEventListener() {
            @Override
            public void didGetNewOrders(List<MerchantOrder> orders) {
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                mAdapter.addMoreOrders(orders);
                updateStatusInfoView();

                // Only a load started by refreshData scrolls to the top; the flag is then cleared
                // so that later results keep the user's position.
                if (needToScrollToTop) {
                    ((LinearLayoutManager)ordersRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                needToScrollToTop = false;
            }

            @Override
            public void didLoadMoreOrders(List<MerchantOrder> orders) {
                // Paging is started by scrolling rather than by the pull gesture, so this callback
                // leaves the refresh spinner alone.
                mAdapter.addMoreOrders(orders);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }

            @Override
            public void noMoreData() {
                // No rows arrive in this callback or in loadError; only the loading indicators and
                // the empty-state text are reset.
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }

            @Override
            public void loadError(Throwable t) {
                pullRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                onLoading = false;
                updateStatusInfoView();
            }
        };
    }
    /**
     * Pages backwards from the smallest order id in the adapter. For example, with minId 500 the
     * cache is asked for orders up to id 500. If it returns some, they are appended and loading
     * ends here. If not, the server load is requested and the early return keeps onLoading true
     * until an observer callback clears it. When minId is 0 or less, nothing is loaded and only
     * the loading state is reset.
     */
    protected void loadMore() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        long minId = mAdapter.getMinId();
        if (minId > 0) {
            List<MerchantOrder> orders = MerchantOrderObserver.getInstance().getOrdersToMaxId(minId);
            if (orders != null && orders.size() > 0) {
                mAdapter.addMoreOrders(orders);
            } else {
                MerchantOrderObserver.getInstance().loadMore(minId, observerListener);
                return;
            }
        }
        loadingProgressBar.setVisibility(View.GONE);
        onLoading = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1022 covers the new, edit and re-create launches, and only result code 102
        // from them reloads the list. Request code 251 is the rating screen.
        if (requestCode == 1022) {
            if (resultCode == 102) {
                try {
                    needToScrollToTop = true;
                    refreshData();
                } catch (Exception ignore) {
                    ProjectApplication.getInstance().trackException(ignore);
                }
            }
        } else if (requestCode == 251) {
            // data is null when the rating screen finishes without putting an intent; the rated
            // order is read from the extra key and replaces its row only if it is a MerchantOrder.
            if (data != null) {
                Serializable object = data.getSerializableExtra("com.belbenex.xenhan.key.object.rated");
                if (object != null && object instanceof MerchantOrder) {
                    mAdapter.updateOrder((MerchantOrder) object);
                }
            }
        }
    }

    protected MerchantOrdersAdapter.MerchantOrdersAdapterListener merchantOrdersAdapterListener = new MerchantOrdersAdapter.MerchantOrdersAdapterListener() {
        @Override
        public void rateUser(Object object) {
            // The rating screen opens only for an order whose rate value is 0 and that has a
            // shipper. Otherwise, a missing shipper or a shipper id below 0 gives the
            // empty-shipper alert, and any other case, for example an order already rated 4 with a
            // shipper of id 7, gives the invalid-rate alert.
            if (object instanceof MerchantOrder) {
                MerchantOrder merchantOrder = (MerchantOrder)object;
                if (merchantOrder.getmRateValue() == 0 && merchantOrder.getShipper() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_object_serializable", (MerchantOrder)object);
                    Intent myIntent = new Intent(context, RateUserActivity.class);
                    myIntent.putExtras(bundle);
                    startActivityForResult(myIntent, 251);
                } else if (merchantOrder.getShipper() == null || merchantOrder.getShipper().getShipperId() < 0) {
                    Utils.showAlertDialogWithOneButton(getActivity(), getResources().getString(R.string.menu_notification)
                            , getResources().getString(R.string.cannot_rate_empty_shipper)
                            , getResources().getString(R.string.close), null);
                } else {
                    Utils.showAlertDialogWithOneButton(getActivity(), getResources().getString(R.string.menu_notification), getResources().getString(R.string.rate_invalid), getResources().getString(R.string.close), null);
                }
            }
        }

        @Override
        public void hideOrder(MerchantOrder order) {
            // Only refreshes the empty-state text; the list itself is not changed by the fragment
            // here.
            updateStatusInfoView();
        }

        @Override
        public void reCreateOrder(MerchantOrder order) {
            // The order reaches CreateNewOrderV2Activity through its static fields, not through
            // the intent, and isReCreateOrder is what tells re-create apart from edit. Both
            // launches return under request code 1022.
            CreateNewOrderV2Activity.editingOrder = order;
            CreateNewOrderV2Activity.isReCreateOrder = true;
            Intent myIntent = new Intent(getActivity(), CreateNewOrderV2Activity.class);
            startActivityForResult(myIntent, 1022);
        }

        @Override
        public void editOrder(MerchantOrder order) {
            CreateNewOrderV2Activity.editingOrder = order;
            CreateNewOrderV2Activity.isReCreateOrder = false;
            Intent myIntent = new Intent(getActivity(), CreateNewOrderV2Activity.class);
            startActivityForResult(myIntent, 1022);
        }

        @Override
        public void scrollPositionToTop(int position) {
            // Pads the bottom of the list so that even the last row can be scrolled to the top
            // edge. For example, a list 1200 px high and a row 300 px high give 900 px of bottom
            // spacing. If the row is not laid out, no spacing is added and only the scroll
            // happens. The spacing stays until hideOverlay removes the decoration.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)ordersRecyclerView.getLayoutManager();
            View v = linearLayoutManager.findViewByPosition(position);
            if (v != null) {
                spacesItemDecoration.setBottomSpacing(ordersRecyclerView.getHeight() - v.getHeight());
                ordersRecyclerView.addItemDecoration(spacesItemDecoration);
            }
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        @Override
        public void showOverlayView(RowObject object, int marginTop) {
            // The adapter supplies the top margin, which positions the overlay relative to the
            // selected row.
            overlayView.showOverlay(marginTop, object);
        }

        @Override
        public void showProfile(Object object) {
            MerchantOrdersFragment.this.showProfile(object);
        }
    };


    protected MerchantOrderOverlayView.MerchantOrderOverlayViewListener merchantOrderOverlayViewListener = new MerchantOrderOverlayView.MerchantOrderOverlayViewListener () {

        @Override
        public void chooseBid(RowObject rowObject, String message) {
            // The target order comes from the adapter's selection, because the row object here
            // holds the Bid rather than the order.
            MerchantOrder order = mAdapter.getSelectedOrder();
            final ProgressHUD mProgressHUB = ProgressHUD.show(getContext(), "");
            Bid bid = (Bid)rowObject.getObject();
            MerchantOrderAction.chooseBid(order, bid, message, new MerchantOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    // On success the order is updated locally to match the chosen bid, so the list
                    // changes without a reload. A shipper user is built from the bid's fields, and
                    // both shipper id and user id are set to the bid's shipper id.
                    order.setStatus(BaseOrder.STATUS_WAIT_FOR_PICKUP);
                    //update info
                    BaseUser shipper = new BaseUser();
                    shipper.setUserAvatar(bid.getUserAvatar());
                    shipper.setUserName(bid.getUserName());
                    shipper.setRegisterTime(bid.getRegisterTime());
                    shipper.setNbrOrder(bid.getNbrOrder());
                    shipper.setUserPhone(bid.getUserPhone());
                    shipper.setEmail(bid.getEmail());
                    shipper.setUserId(bid.getShipperId());
                    shipper.setShipperId(bid.getShipperId());
                    shipper.setPrestige(bid.getPrestige());
                    order.setShipper(shipper);
                    order.setBidPhone(bid.getBidPhone());
                    // Every save in this class sets lastUpdate to 0 before calling
                    // insertOrReplace.
                    order.setLastUpdate(0);
                    MerchantOrderObserver.getInstance().insertOrReplace(order);
                    // The shipper is written to the user cache and then read back by id, so the
                    // order points at the cached user instance rather than the one just built.
                    if (order.getShipper() != null) {
                        UserObserver.getInstance().insertOrUpdate(order.getShipper());
                        order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                    }
                    mAdapter.updateOrder(order);

                    Utils.showInfDialogWithMessage(getContext(), getContext().getString(R.string.normal_alert_title), getContext().getString(R.string.choose_bid_success_alert));
                    // Calls the hideOverlay of this same listener, which clears the adapter
                    // selection and removes the extra bottom spacing, before the overlay itself is
                    // hidden.
                    hideOverlay();
                    overlayView.showHide(false); // have to update overlay again after change object data and recall the setDisplayOverlay
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    // Only ERROR_SHIPPER_CANCEL_BID shows an alert; any other error code just
                    // dismisses the progress indicator.
                    switch (errorCode) {
                        case FieldsConstant.ERROR_SHIPPER_CANCEL_BID:
                            Utils.showAlertDialogWithOneButton(getActivity(), getString(R.string.menu_notification),
                                                                getString(R.string.error_shipper_cancel_bid),
                                                                getString(R.string.close), null);
                    }
                }
            });
        }

        @Override
        public void showProfile(RowObject rowObject) {
            MerchantOrdersFragment.this.showProfile(rowObject);
        }

        @Override
        public void hideOverlay() {
            // Clearing the selection and removing the spacing decoration undoes what
            // scrollPositionToTop added when the row was opened.
            mAdapter.removeSelectedOrder();
            if (spacesItemDecoration != null) {
                ordersRecyclerView.removeItemDecoration(spacesItemDecoration);
            }
        }

        @Override
        public void cancelOrder(RowObject rowObject, String message) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(getContext(), "");
            // For a cancel, the row object is the order itself, unlike chooseBid.
            final MerchantOrder order = (MerchantOrder)rowObject.getObject();
            MerchantOrderAction.cancelOrder(order, message, new MerchantOrderAction.OrderActionListener() {
                @Override
                public void didResponseSuccess() {
                    mProgressHUB.dismiss();
                    if (rowObject.getObject() instanceof MerchantOrder) {
                        // The order is marked cancelled and saved, and its shipper is refreshed
                        // through the user cache in the same way as in chooseBid.
                        order.setStatus(BaseOrder.STATUS_CANCEL);
                        order.setLastUpdate(0);
                        MerchantOrderObserver.getInstance().insertOrReplace(order);

                        if (order.getShipper() != null) {
                            UserObserver.getInstance().insertOrUpdate(order.getShipper());
                            order.setShipper(UserObserver.getInstance().getUserById(order.getShipper().getUserId()));
                        }

                        mAdapter.updateOrder(order);
                        hideOverlay();
                        overlayView.showHide(false); // have to update overlay again after change object data and recall the setDisplayOverlay
                    }
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    Utils.showErrorAlert(getContext());
                }
            });
        }

        @Override
        public void pickupOrder(RowObject rowObject, final double goodAmount, final double shipAmount, final double merchantShip, final double customerShip) {
            final ProgressHUD mProgressHUB = ProgressHUD.show(getContext(), "");
            // The amounts arrive as doubles and are stored on the order as floats after the server
            // accepts the pickup.
            final MerchantOrder order = (MerchantOrder)rowObject.getObject();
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
                    }
                    // Unlike the cancel path, the overlay is closed after a successful response
                    // even when the row object is not a MerchantOrder.
                    hideOverlay();
                    overlayView.showHide(false); // have to update overlay again after change object data and recall the setDisplayOverlay
                }

                @Override
                public void didFailure(int errorCode) {
                    mProgressHUB.dismiss();
                    Utils.showErrorAlert(getContext());
                }
            });
        }
    };

    /**
     * Accepts an order, a user or a RowObject, and unwraps a RowObject by calling itself again
     * with its inner object. Any other type, and any order without a shipper, does nothing.
     */
    protected void showProfile(Object object) {
        if (object instanceof MerchantOrder) {
            final BaseUser user = ((MerchantOrder) object).getShipper();
            final String transactionPhone = ((MerchantOrder) object).getBidPhone();

            if (user != null) {
                // An order status outside 1 to 5, for example 0 or 6, opens the cached shipper in
                // UserInformationActivity. A status from 1 to 5 fetches a fresh profile and shows
                // it in UserProfileDialog together with the bid phone.
                if (((MerchantOrder) object).getStatus() < 1 || ((MerchantOrder) object).getStatus() > 5) {
                    UserInformationActivity.showUserInformationActivity(getContext(), user, true);
                } else {
                    final ProgressHUD mProgressHUB = ProgressHUD.show(context, "");
                    ServiceUtils.getUserProfile(user.getUserId(), new RequestCallback<ResponseGetUserProfile>() {

                        @Override
                        public void onResponse(ResponseGetUserProfile response) {
                            // A usable response is cached and shown. An empty response or a
                            // failure falls back to the shipper already held on the order, so a
                            // dialog is shown in every case.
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
                }
            }
        } else if (object instanceof BaseUser) {
            UserInformationActivity.showUserInformationActivity(getContext(), (BaseUser)object, true);
        } else if (object instanceof RowObject) {
            showProfile(((RowObject)object).getObject());
        }
    }

    protected void updateStatusInfoView() {
        // The text is shown only when the adapter reports no items.
        if (mAdapter.getItemCount() < 1) {
            statusInfoTextView.setVisibility(View.VISIBLE);
        } else {
            statusInfoTextView.setVisibility(View.GONE);
        }
    }

    //need to refresh selected order when received new order / edit order
    @Subscribe
    public void onMessageEvent(final DataNoti event) {
        // Events are dropped unless AppConfig.isMerchant() reports merchant mode.
        boolean isMerchantMainActivity = AppConfig.isMerchant();
        if (!isMerchantMainActivity) return;

        // The listed order events are handled on the UI thread using the first order in the event,
        // and the app notification is then removed. UpdateOrderBackground reloads the whole list
        // instead, and any other type is ignored. @Subscribe without a thread mode delivers on the
        // posting thread, which is why runOnUiThread is used.
        switch (event.getType()) {
            case "ShipperCancelOrder":
            case "BidOrder":
            case "ShipperCancelBidOrder":
            case "ReturnOrder":
            case "DropoffOrder":
            case "ShipperPickupOrderBackground":
            case "EditOrder":
            case "MerchantCancelOrder":
            case "ChooseShipper":
            case "NewOrderForMerchant":
            case "HideOrderBackground": {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An event with no orders is dropped; only the first order's id is used.
                        if (event.getOrders() != null && event.getOrders().size() > 0) {
                            handleOrderNotification(((NotiOrder) event.getOrders().get(0)).getOrderId(), event.getType());
                        }

                    }
                });
                ProjectApplication.getInstance().removeNotification(event);
                break;
            }
            case "UpdateOrderBackground": {
                refreshData();
                break;
            }
        }
    }

    /* Update/Insert an order to local data*/
    protected void insertAnOrder(MerchantOrder order) {
        // The count taken before inserting shows whether a row was actually added. If an order is
        // selected, its position may have shifted, so it is found again by id. For example, if it
        // sat at index 3 and the new order landed above it, it moves to index 4, and the selection
        // and scroll follow. With no selection, the list jumps to row 0 only if it grew and the
        // user was already at the very top.
        int numOrders = mAdapter.getItemCount();
        MerchantOrder selectedOrder = mAdapter.selectedOrder();
        mAdapter.insertAnOrder(order);
        if (selectedOrder != null) {
            int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
            if (index >= 0) {
                mAdapter.updateSelectedOrderPosition(index);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        } else if (mAdapter.getItemCount() > numOrders
                && ordersRecyclerView.computeVerticalScrollOffset() == 0) {
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    protected void editedAnOrder(MerchantOrder order) {
        // Does nothing unless updateAnOrder returns 0 or more.
        if (mAdapter.updateAnOrder(order) >= 0) {
            // check the selected position
            MerchantOrder selectedOrder = mAdapter.selectedOrder();
            if (selectedOrder != null) {
                int index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                if (index >= 0) {
                    mAdapter.updateSelectedOrderPosition(index);
                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                }

                // When the edited order is the selected one, the overlay's offset is recalculated
                // because the row's height may have changed.
                if (selectedOrder.getOrderId() == order.getOrderId()) {
                    // need to update margin top of overlay
                    updateMarginTopForOverlay(index);
                }
            }
        }
    }

    /**
     * Acts only while the overlay is visible. The 200 ms delay gives the updated row time to lay
     * out before its height is read, and if the row at that index is not on screen the margin is
     * left unchanged.
     */
    protected void updateMarginTopForOverlay(final int index) {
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

    /**
     * The order is deleted from the local database first, whether or not it is listed.
     */
    protected void removeOrder(final long orderId) {
        MerchantOrder selectedOrder = mAdapter.selectedOrder();
        MerchantOrderObserver.getInstance().deleteOrderFromDB(orderId);

        int index = mAdapter.indexOfOrderById(orderId);
        if (index >= 0) {
            // This branch is taken when nothing is selected or when the removed order is the
            // selected one. The row is then removed only after the user closes the alert, and its
            // index is looked up again at that point because the list can change while the alert
            // is open.
            if ((selectedOrder != null && selectedOrder.getOrderId() == orderId) || selectedOrder == null) {
                // the selected order is opening in overlay view or not selected. Let alert close for user to avoid data changes
                // the remove will be perform after close the alert
                Utils.showAlertDialogWithOneButton(getActivity(), getString(R.string.warning_alert_title), getString(R.string.order_was_hidden),
                        getString(R.string.close), new OneButtonAlertClickedListener() {
                            @Override
                            public void onButtonClicked(Activity activity) {
                                if (overlayView.isVISIBLE()) {
                                    overlayView.showHide(false);
                                }
                                // re-load the index just in case order change position
                                mAdapter.removeOrderByIndex(mAdapter.indexOfOrderById(orderId));
                            }
                        });

            } else { // this is other order. Just remove it
                // Removing a different order can shift the selected row, so the selection is found
                // again by id and scrolled back to the top.
                mAdapter.removeOrderByIndex(index);
                // check the selected position
                if (selectedOrder != null) {
                    index = mAdapter.indexOfOrderById(selectedOrder.getOrderId());
                    if (index >= 0) {
                        mAdapter.updateSelectedOrderPosition(index);
                        linearLayoutManager.scrollToPositionWithOffset(index, 0);
                    }
                }
            }
        }

        updateStatusInfoView();
    }

    protected void handleOrderNotification(final long orderId, final String type) {
        // Hidden orders are removed locally with no server call; every other type first fetches
        // the order's current details.
        if ("HideOrderBackground".equalsIgnoreCase(type)) {
            removeOrder(orderId);
        } else {
            MerchantOrderAction.getOrderDetailsV2(orderId, new MerchantOrderAction.GetOrderActionListener() {
                @Override
                public void didResponseSuccess(Object _order) {
                    if (_order != null && _order instanceof MerchantOrder) {
                        MerchantOrder order = (MerchantOrder)_order;
                        // The fetched order is saved, and then each of its shipper, merchant and
                        // creator is written to the user cache. When the matching id is above 0,
                        // the order's reference is replaced by the cached user for that id.
                        order.setLastUpdate(0);
                        MerchantOrderObserver.getInstance().insertOrReplace(order);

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

                        // NewOrderForMerchant inserts and EditOrder edits. Other types only update
                        // an order already in the list, and they raise an alert when that order is
                        // the selected one and the overlay is open.
                        if (type.equalsIgnoreCase("NewOrderForMerchant")) {
                            insertAnOrder(order);
                        } else if (type.equalsIgnoreCase("EditOrder")) {
                            editedAnOrder(order);
                        } else {
                            // check data on the list
                            if (mAdapter.indexOfOrders(orderId) >= 0) {
                                MerchantOrder selectedOrder = mAdapter.getSelectedOrder();
                                updateOrderToList(order, selectedOrder);
                                if (selectedOrder != null
                                        && selectedOrder.getOrderId() == orderId
                                        && overlayView.isVISIBLE()) {
                                    showAlertWhenOverlayIsVisibleOfNoti(order, type);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    protected void showAlertWhenOverlayIsVisibleOfNoti(final MerchantOrder order, final String type) {
        // Whether the overlay closes depends on the event type and on the type of the overlay's
        // first row. A combination not listed below leaves the overlay open without an alert.
        if (overlayView.isVISIBLE()) {
            RowObject.RowObjectType roType = overlayView.firstRowType();
            // For bid events, nothing happens unless the order's row is on screen. If the overlay
            // is showing bids, the alert leads to reloading the auctions, and the overlay closes
            // only if none are left. If it is showing anything else, the alert closes it.
            if ("BidOrder".equalsIgnoreCase(type)
                    || "ShipperCancelBidOrder".equalsIgnoreCase(type)) {

                int index = mAdapter.indexOfOrders(order.getOrderId());
                if (index >= 0) {
                    View v = linearLayoutManager.findViewByPosition(index);
                    if (v != null) {
                        // Captured now, because the alert's button callback runs later, when the
                        // row may no longer be at this position.
                        final int cellHeight = v.getHeight();
                        if (roType == RowObject.RowObjectType.OBJECT_BID) {
                            Utils.showAlertDialogWithOneButton(getActivity(), getString(R.string.warning_alert_title), getMessageAlertWithNoti(type), getString(R.string.close), new OneButtonAlertClickedListener() {
                                @Override
                                public void onButtonClicked(Activity activity) {
                                    mAdapter.loadAuctions(progressHUD, order, cellHeight, new MerchantOrdersAdapter.GetAuctionsListener() {
                                        @Override
                                        public void onSuccess(int size) {
                                            if (size < 1) {
                                                removeOverlayAndUpdateRowOrder(order);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            showAlertAndHideOverlay(type);
                        }
                    }
                }
            } else if ("ShipperPickupOrderBackground".equalsIgnoreCase(type)
                    || "ReturnOrder".equalsIgnoreCase(type)
                    || "DropoffOrder".equalsIgnoreCase(type)
                    || "ShipperCancelOrder".equalsIgnoreCase(type)) {

                // Pickup, return, dropoff and shipper-cancel events close the overlay only when it
                // is showing the pickup or cancel form.
                if (roType ==  RowObject.RowObjectType.OBJECT_MERCHANT_PICK_UP
                        || roType ==  RowObject.RowObjectType.OBJECT_CANCEL_ORDER) {
                    showAlertAndHideOverlay(type);
                }
            } else if ("ChooseShipper".equalsIgnoreCase(type)) {
                // ChooseShipper closes the overlay only when it is showing the bid-choose row.
                if (roType ==  RowObject.RowObjectType.OBJECT_BID_CHOOSE) {
                    showAlertAndHideOverlay(type);
                }
            }
        }
    }

    /**
     * The event type is passed as alertStr to pick the message. The selection and overlay are
     * cleared only when the user dismisses the alert, so the form stays on screen until the change
     * is acknowledged.
     */
    protected void showAlertAndHideOverlay(final String alertStr) {
        Utils.showAlertDialogWithOneButton(getActivity(), getString(R.string.warning_alert_title), getMessageAlertWithNoti(alertStr), getString(R.string.close), new OneButtonAlertClickedListener() {
            @Override
            public void onButtonClicked(Activity activity) {
                mAdapter.removeSelectedOrder();
                overlayView.showHide(false);
            }
        });
    }

    protected void updateOrderToList(MerchantOrder order, MerchantOrder selectedOrder) {
        // After an update the order may sit at a new position, so the selected row is found again
        // by id and scrolled back to the top.
        mAdapter.updateOrder(order);

        // get the selected order status. Maybe this order was move data position when update information
        if (selectedOrder != null) {
            int index = mAdapter.indexOfOrders(selectedOrder.getOrderId());
            if (index >= 0) {
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    protected void removeOverlayAndUpdateRowOrder(MerchantOrder order) {
        // Used when a bid event leaves no auctions: the row is refreshed, then the selection and
        // the overlay are cleared.
        mAdapter.updateOrder(order);
        mAdapter.removeSelectedOrder();
        overlayView.showHide(false);
    }

    protected String getMessageAlertWithNoti(final String type) {
        // Compares types case-insensitively, and any type not listed, for example EditOrder, gets
        // the generic order-changed message.
        return "ShipperCancelOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_cancel_order_message)
                : "BidOrder".equalsIgnoreCase(type) ? getString(R.string.have_ship_bid_order)
                : "ShipperCancelBidOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_cancel_bid)
                : "ShipperPickupOrderBackground".equalsIgnoreCase(type) ? getString(R.string.shipper_pick_up_order)
                : "ReturnOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_return_order)
                : "DropoffOrder".equalsIgnoreCase(type) ? getString(R.string.shipper_dropoff_order)
                : "ChooseShipper".equalsIgnoreCase(type) ? getString(R.string.shipper_was_chosen)
                : getString(R.string.order_has_been_changed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; without it EventBus would keep referencing this
        // fragment and deliver events to it after destruction.
        EventBus.getDefault().unregister(this);
    }
}
