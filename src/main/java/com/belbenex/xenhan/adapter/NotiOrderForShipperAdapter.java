/*
 * Shows a shipper one order row with swipe actions and turns clicks and swipes into overlay,
 * profile, rating or hide requests for the hosting listener. Each order is drawn with one of two
 * holder kinds: a new-order holder when the order still seeks a shipper, the current user is not
 * its shipper and its bid status is 0, or else a general order holder. Both holders report back
 * through the two inner listener objects, and the general one forwards most events to the
 * new-order one. The showSelectedAgain flag is set by updateOrder and consumed by the next bind,
 * which highlights the row once.
 */
package com.belbenex.xenhan.adapter;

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
import com.belbenex.xenhan.adapter.shipperorders.ShipperNewOrderHolder;
import com.belbenex.xenhan.adapter.shipperorders.ShipperOrderHolder;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;

public class NotiOrderForShipperAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * When false, binding disables the swipe layout on every holder.
     */
    private boolean showSwipeLayout = true;

    public void setShowSwipeLayout(boolean showSwipeLayout) {
        this.showSwipeLayout = showSwipeLayout;
    }

    /**
     * Host callbacks. showOverlayView receives the row's on-screen height along with the action to
     * show.
     */
    public interface NotiOrderForShipperAdapterListener {

        void showOverlayView(RowObject rowObject, int height);

        void showProfile(Object object);

        void rateUser(Object order);

        void hideOrder(Order order);

    }

    // member variable
    private Context mContext;
    /**
     * Package-visible, so other classes in the package can change the rows directly.
     */
    ArrayList<Order> listOrders;
    private NotiOrderForShipperAdapterListener listener;
    /**
     * One-shot request, set by updateOrder, to highlight the row on its next bind.
     */
    private boolean showSelectedAgain = false;

    public NotiOrderForShipperAdapter(NotiOrderForShipperAdapterListener mListener, Context mContext) {
        this.mContext = mContext;
        this.listOrders = new ArrayList<>();
        this.listener = mListener;
    }
    // method
    public void refreshOrder(Order _order) {
        // Replaces the first order. With a list of at most one entry, the adapter keeps a single
        // row.
        if (listOrders.size() > 0) {
            listOrders.remove(0);
        }
        listOrders.add(_order);
        notifyDataSetChanged();
    }
    /**
     * Does nothing on an empty list. Otherwise it swaps row 0 in place and asks for a highlighted
     * rebind.
     */
    public void updateOrder(Order order) {
        if (listOrders.size() > 0) {
            listOrders.set(0, order);
            showSelectedAgain = true;
            notifyItemChanged(0);
        }
    }

    /**
     * notifyItemChanged only schedules the rebind for a later layout pass. The flag written here
     * is therefore the one onBindViewHolder sees, so passing false cancels the highlight that
     * updateOrder just requested.
     */
    public void updateOrder(Order _order, boolean showSelectedAgain) {
        this.updateOrder(_order);
        this.showSelectedAgain = showSelectedAgain;
    }
    @Override
    public int getItemCount() {
        return listOrders.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * The view type is the holder kind onCreateViewHolder picks for the order: 0 for a new-order
     * holder, 1 otherwise. A replaced order that needs the other kind thus gets a new holder.
     */
    @Override
    public int getItemViewType(int position) {
        Order order = listOrders.get(position);
        // 0 = still seeking a shipper, the user is not the assigned shipper, and the bid status is
        // 0. 1 = every other case.
        return order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && AppConfig.user.getUserId() != order.getShipperId() && order.getBidStatus() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder retVal = null;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_ship_get_order, parent, false);

        // With no orders, no holder is created and null is returned.
        if (listOrders.size() < 1) {
            return retVal;
        }
        Order order = listOrders.get(0);
        // The holder kind is taken from the first order with the same test getItemViewType uses,
        // not from viewType.
        if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && AppConfig.user.getUserId() != order.getShipperId() && order.getBidStatus() == 0) {
            retVal = new ShipperNewOrderHolder(itemView,shipperNewOrderHolderListener);
        } else {
            retVal = new ShipperOrderHolder(itemView, shipperOrderHolderListener);
        }

        return retVal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Order order = listOrders.get(position);
        if (listOrders.size() < 1) {
            return;
        }

        if (viewHolder instanceof ShipperOrderHolder) {
            ShipperOrderHolder tmpViewHolder = (ShipperOrderHolder) viewHolder;
            tmpViewHolder.bindOrderToView(order, false);
            tmpViewHolder.getBinding().setVariable(BR.user, order.getMerchant());

            // The user is the bidder on an order still seeking a shipper with bid status 3. The
            // row reads as waiting and loses its swipe actions.
            if (order.getBidOrder()!= null && AppConfig.user.getUserId() == order.getBidOrder().getShipperId() &&
                    order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && order.getBidStatus() == 3) {
                tmpViewHolder.txtStatus.setText(mContext.getString(R.string.status_wait_to_bid));
                tmpViewHolder.removeSwipeAction();
            }

            // Swipe actions are removed when another shipper holds an order that is past seeking
            // and not cancelled. They are also removed when another shipper's bid is attached to
            // an order still seeking, and for returned or dropped-off orders.
            if ((order.getStatus() != BaseOrder.STATUS_FIND_SHIPPER
                    && order.getShipperId() != AppConfig.user.getUserId()
                        && order.getStatus() != BaseOrder.STATUS_CANCEL)
                    || (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER
                    && (order.getBidOrder()!= null
                    && order.getBidOrder().getShipperId() != AppConfig.user.getUserId()
                    && order.getStatus() != BaseOrder.STATUS_CANCEL))
                    || (order.getStatus() == BaseOrder.STATUS_RETURN)
                    || (order.getStatus() == BaseOrder.STATUS_DROP_OFF)) {
                tmpViewHolder.removeSwipeAction();
            }

            if (!showSwipeLayout) {
                tmpViewHolder.disableSwipeLayout();
            }
        }
        else if (viewHolder instanceof ShipperNewOrderHolder) {

            ShipperNewOrderHolder tmpViewHolder = (ShipperNewOrderHolder) viewHolder;
            tmpViewHolder.bindOrderToView(order, false);
            tmpViewHolder.getBinding().setVariable(BR.user, order.getMerchant());
            // The waiting label is shown when no bid exists yet, or when another shipper's bid is
            // attached and the bid status is 0.
            if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER
                    && (order.getBidOrder() == null
                        || (order.getBidOrder()!= null
                        && AppConfig.user.getUserId()!= order.getBidOrder().getShipperId()
                        && order.getBidStatus() == 0))) {
                tmpViewHolder.txtStatus.setText(mContext.getString(R.string.status_wait_to_bid));
                tmpViewHolder.txtStatus.setVisibility(View.VISIBLE);
            }

            // Unlike the general holder, the new-order holder also drops its swipe actions before
            // the layout is disabled.
            if (!showSwipeLayout) {
                tmpViewHolder.removeSwipeAction();
                tmpViewHolder.disableSwipeLayout();
            }

        }

        // The flag is reset after one use, so later rebinds of the same row are not highlighted.
        if (showSelectedAgain) {
            showBackgroundSelected(viewHolder);
            showSelectedAgain = false;
        }
    }

    /**
     * Any holder that is not a new-order holder is cast to ShipperOrderHolder.
     */
    public void showBackgroundSelected(RecyclerView.ViewHolder holder) {
        if (holder instanceof ShipperNewOrderHolder) {
            ((ShipperNewOrderHolder) holder).setSelectedView(true);
        } else {
            ((ShipperOrderHolder)holder).setSelectedView(true);
        }
    }

    /**
     * Handles events from new-order holders. The general holder's listener also routes most of its
     * events through here.
     */
    ShipperNewOrderHolder.ShipperNewOrderHolderListener shipperNewOrderHolderListener
            = new ShipperNewOrderHolder.ShipperNewOrderHolderListener() {

        @Override
        public void onRowClicked(RecyclerView.ViewHolder rootViewHolder, Order order) {
            // indexOf gives -1 when the order is no longer in the list. The range checks below
            // then drop the event.
            int position = listOrders.indexOf(order);
            switch (order.getStatus()) {
                case BaseOrder.STATUS_FIND_SHIPPER:
                    // dispatch status 6: the order has been cancelled
                    if ((order.getDispatchOrder() != null
                            && order.getDispatchOrder().getStatus() == 6)
                            || position >= listOrders.size() || position < 0) {
                        return;
                    }
            	// Bid status 3 has no overlay on click.
            	if (order.getBidStatus() == 3) {
            	    return;
            	}
                    showBackgroundSelected(rootViewHolder);
                    listener.showOverlayView(new RowObject(order,
                            RowObject.RowObjectType.OBJECT_SHIPPER_ORDER), rootViewHolder.itemView.getHeight());
                    break;
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                    if (position >= listOrders.size() || position < 0) {
                        return;
                    }
                    showBackgroundSelected(rootViewHolder);
                    listener.showOverlayView(new RowObject(order,
                            RowObject.RowObjectType.OBJECT_SHIPPER_PICK_UP), rootViewHolder.itemView.getHeight());
                    break;
                case BaseOrder.STATUS_DELIVERING:
                    if (position >= listOrders.size() || position < 0) {
                        return;
                    }
                    showBackgroundSelected(rootViewHolder);
                    listener.showOverlayView(new RowObject(order,
                            RowObject.RowObjectType.OBJECT_SHIPPER_DELIVERY), rootViewHolder.itemView.getHeight());
                    break;
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL:
                    // Finished orders open rating only when the current user was their shipper.
                    // Rows of other users do nothing.
                    if (order.getShipperId() == AppConfig.user.getUserId()) {
                        listener.rateUser(order);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRowSwipeLeft(RecyclerView.ViewHolder rootViewHolder, Order order) {
            int position = listOrders.indexOf(order);

            // Seeking, awaiting pickup and returning orders open the cancel overlay on a left
            // swipe. Delivering orders open the return overlay, and other statuses do nothing.
            switch (order.getStatus()) {
                case BaseOrder.STATUS_FIND_SHIPPER: {
                    if (position >= listOrders.size() || position < 0) {
                        return;
                    }
                    showBackgroundSelected(rootViewHolder);
                    listener.showOverlayView(new RowObject(order,
                            RowObject.RowObjectType.OBJECT_CANCEL_ORDER), rootViewHolder.itemView.getHeight());
                    break;
                }
            case BaseOrder.STATUS_WAIT_FOR_PICKUP:
            case BaseOrder.STATUS_RETURN:
                if (position >= listOrders.size() || position < 0) {
                    return;
                }
                showBackgroundSelected(rootViewHolder);
                listener.showOverlayView(new RowObject(order,
                        RowObject.RowObjectType.OBJECT_CANCEL_ORDER), rootViewHolder.itemView.getHeight());
                break;
            case BaseOrder.STATUS_DELIVERING:
                if (position >= listOrders.size() || position < 0) {
                    return;
                }
                showBackgroundSelected(rootViewHolder);
                listener.showOverlayView(new RowObject(order,
                        RowObject.RowObjectType.OBJECT_SHIPPER_RETURN), rootViewHolder.itemView.getHeight());
                break;
            default:
                break;
			}
        }

        @Override
        public void onHideOrder(final RecyclerView.ViewHolder rootViewHolder, final Order order) {
            // The HUD is shown first. The hide work runs 100 ms later on the calling thread's
            // looper.
            final ProgressHUD progressHUD = ProgressHUD.show(mContext, "");
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    GPSTracker gps = ProjectApplication.getGpsTracker();
                    // A hide request needs a last known location. Without one, the HUD is closed
                    // and a generic error is shown.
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
                                progressHUD.dismiss();
                                // The position is looked up again when the reply arrives, because
                                // the list may have changed during the request. A missing order is
                                // ignored, but the HUD is still closed.
                                int position = listOrders.indexOf(order);
                                if (position < 0 || position >= listOrders.size()) {
                                    return;
                                }

                                listOrders.remove(position);
                                // The row is removed from the list and announced before the host
                                // is told, so the host sees the adapter already updated.
                                notifyItemRemoved(position);

                                listener.hideOrder(order);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                progressHUD.dismiss();
                                Utils.showAlertDialogWithMessage(mContext, mContext.getString(R.string.error_title),
                                        errorMessage);
                            }
                        });
                    } else {
                        progressHUD.dismiss();
                        Utils.showErrorAlert(mContext);
                    }
                }
            }, 100);
        }

        @Override
        public void onAvatarClicked(RecyclerView.ViewHolder rootViewHolder, Order order) {
            listener.showProfile(order);
        }
    };

    /**
     * Handles events from general order holders. It filters clicks, then passes them to the
     * new-order listener.
     */
    ShipperOrderHolder.ShipperOrderHolderListener shipperOrderHolderListener =
            new ShipperOrderHolder.ShipperOrderHolderListener() {
                @Override
                public void onRowClicked(RecyclerView.ViewHolder rootViewHolder, Order order) {
                    // Clicks are ignored for orders still seeking a shipper when the bid status is
                    // 2, 6 or -1. Other clicks go through only when the user is the order's
                    // shipper, the status is 0 or below, or the order is cancelled.
                    if (!(order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER
                            && (order.getBidStatus() == 2 || order.getBidStatus() == 6 || order.getBidStatus() == -1))) {
                        if (order.getShipperId() == AppConfig.user.getUserId() || order.getStatus() <= 0 || order.getStatus() == BaseOrder.STATUS_CANCEL) {
                            shipperNewOrderHolderListener.onRowClicked(rootViewHolder, order);
                        }
                    }
                }

                @Override
                public void onRowSwipeLeft(RecyclerView.ViewHolder rootViewHolder, Order order) {
                    shipperNewOrderHolderListener.onRowSwipeLeft(rootViewHolder, order);
                }

                @Override
                public void onHideOrder(RecyclerView.ViewHolder rootViewHolder, Order order) {
                    shipperNewOrderHolderListener.onHideOrder(rootViewHolder, order);
                }

                @Override
                public void onAvatarClicked(RecyclerView.ViewHolder rootViewHolder, Order order) {
                    // Opens the profile directly, the same as the new-order path does.
                    listener.showProfile(order);
                }
            };
}
