/*
 * Binds one Order to a row in a shipper's order list and turns touches on that row into listener
 * calls. bindOrderToView copies the order's text, amounts, time and pickup address into the views.
 * It also chooses from the order status which edge of the SwipeLayout can be dragged and whether
 * the hide-order panel shows. Taps and left swipes on the order area pass through a gesture
 * listener to the listener given at construction, along with this holder and the bound order. The
 * gesture code reads the order, isSelected and canSwipeLeft fields, and only bindOrderToView sets
 * all three.
 */
package com.belbenex.xenhan.adapter.shipperorders;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.util.OnSwipeTouchListener;
import com.belbenex.xenhan.util.PrettyTimeConvert;
import com.mikhaellopez.circularimageview.CircularImageView;

public class ShipperNewOrderHolder extends RecyclerView.ViewHolder {

    /**
     * Each callback gets this holder and the order from the latest bind. That order is null if a
     * tap or a button click arrives before bindOrderToView has run.
     */
    public interface ShipperNewOrderHolderListener {
        void onRowClicked(RecyclerView.ViewHolder holder, Order order);
        void onRowSwipeLeft(RecyclerView.ViewHolder holder, Order order);
        void onAvatarClicked(RecyclerView.ViewHolder holder, Order order);
        void onHideOrder(RecyclerView.ViewHolder holder, Order order);
    }

    /**
     * Set once in the constructor from DataBindingUtil.bind on the row view.
     */
    ViewDataBinding binding;
    public ViewDataBinding getBinding(){ return binding;}

    public TextView orderDescText, txtStatus, statusGoodAmount, statusShipAmount, txtTimeStatus;
    private TextView pickupAddressText;
    TextView showMoreText;
    public CircularImageView userAvatarImage;
    private LinearLayout hideOrderLayout;
    public SwipeLayout swipeLayout;
    // The swipe listener the adapter added at the last bind, taken off at the next one.
    SwipeLayout.SwipeListener swipeListener;

    ShipperNewOrderHolderListener listener;
    Order order = null;
    /**
     * Set by each bind. When true, left swipes are ignored and the status switch enables neither
     * swipe edge nor the hide panel.
     */
    boolean isSelected = false;
    /**
     * Every bind sets this back to true, so removeSwipeAction only lasts until the row is bound
     * again.
     */
    boolean canSwipeLeft = true;

