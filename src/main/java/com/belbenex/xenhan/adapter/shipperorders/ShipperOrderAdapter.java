/*
 * Backs a swipeable RecyclerView list of a shipper's orders, holding the orders in a
 * ShipperGetOrderArrayList, one selected row position, and a map of rows whose swipe layout is
 * open, keyed by order id. Taps, left swipes, hide and avatar events from each row reach one
 * shared holder listener, which picks an action from the order's status and forwards it to the
 * ShipperOrdersAdapterListener given at construction. Hiding an order shows a progress HUD, reads
 * the last GPS location, sends a request, and on success deletes the order from the local store
 * and from the list. Callers feed data through refreshOrders, addMoreOrders and the update and
 * remove methods, each of which sends the matching RecyclerView notification after changing the
 * list.
 */
package com.belbenex.xenhan.adapter.shipperorders;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderArrayList;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderObserver;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShipperOrderAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted row, or -1 for none; onBindViewHolder compares each bound position
     * with it to draw the selected state.
     */
    int selectedOrderPosition = -1;
    ShipperGetOrderArrayList listOrders;
    /**
     * Created on the first swipe open and null until then, so every reader checks for null before
     * using it.
     */
    private HashMap<Long, Order> swipeOpenLayouts;
    private Context mContext;
    private ShipperOrdersAdapterListener listener;
    /**
     * One instance shared by all holders made in onCreateViewHolder, so each callback finds the
     * row by looking the order up in listOrders.
     */
    ShipperOrderHolder.ShipperOrderHolderListener shipperOrderHolderListener = new ShipperOrderHolder.ShipperOrderHolderListener() {
        @Override
        public void onRowClicked(final RecyclerView.ViewHolder holder, Order order) {

            // Yields -1 if the order is no longer in the list; the range checks below then skip
            // selection.
            final int position = listOrders.indexOf(order);
            // values are order status codes
            switch (order.getStatus()) {
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:

                    if (position < listOrders.size() && position >= 0) {
                        // Both the old and the new row are rebound so the highlight moves: with
                        // row 2 selected and row 5 tapped, rows 2 and 5 are notified and 5 becomes
                        // selected.
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;

                        if (oldPos >= 0) {
                            notifyItemChanged(oldPos);
                        }
                        notifyItemChanged(selectedOrderPosition);
                        listener.scrollPositionToTop(selectedOrderPosition);

                        // The tapped row's current pixel height goes out with a RowObject typed
                        // for pickup.
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_PICK_UP), holder.itemView.getHeight());
                    }

                    break;
                case BaseOrder.STATUS_DELIVERING:

                    if (position < listOrders.size() && position >= 0) {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;

                        if (oldPos >= 0) {
                            notifyItemChanged(oldPos);
                        }
                        notifyItemChanged(selectedOrderPosition);
                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_DELIVERY), holder.itemView.getHeight());
                    }

                    break;
                // Finished orders are not selected or highlighted; a tap only asks the listener to
                // rate the user.
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL:

                    listener.rateUser(order);

                    break;
            }
        }

        @Override
        public void onRowSwipeLeft(RecyclerView.ViewHolder holder, final Order order) {
            int position = listOrders.indexOf(order);
            // values are order status codes
            switch (order.getStatus()) {
                // A left swipe on an order that is finding a shipper or waiting for pickup opens
                // the cancel overlay, a delivering order opens the return overlay, and any other
                // status is ignored.
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:

                    if (position < listOrders.size() && position >= 0) {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;

                        if (oldPos >= 0) {
                            notifyItemChanged(oldPos);
                        }
                        notifyItemChanged(selectedOrderPosition);
                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_CANCEL_ORDER), holder.itemView.getHeight());
                    }

                    break;

                case BaseOrder.STATUS_DELIVERING:

                    if (position < listOrders.size() && position >= 0) {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;

                        if (oldPos >= 0) {
                            notifyItemChanged(oldPos);
                        }
                        notifyItemChanged(selectedOrderPosition);
                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_RETURN), holder.itemView.getHeight());
                    }

                    break;
            }
        }

        @Override
        public void onHideOrder(final RecyclerView.ViewHolder holder, final Order order) {

            // Every branch below dismisses this HUD, on success, on request failure and when no
            // location is available.
            final ProgressHUD mProgressHUB = ProgressHUD.show(mContext, "");
            // Handler() with no arguments binds to the calling thread's looper, so the body runs
            // on that thread about 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSTracker  gps = ProjectApplication.getGpsTracker();
                    // The request is only built when a last known location exists; without one a
                    // generic error alert is shown and nothing is sent.
                    if (gps.canGetLocation() && gps.getLastLocation() != null) {
                        Location currentLocation = gps.getLastLocation();

                        HideOrder hideObject = new HideOrder();
                        hideObject.setUserLat(currentLocation.getLatitude());
                        hideObject.setUserLong(currentLocation.getLongitude());
                        hideObject.setSessionId(AppConfig.session_id);
                        hideObject.setOrderId(order.getOrderId());

                        ServiceUtils.hideOrder(hideObject, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {

                                mProgressHUB.dismiss();

                                // The order is deleted from the local store even if it has already
                                // left the adapter's list.
                                ShipperGetOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());

                                // The position is looked up again because the list may have
                                // changed while the request was running; the listener is told only
                                // if the order was still present. A selection below it moves up.
                                int position = listOrders.indexOf(order);
                                if (position >= 0 && position < listOrders.size()) {
                                    listOrders.remove(position);
                                    // Worked example: with row 4 selected and row 2 removed, the
                                    // selection becomes 3 so it still points at the same order.
                                    // Removing the selected row itself leaves the index unchanged.
                                    if (position < selectedOrderPosition) {
                                        selectedOrderPosition--;
                                    }
                                    notifyItemRemoved(position);

                                    listener.hideOrder(order);
                                }
                            }

                            @Override
                            public void onFailure(final String errorMessage, final int errorCode) {

                                // On failure the list, the selection and the local store are left
                                // as they were, and the server's message is shown.
                                mProgressHUB.dismiss();
                                Utils.showAlertDialogWithMessage(
                                        mContext,
                                        mContext.getString(R.string.error_title),
                                        errorMessage);

                            }
                        });
                    } else {
                        mProgressHUB.dismiss();
                        Utils.showErrorAlert(mContext);
                    }
                }
            }, 100);

        }

        @Override
        public void onAvatarClicked(final RecyclerView.ViewHolder holder, final Order order) {
            listener.showProfile(order);

        }
    };

    /**
     * The list starts empty; rows appear only after refreshOrders or addMoreOrders.
     */
    public ShipperOrderAdapter(ShipperOrdersAdapterListener listener, Context mContext) {

        this.mContext = mContext;
        listOrders = new ShipperGetOrderArrayList();

        this.listener = listener;
    }

    /**
     * Finds the existing entry by order id rather than by equality, then puts the new object at
     * the same index so the row keeps its position and only that row is rebound.
     */
    public void updateOrder(Order order) {
        Order tmpOrder = null;
        for (Order o : listOrders) {
            if (o.getOrderId() == order.getOrderId()) {
                tmpOrder = o;
                break;
            }
        }

        if (tmpOrder != null) {
            int position = listOrders.indexOf(tmpOrder);
            listOrders.remove(position);
            listOrders.add(position, order);
            notifyItemChanged(position);
            // The replaced row is rebound, so its open-swipe record is dropped.
            if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
                swipeOpenLayouts.remove(order.getOrderId());
            }

        }

    }

    /**
     * Clears only the selection and that order's open-swipe record; the order stays in the list.
     */
    public void removeSelectedOrder() {
        if (selectedOrderPosition >= 0 && selectedOrderPosition < listOrders.size()) {
            int oldPos = selectedOrderPosition;
            selectedOrderPosition = -1;
            notifyItemChanged(oldPos);

            Order order = listOrders.get(oldPos);
            if (order != null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
                swipeOpenLayouts.remove(order.getOrderId());
            }
        }
    }

    /**
     * Removes by equality and rebinds the whole list; the selected position is not adjusted here.
     */
    public void removeOrder(Order order) {
        if (order != null) {
            listOrders.remove(order);
            notifyDataSetChanged();
            if (order != null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
                swipeOpenLayouts.remove(order.getOrderId());
            }
        }
    }

    /**
     * insertOrders reports which given orders were newly inserted and which replaced existing
     * ones. Positions are looked up after the whole batch is merged, so each notification uses the
     * order's final index; any index of -1 is skipped.
     */
    public void addMoreOrders(List<Order> updatedOrders, List<Order> removedOrders) {
        if (updatedOrders != null) {

            ShipperGetOrderArrayList.InsertionInfo insertionInfo = listOrders.insertOrders(updatedOrders);
            for (Object o : insertionInfo.insertedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) {
                    notifyItemInserted(index);
                }
            }
            for (Object o : insertionInfo.updatedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }

            // Called only after both loops, since they read insertedItems and updatedItems.
            insertionInfo.dealloc();
        }
        if (removedOrders != null) {
            if (removedOrders.size() > 0) {
                // Any non-empty removal triggers a full rebind instead of per-row notifications.
                listOrders.quickRemove(removedOrders);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Splits the batch with isShowedOrder: orders that pass are merged as in the two-list
     * overload, and the rest are removed from the list.
     */
    public void addMoreOrders(List<Order> _listOrders) {
        if (_listOrders != null) {
            List<Order> updatedOrders = new ArrayList<Order>();
            List<Order> removedOrders = new ArrayList<Order>();
            for (Order obj : _listOrders) {
                if (ShipperGetOrderObserver.isShowedOrder(obj)) {
                    updatedOrders.add(obj);
                } else {
                    removedOrders.add(obj);
                }
            }

            ShipperGetOrderArrayList.InsertionInfo insertionInfo = listOrders.insertOrders(updatedOrders);
            for (Object o : insertionInfo.insertedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) {
                    notifyItemInserted(index);
                }
            }

            for (Object o : insertionInfo.updatedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }

            if (removedOrders.size() > 0) {
                listOrders.quickRemove(removedOrders);
                notifyDataSetChanged();
            }

            updatedOrders.clear();
            removedOrders.clear();

            insertionInfo.dealloc();
        }
    }

    /**
     * Replaces the whole list with the orders that pass isShowedOrder and clears the selection; a
     * null argument leaves the list empty. The open-swipe map is not cleared here.
     */
    public void refreshOrders(List<Order> _listOrders) {
        listOrders.clear();
        if (_listOrders != null) {
            List<Order> updatedOrders = new ArrayList<Order>();
            for (Order obj : _listOrders) {
                if (ShipperGetOrderObserver.isShowedOrder(obj)) {
                    updatedOrders.add(obj);
                }

            }
            listOrders.addAll(updatedOrders);
            updatedOrders.clear();
        }

        selectedOrderPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * listOrders.updateOrder returns the replaced index, or a negative value when the order is
     * absent, in which case nothing is notified.
     */
    public void updateAnOrder(Order anOrder) {
        int index = listOrders.updateOrder(anOrder);
        if (index >= 0) {
            notifyItemChanged(index);

            if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(anOrder.getOrderId())) {
                swipeOpenLayouts.remove(anOrder.getOrderId());
            }

        }

    }

    public int indexOfOrderById(long orderId) {
        return listOrders.indexOfOrder(orderId);
    }

    /**
     * Out-of-range indices are ignored; the open-swipe record is read before removal, while the
     * order is still at that index.
     */
    public void removeOrderByIndex(int index) {
        if (index >= 0 && index < listOrders.size()) {
            Order order = listOrders.get(index);
            if (order != null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
                swipeOpenLayouts.remove(order.getOrderId());
            }
            listOrders.remove(index);
            notifyItemRangeRemoved(index, 1);
        }

    }

    /**
     * Returns null when nothing is selected or when the stored position is past the end of the
     * list.
     */
    public Order selectedOrder() {
        return (selectedOrderPosition >= 0 && selectedOrderPosition < listOrders.size()) ? listOrders.get(selectedOrderPosition) : null;
    }

    /**
     * No range check here; selectedOrder and removeSelectedOrder check the range before using it.
     */
    public void updateSelectedOrderPosition(int position) {
        selectedOrderPosition = position;
    }

    /**
     * False when no row has been opened yet, since the map is then null.
     */
    public boolean isOpenSwipeLayout(long orderId) {
        return swipeOpenLayouts == null ? false : swipeOpenLayouts.containsKey(orderId);
    }

    public void removeOpenSwipeLayout(Order order) {
        if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
            swipeOpenLayouts.remove(order.getOrderId());
        }
    }

    @Override
    public int getItemCount() {
        return listOrders.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout serves every item; viewType is not used.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ship_get_order, parent, false);
        return new ShipperOrderHolder(v, shipperOrderHolderListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Order order = listOrders.get(position);

        final ShipperOrderHolder holder = (ShipperOrderHolder) viewHolder;
        // The row is drawn as selected only when its position equals selectedOrderPosition.
        holder.bindOrderToView(order, (position == selectedOrderPosition));

        // The binding's user variable is set to the order's merchant, not to the shipper.
        holder.getBinding().setVariable(BR.user, order.getMerchant());

        // The listener keeps the order bound at this moment and records or clears its id as the
        // row opens or closes; it replaces the one added at the holder's previous bind.
        holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        holder.swipeLayout.addSwipeListener(holder.swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);

                // Put keys by order id, so reopening the same order overwrites its earlier entry.
                if (swipeOpenLayouts == null) {
                    swipeOpenLayouts = new HashMap<Long, Order>();
                }
                swipeOpenLayouts.put(order.getOrderId(), order);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                // Closing routes through removeOpenSwipeLayout, which checks the map for null
                // first.
                removeOpenSwipeLayout(order);
            }
        });
    }

    /**
     * Returns the order id of the last row in the list, or 0 when the list is empty.
     */
    public long getMinId() {
        long retVal = 0;
        if (listOrders.size() > 0) {
            retVal = listOrders.get(listOrders.size() - 1).getOrderId();
        }
        return retVal;
    }

    /**
     * Callbacks the adapter sends outward; rateUser and showProfile take Object but always receive
     * an Order from this adapter.
     */
    public interface ShipperOrdersAdapterListener {
        void showOverlayView(RowObject rowObject, int height);

        void scrollPositionToTop(int position);

        void hideOrder(Order order);

        void rateUser(Object order);

        void showProfile(Object order);
    }
}
