/*
 * Feeds a RecyclerView with swipeable rows for a shipper's orders, which are held in a
 * ShipperNewOrderArrayList whose indexes are the adapter positions. The adapter also tracks one
 * selected row and a map of the orders whose swipe layout is open. Callers change the list through
 * refreshOrders (full replace), addMoreOrders, insertAnOrder and updateAnOrder (merge) and the
 * remove methods, and each of these issues a RecyclerView notify call. Most of them also drop the
 * touched order from the open-swipe map. Taps, left swipes, avatar taps and hide requests arrive
 * from every ShipperNewOrderHolder through one shared holder listener, which updates the selection
 * and forwards to the ShipperNewOrdersAdapterListener given to the constructor. Hiding an order
 * waits 100 ms, reads the last GPS fix, calls the hide service and then removes the row.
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
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderArrayList;
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderObserver;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShipperNewOrderAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>
{
    /**
     * Callbacks to the hosting screen, called from the shared holder listener and from the
     * hide-request callbacks.
     */
    public interface ShipperNewOrdersAdapterListener
    {
        void showProfile(Object object);
        void hideOrder(Order hideOrder);
        void showOverlayView(RowObject rowObject, int anchorHeight);
        void rateUser(Object order);
        void scrollPositionToTop(int selectedPosition);
    }
    private Context mContext;
    private ShipperNewOrdersAdapterListener listener;

    /**
     * Index into listOrders, or -1 when nothing is selected. Inserts and removals here do not
     * shift it, except a hidden row above it. Only refreshOrders resets it, and
     * updateSelectedOrderPosition sets it from outside.
     */
    int selectedOrderPosition = -1;

    /**
     * Backing list whose indexes are used directly as RecyclerView positions in every notify call
     * and in selectedOrderPosition.
     */
    ShipperNewOrderArrayList listOrders;
    public ShipperNewOrderAdapter(ShipperNewOrdersAdapterListener listener, Context context)
    {
        super();
        mContext = context;
        listOrders = new ShipperNewOrderArrayList();
        this.listener = listener;
    }

    public int indexOfOrderById(long orderId)
    {
        return listOrders.indexOfOrder(orderId);
    }

    /**
     * Removes by object and then redraws the whole list, because the removed index is not known
     * here. A null order skips only the open-swipe cleanup.
     */
    public void removeOrder(Order order)
    {
        listOrders.remove(order);
        notifyDataSetChanged();

        if(order!= null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()))
        {
            swipeOpenLayouts.remove(order.getOrderId());
        }
    }

    /**
     * Merges updatedOrders and removes removedOrders, with no isShowedOrder filtering, unlike the
     * one-list overload. Inserted and changed rows get per-item notifications, while removals fall
     * back to notifyDataSetChanged because quickRemove reports no indexes.
     */
    public void addMoreOrders(List<Order> updatedOrders,List<Order> removedOrders)
    {
        if(updatedOrders != null)
        {
            ShipperNewOrderArrayList.InsertionInfo insertionInfo = listOrders.insertOrders(updatedOrders);

            // Indexes are looked up after the whole batch has been inserted, so each notification
            // uses the item's final position. An item that is not found (-1) gets no notification.
            for (Object o : insertionInfo.insertedItems) {
                int index = listOrders.indexOf(o);
                if(index>=0)
                    notifyItemInserted(index);
            }

            for (Object o : insertionInfo.updatedItems) {
                int index = listOrders.indexOf(o);
                if(index>=0)
                    notifyItemChanged(index);
            }

            // Runs only after both loops have finished reading insertedItems and updatedItems.
            insertionInfo.dealloc();
        }
        if(removedOrders != null && removedOrders.size()>0)
        {
            listOrders.quickRemove(removedOrders);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the id of the last row, or 0 when the list is empty.
     */
    public long getMinId()
    {
        long retVal = 0;

        if(listOrders.size() > 0)
            retVal = listOrders.get(listOrders.size()-1).getOrderId();

        return retVal;

    }
    /**
     * A negative index from insertOrder means nothing was inserted, so neither a notification nor
     * swipe cleanup happens. Otherwise the new row starts with its swipe state closed.
     */
    public void insertAnOrder(Order anOrder)
    {
        int index = listOrders.insertOrder(anOrder);

        if(index>=0)
        {
            notifyItemRangeInserted(index, 1);

            if(swipeOpenLayouts != null && swipeOpenLayouts.containsKey(anOrder.getOrderId()))
                swipeOpenLayouts.remove(anOrder.getOrderId());
        }
    }
    /**
     * Same pattern as insertAnOrder: the row is redrawn in place only when updateOrder returns a
     * valid index, and any open-swipe entry for that id is then forgotten.
     */
    public void updateAnOrder(Order anOrder)
    {
        int index = listOrders.updateOrder(anOrder);

        if(index>=0)
        {
            notifyItemChanged(index);

            if(swipeOpenLayouts != null && swipeOpenLayouts.containsKey(anOrder.getOrderId()))
                swipeOpenLayouts.remove(anOrder.getOrderId());
        }
    }
    /**
     * Splits incoming orders with ShipperNewOrderObserver.isShowedOrder. Orders that pass are
     * inserted or updated in place; the rest are removed, for example an order that arrives again
     * with a status outside the shown set.
     */
    public void addMoreOrders(List<Order> _listOrders)
    {
        if(_listOrders != null)
        {
            List<Order> updatedOrders = new ArrayList<>();
            List<Order> removedOrders = new ArrayList<>();

            for (Order obj : _listOrders) {
                if(ShipperNewOrderObserver.isShowedOrder(obj))
                    updatedOrders.add(obj);
                else
                    removedOrders.add(obj);

            }

            ShipperNewOrderArrayList.InsertionInfo insertionInfo = listOrders.insertOrders(updatedOrders);

            for (Object o : insertionInfo.insertedItems) {
                int index = listOrders.indexOf(o);
                if(index >= 0)
                    notifyItemInserted(index);
            }

            for (Object o : insertionInfo.updatedItems) {
                int index = listOrders.indexOf(o);
                if(index >= 0)
                    notifyItemChanged(index);
            }

            // Removals run after the insert and change notifications have already been sent, so a
            // full notifyDataSetChanged follows to keep the view consistent with the list.
            if(removedOrders.size() > 0)
            {
                listOrders.quickRemove(removedOrders);
                notifyDataSetChanged();
            }

            updatedOrders.clear();
            removedOrders.clear();

            insertionInfo.dealloc();
        }
    }

    /**
     * Replaces the contents with only the shown orders, in the given order, and resets the
     * selection and all open-swipe state. A null list leaves the adapter empty.
     */
    public void refreshOrders(List<Order> _listOrders) {
        listOrders.clear();

        if(_listOrders != null)
        {
            List<Order> updatedOrders = new ArrayList<>();
            for (Order obj : _listOrders) {
               if(ShipperNewOrderObserver.isShowedOrder(obj))
                   updatedOrders.add(obj);
            }

            listOrders.addAll(updatedOrders);
            updatedOrders.clear();
        }

        selectedOrderPosition = -1;
        notifyDataSetChanged();

        if(swipeOpenLayouts != null )
            swipeOpenLayouts.clear();
    }
    /**
     * Clears the selection rather than removing the row. It redraws the previously selected row
     * unhighlighted and forgets its open-swipe state, and does nothing when the selection is -1 or
     * out of range.
     */
    public void removeSelectedOrder() {
        if(selectedOrderPosition>=0 && selectedOrderPosition<listOrders.size())
        {
            int oldPos = selectedOrderPosition;
            selectedOrderPosition = -1;
            notifyItemChanged(oldPos);

            Order order = listOrders.get(oldPos);
            if( order!= null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()) )
                swipeOpenLayouts.remove(order.getOrderId());
        }
    }

    /**
     * Reads the order before removing it so its open-swipe entry can still be found by id. An
     * out-of-range index does nothing.
     */
    public void removeOrderByIndex(int index)
    {
        if(index>=0 && index<listOrders.size())
        {
            Order order = listOrders.get(index);
            if( order!= null && swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()) )
                swipeOpenLayouts.remove(order.getOrderId());

            listOrders.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
    }

    /**
     * One listener instance is shared by every holder. Positions come from
     * listOrders.indexOf(order) at event time, not from the holder, so they reflect the list as it
     * is when the user acts.
     */
    ShipperNewOrderHolder.ShipperNewOrderHolderListener shipperNewOrderHolderListener  = new ShipperNewOrderHolder.ShipperNewOrderHolderListener()
    {
        @Override
        public void onRowClicked(RecyclerView.ViewHolder viewHolder, Order order)
        {
            int position = listOrders.indexOf(order);

            // Find-shipper, wait-for-pickup and delivering each select the row, redraw the old and
            // new selection, scroll the row to the top and open an overlay whose RowObject type
            // matches the status. An order not found in the list (-1) is ignored.
            switch (order.getStatus())
            {
                case BaseOrder.STATUS_FIND_SHIPPER:
                {
                    if(position<listOrders.size() && position>=0)
                    {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;
                        // An old value of -1 means nothing was selected before, so only the new
                        // row is redrawn.
                        if(oldPos >=0 )
                            notifyItemChanged(oldPos);
                        notifyItemChanged(selectedOrderPosition);

                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_ORDER), viewHolder.itemView.getHeight());
                    }

                }break;

                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                {
                    if(position<listOrders.size() && position>=0)
                    {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;
                        if(oldPos >=0 )
                            notifyItemChanged(oldPos);
                        notifyItemChanged(selectedOrderPosition);

                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_PICK_UP), viewHolder.itemView.getHeight());
                    }
                }break;

                case BaseOrder.STATUS_DELIVERING:
                {
                    if(position<listOrders.size() && position>=0)
                    {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;
                        if(oldPos >=0 )
                            notifyItemChanged(oldPos);
                        notifyItemChanged(selectedOrderPosition);

                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_DELIVERY), viewHolder.itemView.getHeight());
                    }
                }break;
                // Finished statuses go straight to rating and leave the selection alone, even when
                // the order is not in the list.
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL:
                {
                    listener.rateUser(order);
                }break;
            }
        }

        @Override
        public void onRowSwipeLeft(RecyclerView.ViewHolder viewHolder, Order order)
        {
            int position = listOrders.indexOf(order);

            // Find-shipper, wait-for-pickup and return open a cancel overlay, and delivering opens
            // a return overlay. Any other status does nothing.
            switch (order.getStatus())
            {
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                case BaseOrder.STATUS_RETURN:
                {
                    if(position<listOrders.size() && position>=0)
                    {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;
                        if(oldPos >=0 )
                            notifyItemChanged(oldPos);
                        notifyItemChanged(selectedOrderPosition);

                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_CANCEL_ORDER), viewHolder.itemView.getHeight());
                    }
                }break;

                case BaseOrder.STATUS_DELIVERING:
                {
                    if(position<listOrders.size() && position>=0)
                    {
                        int oldPos = selectedOrderPosition;
                        selectedOrderPosition = position;
                        if(oldPos >=0 )
                            notifyItemChanged(oldPos);
                        notifyItemChanged(selectedOrderPosition);

                        listener.scrollPositionToTop(selectedOrderPosition);
                        listener.showOverlayView(new RowObject(order, RowObject.RowObjectType.OBJECT_SHIPPER_RETURN), viewHolder.itemView.getHeight());
                    }
                }break;
            }
        }

        @Override
        public void onHideOrder(final RecyclerView.ViewHolder viewHolder, final Order order)
        {
            // The progress dialog appears before the delay, and the response, failure and
            // no-location paths each dismiss it.
            final ProgressHUD mProgressHUB = ProgressHUD.show(mContext, "");
            Handler handle = new Handler();
            // The Handler is bound to the looper of the thread that handles the hide gesture, so
            // the request is built on that thread 100 ms later.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSTracker gps = ProjectApplication.getGpsTracker();

                    // Without a location fix nothing is sent: the row stays and an error alert is
                    // shown instead.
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

                                // The database record is deleted even when the row is no longer in
                                // the list, for example after a refresh during the request.
                                ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                                int position = listOrders.indexOf(order);

                                if (position >= 0 && position < listOrders.size()) {
                                    listOrders.remove(position);
                                    // Removing a row above the selection shifts the selected index
                                    // down so it still points at the same order; for example,
                                    // selection 5 with row 2 removed becomes 4. Removing the
                                    // selected row itself leaves the index unchanged.
                                    if (position < selectedOrderPosition)
                                        selectedOrderPosition--;
                                    notifyItemRemoved(position);
                                    listener.hideOrder(order);

                                    ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());

                                    if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()))
                                        swipeOpenLayouts.remove(order.getOrderId());
                                }


                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                // Runs the same steps as onResponse, so the row is hidden locally
                                // whether or not the server request succeeds.
                                mProgressHUB.dismiss();
                                ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());
                                int position = listOrders.indexOf(order);

                                if (position >= 0 && position < listOrders.size()) {
                                    listOrders.remove(position);
                                    if (position < selectedOrderPosition)
                                        selectedOrderPosition--;
                                    notifyItemRemoved(position);
                                    listener.hideOrder(order);

                                    ShipperNewOrderObserver.getInstance().deleteOrderFromDB(order.getOrderId());

                                    if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()))
                                        swipeOpenLayouts.remove(order.getOrderId());
                                }


                            }
                        });

                    } else
                    {
                        // This path is reached when the GPS tracker cannot provide a location or
                        // has no last fix.
                        mProgressHUB.dismiss();
                        Utils.showErrorAlert(mContext);
                    }
                }
            }, 100);

        }

        @Override
        public void onAvatarClicked(RecyclerView.ViewHolder viewHolder, Order order)
        {
            // The whole order is passed on, and the listener receives it as Object.
            listener.showProfile(order);
        }
    };

    /**
     * Every row uses view type 0. onCreateViewHolder returns null for any other type, and
     * onBindViewHolder binds nothing for it.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView;

        ShipperNewOrderHolder viewHolder = null;

        if (viewType == 0)
        {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            itemView = inflater.inflate(R.layout.row_ship_get_order, viewGroup, false);
            viewHolder = new ShipperNewOrderHolder(itemView, shipperNewOrderHolderListener);
        }
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType())
        {
            case 0:
            {
                // The swipe callbacks below capture the order bound at this moment; a later rebind
                // replaces them.
                final Order order = listOrders.get(position);

                final ShipperNewOrderHolder holder = (ShipperNewOrderHolder)viewHolder;

                holder.bindOrderToView(order, position == selectedOrderPosition);

                holder.getBinding().setVariable(BR.user, order.getMerchant());

                // Detaches the listener from the previous bind before attaching a new one. Without
                // this, a recycled holder would report opens and closes for the order it showed
                // before.
                holder.swipeLayout.removeSwipeListener(holder.swipeListener);
                holder.swipeLayout.addSwipeListener(holder.swipeListener = new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        super.onOpen(layout);
                        // The map is created lazily on the first open. Every other reader checks
                        // it for null.
                        if(swipeOpenLayouts == null)
                            swipeOpenLayouts = new HashMap<Long, Order>();

                        // Keyed by order id, so reopening the same order overwrites its entry
                        // instead of adding a duplicate.
                        swipeOpenLayouts.put(order.getOrderId(), order);
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        super.onClose(layout);
                        removeOpenSwipeLayout(order);
                    }
                });

            }
            break;

        }
    }

    // Orders whose swipe layout is currently open, keyed by order id
    private HashMap<Long, Order> swipeOpenLayouts;
    /**
     * Returns false before any swipe has ever opened, because the map does not exist yet.
     */
    public boolean isOpenSwipeLayout(long orderId)
    {
        return swipeOpenLayouts == null ? false : swipeOpenLayouts.containsKey(orderId);
    }

    /**
     * Called from each row's onClose. Ids that are not in the map are ignored.
     */
    public void removeOpenSwipeLayout(Order order)
    {
        if (swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId())) {
            swipeOpenLayouts.remove(order.getOrderId());
        }
    }
    /**
     * Replaces the stored Order only for an id that is already open. Ids that are not open are
     * never added here.
     */
    public void updateOrderInOpenSwipeLayout(Order order)
    {
        if(swipeOpenLayouts != null && swipeOpenLayouts.containsKey(order.getOrderId()))
        {
            swipeOpenLayouts.remove(order.getOrderId());
            swipeOpenLayouts.put(order.getOrderId(), order);
        }
    }

    /**
     * Returns null when nothing is selected or when the stored index has fallen outside the list
     * after removals.
     */
    public Order selectedOrder()
    {
        return selectedOrderPosition >=0 && selectedOrderPosition < listOrders.size() ? listOrders.get(selectedOrderPosition) : null;
    }
    /**
     * Stores the value with no bounds check and no redraw, so the caller must notify the affected
     * rows itself.
     */
    public void updateSelectedOrderPosition(int newPosition)
    {
        selectedOrderPosition = newPosition;
    }

    @Override
    public int getItemCount() {
        return listOrders.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, R.id.swipe, regardless of position.
        return R.id.swipe;
    }


}