    /**
     * Disables both drag edges and hides the panel. It also makes onSwipeLeft return early until
     * the next bindOrderToView.
     */
    public void removeSwipeAction(){
        this.resetHolder();
        this.canSwipeLeft = false;
    }
    /**
     * Attached to the undo button, so tapping it animates the swipe layout from its current open
     * or closed state to the other one.
     */
    private View.OnClickListener toggleSwipeLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swipeLayout.toggle(true);
        }
    };

    /**
     * Field initializers run after super(view), so itemView is already set when this reads its
     * context.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(itemView.getContext(), new OnSwipeTouchListener.SwipeTouchListener() {
        @Override
        public void onSwipeLeft() {
            // Swipes before any bind, on a selected row, or after removeSwipeAction stop here.
            if(isSelected || order == null || canSwipeLeft == false){
                return;
            }
            // Only the find-shipper, wait-for-pickup and delivering statuses reach the listener.
            // Drop-off, return, cancel and any other status drop the swipe.
            switch (order.getStatus()){
                case BaseOrder.STATUS_FIND_SHIPPER:
                case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                case BaseOrder.STATUS_DELIVERING:
                    // A non-null tag means the description is expanded. It is collapsed back to
                    // five lines first, and the listener is called 200 ms later instead of at
                    // once.
                    if(showMoreText.getTag() != null){
                        orderDescText.setMaxLines(5);
                        showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                        showMoreText.setTag(null);

                        // A Handler built without a looper uses the calling thread's looper, which
                        // is the UI thread for touch events, so the runnable runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRowSwipeLeft(ShipperNewOrderHolder.this, order);
                            }
                        },200);
                    } else {
                        listener.onRowSwipeLeft(ShipperNewOrderHolder.this, order);
                    }
                    break;
                case BaseOrder.STATUS_DROP_OFF:
                case BaseOrder.STATUS_RETURN:
                case BaseOrder.STATUS_CANCEL:
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onSwipeRight() {

        }
        @Override
        public void onSingleTapConfirmed() {
            // A tap follows the same collapse-then-delay path as a left swipe. Unlike a swipe, it
            // reaches the listener whatever the status or selection.
            if(showMoreText.getTag() != null){
                orderDescText.setMaxLines(5);
                showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                showMoreText.setTag(null);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRowClicked(ShipperNewOrderHolder.this, order);
                    }
                },200);
            } else {
                listener.onRowClicked(ShipperNewOrderHolder.this, order);
            }
        }
    });

    public ShipperNewOrderHolder(View view, ShipperNewOrderHolderListener _listener) {
        super(view);

        listener = _listener;
        binding = DataBindingUtil.bind(view);

        initView(view);
    }

    public void initView(View view){
        orderDescText = (TextView) view.findViewById(R.id.orderDescText);

        showMoreText = (TextView) view.findViewById(R.id.showMoreText);
        showMoreText.setPaintFlags(showMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        showMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link's tag holds the expanded state: null means collapsed, non-null means
                // expanded. Expanding reads the line count inside post, because the count is only
                // valid after layout, and then raises maxLines to that count.
                if(showMoreText.getTag() != null){
                    orderDescText.setMaxLines(5);
                    showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                    showMoreText.setTag(null);
                } else {
                    orderDescText.post(new Runnable() {
                        @Override
                        public void run() {
                            int numberOfLines = orderDescText.getLineCount();
                            orderDescText.setMaxLines(numberOfLines);
                        }
                    });
                    showMoreText.setText(showMoreText.getResources().getString(R.string.read_less));
                    showMoreText.setTag("");
                }
            }
        });

        txtStatus = (TextView) view.findViewById(R.id.orderStatusText);
        statusGoodAmount = (TextView) view.findViewById(R.id.orderGoodAmountText);
        statusShipAmount = (TextView) view.findViewById(R.id.orderShipAmountText);

        txtTimeStatus = (TextView) view.findViewById(R.id.orderTimeText);
        pickupAddressText = (TextView) view.findViewById(R.id.txtPickupAddress);
        userAvatarImage = (CircularImageView) view.findViewById(R.id.userAvatarImage);

        // The shipper-count view is hidden in every row this holder builds.
        view.findViewById(R.id.txtNumberShippers).setVisibility(View.GONE);
        hideOrderLayout = (LinearLayout) view.findViewById(R.id.hideOrderLayout);

        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        // Makes the right-menu buttons layout the view revealed by dragging from the right edge.
        // Status handling enables that edge for orders that can be hidden.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.rightMenuButtonsLayout));
        view.findViewById(R.id.undoHideOrderBtn).setOnClickListener(toggleSwipeLayoutListener);
        view.findViewById(R.id.hideOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHideOrder(ShipperNewOrderHolder.this, order);
            }
        });

        // The gesture listener sits on the order area, not the whole row, so the revealed menu
        // buttons keep their own clicks.
        view.findViewById(R.id.orderLayout).setOnTouchListener(onSwipeTouchListener);

        userAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClicked(ShipperNewOrderHolder.this, order);
            }
        });
    }

    /**
     * Puts the row into its most restricted swipe state. The status switch only ever turns
     * features back on from here.
     */
    private void resetHolder(){
        hideOrderLayout.setVisibility(View.GONE);
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(false);
    }

    /**
     * The order passed in decides the swipe edges, the hide panel and the status label. Every
     * visibility change here depends on isSelected, so bind must set that field before calling
     * this.
     */
    private void showSwipeLayoutsWithStatus(Order order, Context context){
        String tmpStr = "";
        switch (order.getStatus()){
            case BaseOrder.STATUS_FIND_SHIPPER:
                // When getBidStatus() returns 3, the row gets no swipe and no hide panel. Any
                // other value gets the hide panel and right swipe, unless the row is selected.
                if(order.getBidStatus() == 3){
                    this.resetHolder();
                    txtStatus.setVisibility(View.GONE);
                } else {
                    if(isSelected == false){
                        hideOrderLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setRightSwipeEnabled(true);
                    }
                    txtStatus.setVisibility(View.GONE);
                }
                break;
            // The wait-for-pickup and delivering cases allow only the left edge. This matches the
            // statuses for which onSwipeLeft calls the listener.
            case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                if(isSelected == false) {
                    swipeLayout.setLeftSwipeEnabled(true);
                }
                tmpStr = context.getResources().getString(R.string.order_status_1);
                txtStatus.setBackgroundResource(R.drawable.order_status_wait_to_pick_up_bg);
                break;
            case BaseOrder.STATUS_DELIVERING:
                if(isSelected == false) {
                    swipeLayout.setLeftSwipeEnabled(true);
                }
                tmpStr = context.getResources().getString(R.string.order_status_2);
                txtStatus.setBackgroundResource(R.drawable.order_status_delivery_bg);
                break;
            // Drop-off, return and cancel orders can be hidden by dragging from the right but
            // cannot be swiped left.
            case BaseOrder.STATUS_DROP_OFF:
                if(isSelected == false) {
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr = context.getResources().getString(R.string.order_status_3);
                txtStatus.setBackgroundResource(R.drawable.order_status_dropoff_bg);
                break;
            case BaseOrder.STATUS_RETURN:
                if(isSelected == false) {
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr = context.getResources().getString(R.string.order_status_4);
                txtStatus.setBackgroundResource(R.drawable.order_status_return_bg);
                break;
            case BaseOrder.STATUS_CANCEL:
                if(isSelected == false) {
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr = context.getResources().getString(R.string.order_status_5);
                txtStatus.setBackgroundResource(R.drawable.order_status_cancel_bg);
                break;
            default:
                break;
        }
        // tmpStr stays empty for find-shipper and unknown statuses, so any label left over from a
        // recycled row is cleared.
        txtStatus.setText(tmpStr);
    }

    public void bindOrderToView(Order _order, boolean _isSelected) {
        // These three fields are read later by the gesture and click handlers, so they must be set
        // before any other step.
        order = _order;
        isSelected = _isSelected;
        canSwipeLeft = true;

        // The status switch only turns swipe edges and the hide layout on, and hides the status
        // text. Resetting them here first stops a recycled row from keeping the previous order's
        // state.
        this.resetHolder();
        txtStatus.setVisibility(View.VISIBLE);
        Context context = itemView.getContext();

        showSwipeLayoutsWithStatus(_order, context);

        statusGoodAmount.setText(_order.getOrderGoodAmountString(context));
        statusShipAmount.setText(_order.getOrderShipAmountString(context));

        // For example, id 42 with message " Fragile " gives "#42: Fragile". A null message gives
        // "#42".
        if(_order.getOrderMessage() != null) {
            orderDescText.setText("#" + String.valueOf(_order.getOrderId()) + ": " + _order.getOrderMessage().trim());
        } else {
            orderDescText.setText("#" + String.valueOf(_order.getOrderId()));
        }

        // Collapse the description and hide the link, because a recycled row may still be expanded
        // from its previous order.
        showMoreText.setVisibility(View.GONE);
        showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
        showMoreText.setTag(null);
        orderDescText.setMaxLines(5);

        // The line count is only known after layout, so the check is posted. The link appears only
        // when the text needs more than five lines.
        orderDescText.post(new Runnable() {
            @Override
            public void run() {
                int numberOfLines = orderDescText.getLineCount();
                if(numberOfLines > 5){
                    showMoreText.setVisibility(View.VISIBLE);
                }
            }
        });

        txtTimeStatus.setText(PrettyTimeConvert.getTimePrettyTime(context, _order.getRequestTime()));
        pickupAddressText.setText(_order.getPickupAddressString());
        // Selection only changes the background here. Its effect on swiping was applied earlier
        // through isSelected.
        this.setSelectedView(_isSelected);
    }

    /**
     * The background is set on the order area, the same view that receives the gesture listener.
     */
    public void setSelectedView(boolean _isSelected){
        if(_isSelected){
            itemView.findViewById(R.id.orderLayout).setBackgroundResource(R.color.order_row_selected_bg);
        } else {
            itemView.findViewById(R.id.orderLayout).setBackgroundResource(R.drawable.row_order_bg);
        }
    }

    /**
     * Unlike resetHolder, this leaves the hide panel's visibility and canSwipeLeft unchanged. A
     * left swipe gesture on the order area can still reach the listener.
     */
    public void disableSwipeLayout(){
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(false);
    }
}
