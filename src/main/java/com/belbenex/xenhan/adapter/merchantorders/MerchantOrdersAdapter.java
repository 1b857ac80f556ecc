/*
 * Presents a merchant's orders as swipeable RecyclerView rows backed by a MerchantOrderArrayList,
 * and tracks one selected row in selectedOrderPosition, where -1 means none. Taps and swipes from
 * each MerchantOrderHolder reach the shared merchantOrderHolderListener, which sends them to the
 * outer listener according to order status, or starts a network call. The auction and
 * dispatched-shipper calls share one getAuctionsRequest, which buildGetAuctionsRequest must fill
 * before loadAuctions or loadDispatchedShippers sends it. Their results go to the refresh methods,
 * which look up the order again, select its row, show an overlay and scroll to it.
 */
package com.belbenex.xenhan.adapter.merchantorders;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.daomodels.MerchantOrderArrayList;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.request.GetAuctionsRequest;
import com.belbenex.xenhan.model.response.ResponseGetAuctions;
import com.belbenex.xenhan.model.response.ResponseGetDispatchedShippers;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MerchantOrdersAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private Context mContext;
    MerchantOrderArrayList listOrders;
    /**
     * Index of the highlighted row, or -1 for none; the row whose position equals it is bound as
     * selected, and the accessors treat any out-of-range value as no selection.
     */
    int selectedOrderPosition = -1;
    /**
     * Set to the holder that was tapped when a bid or dispatch count is tapped, and public so it
     * can be read outside the adapter.
     */
    public RecyclerView.ViewHolder currentHolderOfLoadAutions;
    /**
     * onSuccess receives the number of shippers returned, or -1 when the response has no list or
     * the request failed, so it is called on failure too.
     */
    public interface GetAuctionsListener {
        void onSuccess(int count);
    }
    // Adapter's listener
    public interface MerchantOrdersAdapterListener {
        void reCreateOrder(MerchantOrder order);
        void showProfile(Object order);
        void editOrder(MerchantOrder order);
        void scrollPositionToTop(int position);
        void showOverlayView(RowObject rowObject, int height);
        void rateUser(Object order);
        void hideOrder(MerchantOrder order);
    }

    private MerchantOrdersAdapterListener listener;
    /**
     * One request object reused for every auction and dispatch lookup; the session id is set once
     * here, while the coordinates and order id are overwritten by buildGetAuctionsRequest before
     * each call.
     */
    private GetAuctionsRequest getAuctionsRequest;
    public MerchantOrdersAdapter(Context context, MerchantOrdersAdapterListener _listener) {
        mContext = context;
        listOrders = new MerchantOrderArrayList();
        listener = _listener;
        getAuctionsRequest = new GetAuctionsRequest();
        getAuctionsRequest.setSessionId(AppConfig.session_id);

    }

    /**
     * When false, every row bound from then on has its swipe layout disabled; rows bound earlier
     * keep their state until they are rebound.
     */
    private boolean showSwipeLayout = true;

    public void setShowSwipeLayout(boolean showSwipeLayout) {
        this.showSwipeLayout = showSwipeLayout;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * An index outside the list is ignored without a notification. A selection below the removed
     * row moves up with its order, and removing the selected row clears it.
     */
    public void removeOrderByIndex(int index) {
        if (index >= 0 && index < listOrders.size()) {
            listOrders.remove(index);
            if (index < selectedOrderPosition) {
                selectedOrderPosition--;
            } else if (index == selectedOrderPosition) {
                selectedOrderPosition = -1;
            }
            notifyItemRangeRemoved(index, 1);
        }
    }

    public void insertAnOrder(MerchantOrder anOrder) {
        // A negative index from insertOrder skips the notification, so the RecyclerView is told
        // only about rows that were actually placed.
        int index = listOrders.insertOrder(anOrder);
        if (index >= 0) {
            notifyItemRangeInserted(index, 1);
        }
    }

    public void updateSelectedOrderPosition(int position) {
        selectedOrderPosition = position;
    }

    public int indexOfOrderById(long orderId) {
        return listOrders.indexOfOrder(orderId);
    }

    /**
     * Returns the index reported by updateOrder so the caller can tell whether a matching row
     * existed; only a non-negative index redraws that row.
     */
    public int updateAnOrder(MerchantOrder anOrder) {
        int index = listOrders.updateOrder(anOrder);
        if (index >= 0) {
            notifyItemChanged(index);
        }
        return index;
    }

    public MerchantOrder selectedOrder() {
        return (selectedOrderPosition >= 0 && selectedOrderPosition < listOrders.size()) ? listOrders.get(selectedOrderPosition) : null;
    }

    /**
     * Replaces the row whose order id matches, at the same position, so the list order and the
     * selection stay unchanged. A null order or an unknown id does nothing.
     */
    public void updateOrder(MerchantOrder order) {
        if(order != null) {
            MerchantOrder tmpOrder = null;
            for (MerchantOrder o : listOrders) {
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
            }
        }
    }

    /**
     * Same result as selectedOrder: null when nothing is selected or the stored index no longer
     * fits the list.
     */
    public MerchantOrder getSelectedOrder() {
        return (selectedOrderPosition >= 0 && selectedOrderPosition < listOrders.size()) ? listOrders.get(selectedOrderPosition) : null;
    }

    /**
     * Merges a page of orders into the list. An order is kept when merchantShow is nonzero and its
     * status is not negative; any other order is removed from the list. For example, in a batch of
     * three where one has merchantShow 0, two go to insertOrders and one to quickRemove.
     */
    public void addMoreOrders(List<MerchantOrder> _listOrders) {

        if (_listOrders != null) {
            List<MerchantOrder> updatedOrders = new ArrayList<>();
            List<MerchantOrder> removedOrders = new ArrayList<>();
            for (MerchantOrder o : _listOrders) {
                if (o.getMerchantShow() != 0 && o.getStatus() >= 0) {
                    updatedOrders.add(o);
                } else {
                    removedOrders.add(o);
                }
            }
            // Positions are looked up only after the whole batch is inserted, so each notification
            // uses the item's index in the final list rather than an index that later insertions
            // moved.
            MerchantOrderArrayList.InsertionInfo insertionInfo = listOrders.insertOrders(updatedOrders);
            for (Object o : insertionInfo.insertedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) notifyItemInserted(index);
            }
            for (Object o : insertionInfo.updatedItems) {
                int index = listOrders.indexOf(o);
                if (index >= 0) notifyItemChanged(index);
            }
            // Removed rows can be anywhere in the list, so a full redraw follows instead of
            // per-row notifications.
            if (removedOrders.size() > 0) {
                listOrders.quickRemove(removedOrders);
                notifyDataSetChanged();
            }
            updatedOrders.clear();
            removedOrders.clear();
            // Called only after both loops have finished reading the inserted and updated lists.
            insertionInfo.dealloc();
        }
    }

    /**
     * Replaces the whole list. Unlike addMoreOrders, only merchantShow equal to exactly 1 is
     * accepted, so a value such as 2 passes there but not here. A null input leaves the list
     * empty, and the selection is always cleared.
     */
    public void refreshOrders(List<MerchantOrder> _listOrders) {
        listOrders.clear();
        if (_listOrders != null) {
            List<MerchantOrder> updatedOrders = new ArrayList<>();
            for (MerchantOrder o : _listOrders) {
                if (o.getMerchantShow() == 1 && o.getStatus() >= 0) {
                    updatedOrders.add(o);
                }
            }
            listOrders.addAll(updatedOrders);
            updatedOrders.clear();
        }
        selectedOrderPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Clears only the highlight, not the order, and rebinds the previously selected row so it
     * draws unselected.
     */
    public void removeSelectedOrder() {
        if (selectedOrderPosition >= 0 && selectedOrderPosition < listOrders.size()) {
            int oldPos = selectedOrderPosition;
            selectedOrderPosition = -1;
            notifyItemChanged(oldPos);
        }
    }

    /**
     * Linear scan by order id returning the first match, or -1 when the list is empty or has no
     * such id.
     */
    public int indexOfOrders(long orderId) {
        if (listOrders.size() >= 1) {
            for (int i = 0; i < listOrders.size(); i++) {
                if (orderId == listOrders.get(i).getOrderId()) {
                    return i;
                }
            }
            return -1;
        } else
            return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_merchant_order, parent, false);
        return new MerchantOrderHolder(view, merchantOrderHolderListener);
    }

    /**
     * One instance shared by every holder created in onCreateViewHolder, so its callbacks find the
     * row's order through the holder arguments.
     */
    MerchantOrderHolder.MerchantOrderHolderListener merchantOrderHolderListener = new MerchantOrderHolder.MerchantOrderHolderListener() {
        @Override
        public void onRowClicked(RecyclerView.ViewHolder holder, MerchantOrder order) {
            // Tapping an order that is finding a shipper, waiting for pickup, delivering or
            // pending opens it for editing; tapping a dropped-off, returned or cancelled order
            // opens rating; any other status is ignored.
            switch (order.getStatus()) {
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                case BaseOrder.STATUS_DELIVERING:
                case BaseOrder.STATUS_PENDING: {
                    listener.editOrder(order);
                }
                    break;
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL: {
                    listener.rateUser(order);
                }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAvatarClicked(RecyclerView.ViewHolder holder, MerchantOrder order) {
            listener.showProfile(order);
        }

        @Override
        public void onNumberBidClicked(RecyclerView.ViewHolder holder, MerchantOrder order) {

            // Nothing happens when the order has no bids. Otherwise the progress indicator appears
            // at once, the request is filled now, and the call itself is posted 500 ms later on a
            // Handler tied to the calling thread's looper.
            if (order.getNbrBidding() > 0) {
                currentHolderOfLoadAutions = holder;
                ProgressHUD mProgressHUB = ProgressHUD.show(mContext,"");

                buildGetAuctionsRequest(order.getOrderId());

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadAuctions(mProgressHUB, order, holder, null);
                    }
                }, 500);
            }
        }

        @Override
        public void onDispatchedShippersClicked(RecyclerView.ViewHolder holder, MerchantOrder order) {
            // Same flow as the bid count, but it needs at least one dispatch and asks for
            // dispatched shippers using the same shared request object.
            if (order.getNbrDispatching() > 0) {
                currentHolderOfLoadAutions = holder;
                ProgressHUD mProgressHUB = ProgressHUD.show(mContext,"");

                buildGetAuctionsRequest(order.getOrderId());

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadDispatchedShippers(mProgressHUB, order, holder, null);
                    }
                }, 500);
            }
        }

        @Override
        public void onHideOrder(RecyclerView.ViewHolder holder, final MerchantOrder order) {
            // Waits 100 ms, then needs a last known GPS location to build the hide request.
            // Without one, the indicator is dismissed and a generic error is shown, and no request
            // is sent.
            final ProgressHUD mProgressHUB = ProgressHUD.show(mContext,"");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    if (gps.canGetLocation() && gps.getLastLocation() != null) {
                        Location location = gps.getLastLocation();
                        HideOrder hideOrder = new HideOrder();
                        hideOrder.setUserLat(location.getLatitude());
                        hideOrder.setUserLong(location.getLongitude());
                        hideOrder.setSessionId(AppConfig.session_id);
                        hideOrder.setOrderId(order.getOrderId());
                        ServiceUtils.hideOrder(hideOrder, new RequestCallback<ResponseServer>() {
                            @Override
                            public void onResponse(ResponseServer response) {
                                mProgressHUB.dismiss();
                                // The position is looked up when the response arrives because the
                                // list may have changed during the request. If the order is gone,
                                // only the indicator is dismissed, and the local database and the
                                // listener are left alone.
                                int position = listOrders.indexOf(order);
                                if (position >= 0 && position < listOrders.size()) {
                                    removeOrderByIndex(position);
                                    MerchantOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                                    listener.hideOrder(order);
                                }

                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                mProgressHUB.dismiss();
                                // The server's error message is shown as it is, under the error
                                // title.
                                Utils.showAlertDialogWithMessage(mContext, mContext.getString(R.string.error_title),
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
        public void onRowSwipeLeft(RecyclerView.ViewHolder holder, MerchantOrder order) {
            // Swiping left starts cancellation only for orders that are still active; finished or
            // unknown statuses are ignored.
            switch (order.getStatus()) {
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                case BaseOrder.STATUS_DELIVERING:
                case BaseOrder.STATUS_PENDING: {
                    cancelOrder(holder, order);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onRowSwipeRight(RecyclerView.ViewHolder holder, MerchantOrder order) {
            // Swiping right asks the listener to create the order again for every listed status,
            // active or finished; other statuses are ignored.
            switch (order.getStatus()) {
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                case BaseOrder.STATUS_DELIVERING:
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL:
                case BaseOrder.STATUS_PENDING: {
                    listener.reCreateOrder(order);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        MerchantOrderHolder holder = (MerchantOrderHolder) viewHolder;
        MerchantOrder order = listOrders.get(position);
        // The row draws as selected only when its position equals selectedOrderPosition, which is
        // why every change to the selection is followed by notifyItemChanged on the affected rows.
        holder.bindOrderToView(order, position == selectedOrderPosition);

        // the binding's user variable holds the shipper shown in the row
        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER || order.getStatus() == BaseOrder.STATUS_PENDING) {
            holder.getBinding().setVariable(BR.user, null);
        } else {
            holder.getBinding().setVariable(BR.user, order.getShipper());
        }
        // Nothing here re-enables swiping, so a reused holder keeps the state applied when it was
        // last bound with the flag false.
        if (!showSwipeLayout) {
            ((MerchantOrderHolder) viewHolder).disableSwipeLayout();
        }

    }

    @Override
    public int getItemCount() {
        return listOrders.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipe;
    }

    /**
     * Moves the selection to this order's row and rebinds both the old and the new row so only one
     * stays highlighted, then scrolls it to the top and opens the cancel overlay sized to the
     * row's current height. An order no longer in the list is ignored.
     */
    private void cancelOrder(RecyclerView.ViewHolder holder, MerchantOrder order) {
        int position = listOrders.indexOf(order);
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
    }

    /**
     * If no last location is available, the coordinates from the previous request stay in place;
     * the order id is always replaced.
     */
    private void buildGetAuctionsRequest(long orderId) {
        GPSTracker gps = ProjectApplication.getGpsTracker();
        Location loc = gps.getLastLocation();
        if (loc != null) {
            getAuctionsRequest.setUserLat(loc.getLatitude());
            getAuctionsRequest.setUserLong(loc.getLongitude());
        }
        getAuctionsRequest.setOrderId(orderId);
    }

    /**
     * Sends the shared request, so buildGetAuctionsRequest must run first. On failure,
     * refreshDispatchedShippers receives null and shows the no-dispatched-shipper message rather
     * than the server error, and the optional listener gets -1.
     */
    public void loadDispatchedShippers(final ProgressHUD mProgressHUD, final MerchantOrder order, final RecyclerView.ViewHolder holder,
                                       final GetAuctionsListener getAuctionListener) {
        ServiceUtils.merchantGetDispatchedShippers(getAuctionsRequest, new RequestCallback<ResponseGetDispatchedShippers>() {
            @Override
            public void onResponse(ResponseGetDispatchedShippers response) {
                mProgressHUD.dismiss();
                refreshDispatchedShippers(response.getShippers(), order, holder);
                if (getAuctionListener != null)
                {
                    if (response.getShippers() != null)
                    {
                        getAuctionListener.onSuccess(response.getShippers().size());
                    } else {
                        getAuctionListener.onSuccess(-1);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUD.dismiss();
                refreshDispatchedShippers(null,order, holder);
                if (getAuctionListener != null)
                {
                    getAuctionListener.onSuccess(-1);
                }
            }
        });
    }

    /**
     * Bid version of loadDispatchedShippers; the overlay height comes from the given holder's item
     * view.
     */
    public void loadAuctions(final ProgressHUD mProgressHUD, final MerchantOrder order, final RecyclerView.ViewHolder holder,
                             final GetAuctionsListener getAuctionListener) {
        ServiceUtils.merchantGetAuctions(getAuctionsRequest, new RequestCallback<ResponseGetAuctions>() {
            @Override
            public void onResponse(ResponseGetAuctions response) {
                mProgressHUD.dismiss();
                refreshShippers(response.getShippers(), order, holder);
                if (getAuctionListener != null)
                {
                    if (response.getShippers() != null)
                    {
                        getAuctionListener.onSuccess(response.getShippers().size());
                    } else {
                        getAuctionListener.onSuccess(-1);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUD.dismiss();
                refreshShippers(null,order, holder);
                if (getAuctionListener != null)
                {
                    getAuctionListener.onSuccess(-1);
                }
            }
        });
    }

    /**
     * Variant for callers that have a cell height but no holder; it behaves like the holder
     * version otherwise.
     */
    public void loadAuctions(final ProgressHUD mProgressHUD, final MerchantOrder order, final int cellHeight,
                             final GetAuctionsListener getAuctionListener) {
        ServiceUtils.merchantGetAuctions(getAuctionsRequest, new RequestCallback<ResponseGetAuctions>() {
            @Override
            public void onResponse(ResponseGetAuctions response) {
                mProgressHUD.dismiss();
                refreshShippers(response.getShippers(), order, cellHeight);
                if (getAuctionListener != null)
                {
                    if (response.getShippers() != null)
                    {
                        getAuctionListener.onSuccess(response.getShippers().size());
                    } else {
                        getAuctionListener.onSuccess(-1);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUD.dismiss();
                refreshShippers(null,order, cellHeight);
                if (getAuctionListener != null)
                {
                    getAuctionListener.onSuccess(-1);
                }
            }
        });
    }

    /**
     * The order must still be in the list, or a generic error is shown. A non-empty bid list
     * selects that row, opens the bid overlay at the holder's height and scrolls to it; a null or
     * empty list, which is also what a failed request passes, shows the no-bids message instead.
     */
    private void refreshShippers(List<Bid> bids, MerchantOrder order, RecyclerView.ViewHolder holder) {

        int orderPosition = listOrders.indexOf(order);
        if (orderPosition >= 0 && orderPosition < listOrders.size()) {
            if (bids != null && bids.size() > 0) {
                selectedOrderPosition = orderPosition;
                listener
                        .showOverlayView(new RowObject(bids, RowObject.RowObjectType.OBJECT_BID_LIST), holder.itemView.getHeight());
                notifyItemChanged(selectedOrderPosition);
                listener.scrollPositionToTop(selectedOrderPosition);
            } else {
                Utils.showAlertDialogWithMessage(mContext, mContext.getString(R.string.error_title),
                        mContext.getString(R.string.error_zero_shipper_bided));
            }
        } else {
            Utils.showErrorAlert(mContext);
        }
    }

    /**
     * Same rules as refreshShippers, applied to dispatched shippers, with their own no-dispatch
     * message.
     */
    private void refreshDispatchedShippers(List<BaseUser> shippers, MerchantOrder order, RecyclerView.ViewHolder holder) {

        int orderPosition = listOrders.indexOf(order);
        if (orderPosition >= 0 && orderPosition < listOrders.size()) {
            if (shippers != null && shippers.size() > 0) {
                selectedOrderPosition = orderPosition;
                listener
                        .showOverlayView(new RowObject(shippers, RowObject.RowObjectType.OBJECT_SHIPPER_LIST), holder.itemView.getHeight());
                notifyItemChanged(selectedOrderPosition);
                listener.scrollPositionToTop(selectedOrderPosition);
            } else {
                Utils.showAlertDialogWithMessage(mContext, mContext.getString(R.string.error_title),
                        mContext.getString(R.string.error_zero_shipper_dispatched));
            }
        } else {
            Utils.showErrorAlert(mContext);
        }
    }

    /**
     * Same as the holder version of refreshShippers, but the overlay height is the caller's value
     * instead of a measured row height.
     */
    private void refreshShippers(List<Bid> bids, MerchantOrder order, int cellHeight) {

        int orderPosition = listOrders.indexOf(order);
        if (orderPosition >= 0 && orderPosition < listOrders.size()) {
            if (bids != null && bids.size() > 0) {
                selectedOrderPosition = orderPosition;
                listener
                        .showOverlayView(new RowObject(bids, RowObject.RowObjectType.OBJECT_BID_LIST), cellHeight);
                notifyItemChanged(selectedOrderPosition);
                listener.scrollPositionToTop(selectedOrderPosition);
            } else {
                Utils.showAlertDialogWithMessage(mContext, mContext.getString(R.string.error_title),
                        mContext.getString(R.string.error_zero_shipper_bided));
            }
        } else {
            Utils.showErrorAlert(mContext);
        }
    }

    /**
     * Returns the order id of the last row in the list, or 0 when the list is empty.
     */
    public long getMinId()
    {
        long retVal = 0;
        if (listOrders.size() > 0)
        {
            retVal = listOrders.get(listOrders.size() - 1).getOrderId();
        }
        return retVal;
    }
}
