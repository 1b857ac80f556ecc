/*
 * Drives a RecyclerView of order rows: each RowObject's type picks one of five layouts and
 * holders, and holder callbacks are forwarded to a MerchantOverlayAdapterListener. setObjects
 * replaces the whole list. Choosing a bid swaps the list for the chosen bid plus a confirmation
 * row, keeping the old rows in backupObjs. Bid and shipper rows measure their own heights shortly
 * after binding, so the host can size the list to fit the first five rows.
 */
package com.belbenex.xenhan.adapter.merchantorders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.holder.BidHolder;
import com.belbenex.xenhan.adapter.holder.CancelOrderHolder;
import com.belbenex.xenhan.adapter.holder.ChooseBidHolder;
import com.belbenex.xenhan.adapter.holder.PickUpMerchantHolder;
import com.belbenex.xenhan.adapter.holder.ShipperHolder;
import com.belbenex.xenhan.app.ProjectApplication;

import java.util.ArrayList;

public class MerchantOverlayAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 is left
     * for unrecognised row types, and no holder branch handles it.
     */
    private static int ROW_TYPE_BID = 2;
    private static int ROW_TYPE_BID_CHOOSING = 3;
    private static int ROW_TYPE_MERCHANT_PICKUP = 4;
    private static int ROW_TYPE_CANCEL_ORDER = 5;
    private static int ROW_TYPE_SHIPPER = 6;

    /**
     * Limits height tracking to positions 0 through 4. It must not exceed the length of
     * heightOfRows, or the index in the measuring runnables goes out of range.
     */
    private static int MAX_BID_ROWS_NUMBER = 5;

    /**
     * Rows currently shown; getItemCount, getItemViewType and every bind read from this list.
     */
    private ArrayList<RowObject> listObjs = new ArrayList<>();
    /**
     * Snapshot of the rows taken when a bid is chosen. While it is non-empty, further bid
     * selections are ignored; only setObjects empties it again.
     */
    private ArrayList<RowObject> backupObjs = new ArrayList<>();

    MerchantOverlayAdapterListener listener;
    Activity context;
    /**
     * Holds whichever holder was bound most recently.
     */
    RecyclerView.ViewHolder currentHolder = null;

    /**
     * Measured pixel heights of the bid or shipper rows at positions 0 to 4, summed once position
     * 4 has been measured.
     */
    int[] heightOfRows = new int[]{0, 0, 0, 0, 0};

    public MerchantOverlayAdapter(Activity context, MerchantOverlayAdapterListener listener) {
        super();
        this.listener = listener;
        this.context = context;
    }

    /**
     * Clearing backupObjs re-enables bid selection. Zeroing heightOfRows stops the heights of the
     * old rows leaking into the next reported total.
     */
    public void setObjects(ArrayList<RowObject> objects) {
        this.listObjs.clear();
        this.listObjs.addAll(objects);
        notifyDataSetChanged();
        this.backupObjs.clear();
        for (int i = 0 ; i < heightOfRows.length ; i++) {
            heightOfRows[i] = 0;
        }
    }

    public RowObject getFirstObject() {
        // Returns null rather than throwing when there are no rows.
        return (listObjs != null && listObjs.size() > 0) ? listObjs.get(0) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any failure during binding is reported to the application's exception tracker and
        // swallowed, so one bad row does not stop the rest from binding.
        try {
            currentHolder = holder;
            if (holder instanceof CancelOrderHolder) {
                ((CancelOrderHolder) holder).bindBidToView(this.context, this.listObjs.get(position));
            } else
            if (holder instanceof PickUpMerchantHolder) {
                ((PickUpMerchantHolder) holder).bindBidToView(listObjs.get(position));
            }  else
            if (holder instanceof  BidHolder) {
                ((BidHolder) holder).bindBidToView(this.listObjs.get(position), 2);
                final RecyclerView.ViewHolder _holder = holder;
                // The height is read 100 ms after binding so that layout has run and getHeight
                // reflects the newly bound content. The runnable runs outside the try block.
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position < MAX_BID_ROWS_NUMBER) {
                            int itemHeight = _holder.itemView.getHeight();
                            heightOfRows[position] = itemHeight;
                            // Only binding position 4 triggers the report, so a list with fewer
                            // than five rows never reports, and unmeasured rows count as 0. For
                            // example, five rows of 120 px each send 600 to
                            // updateHeightOfRecycleView.
                            if (position == MAX_BID_ROWS_NUMBER -1) {
                                int total = 0;
                                for (int height : heightOfRows) {
                                    total += height;
                                }
                                // A total of 0 means nothing has been measured, so no zero height
                                // is sent to the listener.
                                if (total > 0) {
                                    listener.updateHeightOfRecycleView(total);
                                }
                            }
                        }
                    }
                }, 100);
            } else
            if (holder instanceof  ShipperHolder) {
                ((ShipperHolder) holder).bindBidToView(this.listObjs.get(position), 2);
                // Same delayed measuring as for bid rows, sharing heightOfRows, so a bid row and a
                // shipper row at the same position write the same entry.
                final RecyclerView.ViewHolder _holder = holder;
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position < MAX_BID_ROWS_NUMBER) {
                            int itemHeight = _holder.itemView.getHeight();
                            heightOfRows[position] = itemHeight;
                            if (position == MAX_BID_ROWS_NUMBER -1) {
                                int total = 0;
                                for (int height : heightOfRows) {
                                    total += height;
                                }
                                if (total > 0) {
                                    listener.updateHeightOfRecycleView(total);
                                }
                            }
                        }
                    }
                }, 100);
            } else
            if (holder instanceof ChooseBidHolder) {
                ((ChooseBidHolder) holder).bindBidToView(this.context, this.listObjs.get(position));
            }
        } catch (Exception ignore) {
            ProjectApplication.getInstance().trackException(ignore);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;


        // Each branch inflates the row layout without attaching it, because RecyclerView attaches
        // it itself. Each holder's callbacks are wrapped so they reach the adapter's listener.
        if (viewType == ROW_TYPE_CANCEL_ORDER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_cancel, parent, false);
            // pass the view to View Holder
            viewHolder = new CancelOrderHolder(v1, new CancelOrderHolder.CancelOrderHolderListener() {
                @Override
                public void onCancelOrder(RowObject object, String cancelMessage) {
                    listener.cancelOrder(object, cancelMessage);
                }
            });

        } else if (viewType == ROW_TYPE_MERCHANT_PICKUP) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pick_up, parent, false);
            // pass the view to View Holder
            viewHolder = new PickUpMerchantHolder(context, v1, new PickUpMerchantHolder.PickUpMerchantHolderListener() {
                @Override
                public void onPickUp(RowObject object, double goodAmount, double shipAmount, double merchantShipAmount, double customerShipAmount) {
                    listener.pickupOrder(object, goodAmount, shipAmount, merchantShipAmount, customerShipAmount);
                }
            });

        } else if (viewType == ROW_TYPE_BID) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bid_shipper, parent, false);
            // pass the view to View Holder
            viewHolder = new BidHolder(context, v1, new BidHolder.BidHolderListener() {
                @Override
                public void selectedBid(RowObject object) {
                    // Selection happens at most once per data set: a non-empty backup means a bid
                    // was already chosen, and the click does nothing.
                    if (backupObjs.size() <= 0) {
                        backupObjs.addAll(listObjs);
                        // Removal is announced before the new rows are added. The count is
                        // captured before clear() empties the list, so the range matches the
                        // removed rows.
                        if (listObjs.size() > 0) {
                            int count = listObjs.size();
                            listObjs.clear();
                            notifyItemRangeRemoved(0, count);
                        }
                        listObjs.add(object);
                        // The second row wraps the same underlying object as the chosen bid but
                        // with type OBJECT_BID_CHOOSE, so getItemViewType creates a
                        // ChooseBidHolder for it.
                        listObjs.add(new RowObject(object.getObject(), RowObject.RowObjectType.OBJECT_BID_CHOOSE));
                        // The list now holds exactly two rows: the chosen bid at position 0 and
                        // its confirmation row at position 1.
                        notifyItemRangeInserted(0, 2);
                    }
                }

                @Override
                public void onShowProfile(RowObject object) {
                    listener.showProfile(object);
                }
            });

        } else if (viewType == ROW_TYPE_SHIPPER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shipper, parent, false);
            // pass the view to View Holder
            viewHolder = new ShipperHolder(context, v1, new ShipperHolder.ShipperHolderListener() {
                @Override
                public void onShowProfile(RowObject object) {
                    listener.showProfile(object);
                }
            });

        } else if (viewType == ROW_TYPE_BID_CHOOSING) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bid_choosen, parent, false);
            // pass the view to View Holder
            viewHolder = new ChooseBidHolder(v1, new ChooseBidHolder.ChooseBidHolderListener() {
                @Override
                public void onChooseBid(RowObject object, String confirmMessage) {
                    listener.chooseBid(object, confirmMessage);
                }
            });

        }
        return viewHolder;
    }

    /**
     * There are different type of views in this Adapter
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the row's RowObjectType to a view-type code; any other type falls through to 0.
        RowObject object = listObjs.get(position);
        return (object.type == RowObject.RowObjectType.OBJECT_BID) ? ROW_TYPE_BID :
                (object.type == RowObject.RowObjectType.OBJECT_SHIPPER) ? ROW_TYPE_SHIPPER :
                        (object.type == RowObject.RowObjectType.OBJECT_CANCEL_ORDER) ? ROW_TYPE_CANCEL_ORDER :
                                (object.type == RowObject.RowObjectType.OBJECT_MERCHANT_PICK_UP) ? ROW_TYPE_MERCHANT_PICKUP :
                                        (object.type == RowObject.RowObjectType.OBJECT_BID_CHOOSE) ? ROW_TYPE_BID_CHOOSING :
                                                0;

    }


    @Override
    public int getItemCount() {
        return this.listObjs.size();
    }

    /**
     * Host callbacks: the first four carry user actions out of the row holders, and the last
     * reports the summed height of the first five bid or shipper rows.
     */
    public interface MerchantOverlayAdapterListener {
        void pickupOrder(RowObject object, double goodAmount, double shipAmount, double merchantShipAmount, double customerShipAmount);

        void cancelOrder(RowObject object, String cancelMessage);

        void chooseBid(RowObject object, String confirmMessage);

        void showProfile(RowObject object);

        void updateHeightOfRecycleView(int height);
    }
}
