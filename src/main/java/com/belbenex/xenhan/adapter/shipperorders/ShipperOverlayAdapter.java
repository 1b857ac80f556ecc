/*
 * Shows a shipper's order rows in a RecyclerView. Each row gets one of five row layouts and holder
 * classes, chosen by its RowObject type, and every holder's button callback is passed up to a
 * single ShipperOverlayAdapterListener. setObjects replaces the rows, and getItemViewType turns
 * each row's type into a small integer. onCreateViewHolder builds the holder for that integer, and
 * onBindViewHolder casts the holder back by the same integer to fill it. The last holder bound is
 * kept so that a language change can be pushed to it.
 */
package com.belbenex.xenhan.adapter.shipperorders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.holder.CancelOrderHolder;
import com.belbenex.xenhan.adapter.shipperholder.BidOrderHolder;
import com.belbenex.xenhan.adapter.shipperholder.DropOffOrderHolder;
import com.belbenex.xenhan.adapter.shipperholder.PickupShipperHolder;
import com.belbenex.xenhan.adapter.shipperholder.ReturnOrderShipperHolder;

import java.util.ArrayList;

public class ShipperOverlayAdapter extends RecyclerView.Adapter{
    /**
     * The adapter owns this list. setObjects copies the caller's elements into it, so later
     * changes to the caller's list don't show until setObjects is called again.
     */
    private ArrayList<RowObject> listObjs = new ArrayList<>();
    /**
     * Holds only the holder passed to the most recent onBindViewHolder call, so
     * refreshWhenLanguageDidChange reaches no other row.
     */
    RecyclerView.ViewHolder currentHolder = null;
    /**
     * Every row callback forwards here unchanged. It is dereferenced only when a user action in a
     * row fires, not when the holder is created.
     */
    ShipperOverlayAdapterListener listener;
    Activity mContext;
    public interface ShipperOverlayAdapterListener {
        void cancelOrder(RowObject orderObject, String Note);
        void bidOrder(RowObject orderObject, String message, String phone);
        void pickupOrder(RowObject orderObject, double priceGood, double priceShipper, double shipFeeFromMerchant, double shipFeeFromCustomer);
        void dropOffOrder(RowObject orderObject, String message);
        void returnOrder(RowObject rowObject, String Note);
    }
    public ShipperOverlayAdapter(Activity context, ShipperOverlayAdapterListener listener) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Clears, refills and redraws the whole list. Passing an empty list leaves the adapter with no
     * rows.
     */
    public void setObjects(ArrayList<RowObject> objects) {
        listObjs.clear();
        listObjs.addAll(objects);
        notifyDataSetChanged();
    }

    // View types: 0 bid, 1 pick up, 2 and 3 delivery, 4 return, 5 cancel
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = holder;
        // The cast in each branch relies on onCreateViewHolder having built that holder class for
        // the same view type number.
        if (holder.getItemViewType() == 5) {
            ((CancelOrderHolder) holder).bindBidToView(mContext, listObjs.get(position));
        } else  if (holder.getItemViewType() == 1) {
            ((PickupShipperHolder) holder).bindBidToView(listObjs.get(position));
        } else if (holder.getItemViewType() == 0) {
            ((BidOrderHolder) holder).bindBidToView(listObjs.get(position));
        } else if (holder.getItemViewType() == 2) {
            ((DropOffOrderHolder) holder).bindBidToView(listObjs.get(position));
        } else if (holder.getItemViewType() == 3) {
            ((DropOffOrderHolder) holder).bindBidToView(listObjs.get(position));
        } else if (holder.getItemViewType() == 4) {
            ((ReturnOrderShipperHolder) holder).bindBidToView(listObjs.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_order_cancel, parent, false);
            viewHolder = new CancelOrderHolder(view, new CancelOrderHolder.CancelOrderHolderListener() {
                @Override
                public void onCancelOrder(RowObject rowObject, String note) {
                    listener.cancelOrder(rowObject, note);
                }
            });
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_pick_up, parent, false);
            // The pick-up, drop-off and bid holders take the Activity when they are created, while
            // the cancel holder gets it on every bind instead.
            viewHolder = new PickupShipperHolder(mContext, view, new PickupShipperHolder.PickupShipperHolderListener() {
                @Override
                public void onPickUp(RowObject rowObject, double priceGood, double priceShipper, double shipFeeFromMerchant, double shipFeeFromCustomer) {
                    listener.pickupOrder(rowObject, priceGood, priceShipper, shipFeeFromMerchant, shipFeeFromCustomer);
                }
            });
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_order_cancel, parent, false);
            // Return rows reuse the cancel row layout but are driven by their own holder class and
            // callback.
            viewHolder = new ReturnOrderShipperHolder(view, new ReturnOrderShipperHolder.ReturnOrderShipperHolderListener() {
                @Override
                public void onReturn(RowObject rowObject, String note) {
                    listener.returnOrder(rowObject, note);
                }
            });
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_dropoff_order, parent, false);
            viewHolder = new DropOffOrderHolder(mContext, view, new DropOffOrderHolder.DropOffOrderHolderListener() {
                @Override
                public void dropOffOrder(RowObject rowObject, String message) {
                    listener.dropOffOrder(rowObject, message);
                }
            });
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_bid_order, parent, false);
            viewHolder = new BidOrderHolder(mContext, view, new BidOrderHolder.BidOrderHolderListener() {
                @Override
                public void bidOrder(RowObject obj, String message, String phone) {
                    listener.bidOrder(obj, message, phone);
                }
            });
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        RowObject obj = listObjs.get(position);
        // Starts at 0, so a row whose type matches none of the checks below is shown as a bid row.
        // For example, OBJECT_SHIPPER_DELIVERY gives 2, which builds a DropOffOrderHolder on
        // row_dropoff_order.
        int type = 0;
        if (obj.type == RowObject.RowObjectType.OBJECT_SHIPPER_BID) {
            type = 0;
        } else if (obj.type == RowObject.RowObjectType.OBJECT_CANCEL_ORDER) {
            type = 5;
        } else if (obj.type == RowObject.RowObjectType.OBJECT_SHIPPER_PICK_UP) {
            type = 1;
        } else if (obj.type == RowObject.RowObjectType.OBJECT_SHIPPER_RETURN) {
            type = 4;
        } else if (obj.type == RowObject.RowObjectType.OBJECT_SHIPPER_DELIVERY) {
            type = 2;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return listObjs.size();
    }

    /**
     * Only the most recently bound holder is refreshed, and only when it is a cancel or bid
     * holder. Other kinds of row, and rows bound earlier, keep their current text.
     */
    public void refreshWhenLanguageDidChange() {
        if (currentHolder != null) {
            if (currentHolder instanceof CancelOrderHolder) {
                ((CancelOrderHolder) currentHolder).refreshWhenLanguageDidChange();
            } else if (currentHolder instanceof  BidOrderHolder) {
                ((BidOrderHolder) currentHolder).refreshWhenLanguageDidChange();
            }
        }
    }
}
