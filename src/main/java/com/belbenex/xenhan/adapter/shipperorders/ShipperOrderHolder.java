/*
 * Holds the views of one order row in a RecyclerView list and fills them from an Order on each
 * bind. bindOrderToView stores the order and the selection flag and clears the swipe state with
 * resetHolder. It then lets the order's status pick the label, its background and which swipe menu
 * may open, before filling in amounts, description, avatar, time and address. Taps and horizontal
 * swipes on the row body go through one OnSwipeTouchListener, which, like the avatar and hide
 * buttons, reports to the listener given at construction, passing the order from the last bind.
 * The description is capped at five lines, and the show-more link's tag records its state: null
 * means collapsed, any other value means expanded.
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
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OnSwipeTouchListener;
import com.belbenex.xenhan.util.PrettyTimeConvert;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShipperOrderHolder extends RecyclerView.ViewHolder {

    public TextView txtNumberTransfer;
    public TextView txtStatus,txtTimeStatus;
    TextView showMoreText;
    public TextView orderDescText, statusGoodAmount, statusShipAmount;
    private TextView pickupAddressText;
    public CircularImageView userAvatarImage;
    public SwipeLayout swipeLayout;
    // The swipe listener the adapter added at the last bind, taken off at the next one.
    SwipeLayout.SwipeListener swipeListener;
    private LinearLayout hideOrderLayout;


    /**
     * Set by DataBindingUtil.bind on the row view in the constructor and handed out through
     * getBinding.
     */
    ViewDataBinding binding;

    ShipperOrderHolderListener listener;
    /**
     * Stays null until the first bindOrderToView; the tap, avatar and hide callbacks pass it on as
     * it is.
     */
    Order order=null;
    /**
     * When true, left swipes are ignored and the status no longer shows the hide layout or changes
     * swipe edges.
     */
    boolean isSelected=false;
    /**
     * Set back to true on every bind; only removeSwipeAction clears it.
     */
    boolean canSwipeLeft=true;
    /**
     * Used by the undo button to open or close the swipe layout with animation.
     */
    private View.OnClickListener toggleSwipeLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swipeLayout.toggle(true);
        }
    };

    /**
     * Field initializers run after super(itemView) in the constructor, so itemView is already set
     * here; initView later attaches this listener to the order layout.
     */
    public OnSwipeTouchListener onSwipeTouchListener=new OnSwipeTouchListener(itemView.getContext(), new OnSwipeTouchListener.SwipeTouchListener() {
        @Override
        public void onSwipeLeft() {
            // Selected rows never forward left swipes.
            if(isSelected)
                return;
            if(order!=null && canSwipeLeft){

                // order status codes that allow a swipe-left action
                switch (order.getStatus()) {
                    case BaseOrder.STATUS_FIND_SHIPPER:
                    case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                    case BaseOrder.STATUS_DELIVERING:
                    case BaseOrder.STATUS_PENDING:
                        // If the description is expanded, it is first collapsed back to five lines
                        // and the listener call is posted 200 ms later. Otherwise it is called at
                        // once. Statuses not listed fall out of the switch and do nothing.
                        if(showMoreText.getTag()!=null){
                            orderDescText.setMaxLines(5);
                            showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                            showMoreText.setTag(null);

                            // new Handler() uses the looper of the calling thread, here the one
                            // delivering touch events.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRowSwipeLeft(ShipperOrderHolder.this, order);
                                }
                            }, 200);
                        }
                        else
                            listener.onRowSwipeLeft(ShipperOrderHolder.this, order);
                        break;
                }
            }
        }
        @Override
        public void onSwipeRight() {
        }
        @Override
        public void onSingleTapConfirmed(){
            // Same collapse-then-delay step as a left swipe, but for every status and every order
            // value, including null before the first bind.
            if(showMoreText.getTag()!=null){
                orderDescText.setMaxLines(5);
                showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                showMoreText.setTag(null);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRowClicked(ShipperOrderHolder.this, order);
                    }
                }, 200);
            }
            else
                listener.onRowClicked(ShipperOrderHolder.this, order);
        }
    });

    /**
     * The binding is made first, then the listener is stored, and only then does initView wire the
     * click handlers that use it.
     */
    public ShipperOrderHolder(final View itemView, ShipperOrderHolderListener listener) {
        super(itemView);

        this.binding= DataBindingUtil.bind(itemView);
        this.listener=listener;
        initView(itemView);
    }
    public ViewDataBinding getBinding(){
        return binding;
    }
    public void initView(View itemView) {

        this.txtNumberTransfer = (TextView) itemView.findViewById(R.id.txtNumberTransfer);
        this.orderDescText = (TextView) itemView.findViewById(R.id.orderDescText);
        this.showMoreText = (TextView) itemView.findViewById(R.id.showMoreText);
        showMoreText.setPaintFlags(showMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        showMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state: collapse to five lines, switch the link text back and clear the
                // tag.
                if(showMoreText.getTag()!=null){
                    orderDescText.setMaxLines(5);
                    showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
                    showMoreText.setTag(null);
                }
                else{
                    // The line count is read in a posted runnable, after the view has laid out its
                    // text, and becomes the new cap so all of it shows. For example, 8 lines gives
                    // maxLines 8.
                    orderDescText.post(new Runnable() {
                        @Override
                        public void run() {
                            int lineCount = orderDescText.getLineCount();
                            orderDescText.setMaxLines(lineCount);
                        }
                    });
                    showMoreText.setText(showMoreText.getResources().getString(R.string.read_less));
                    // Any non-null tag marks the description as expanded; the empty string is only
                    // a marker.
                    showMoreText.setTag("");
                }
            }
        });
        this.txtStatus = (TextView) itemView.findViewById(R.id.orderStatusText);
        this.statusGoodAmount = (TextView) itemView.findViewById(R.id.orderGoodAmountText);
        this.statusShipAmount = (TextView) itemView.findViewById(R.id.orderShipAmountText);
        this.txtTimeStatus = (TextView) itemView.findViewById(R.id.orderTimeText);
        this.pickupAddressText = (TextView) itemView.findViewById(R.id.txtPickupAddress);
        this.userAvatarImage = (CircularImageView) itemView.findViewById(R.id.userAvatarImage);
        // The shipper count view is always hidden in this row.
        itemView.findViewById(R.id.txtNumberShippers).setVisibility(View.GONE);
        hideOrderLayout = (LinearLayout) itemView.findViewById(R.id.hideOrderLayout);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        // The right menu buttons are revealed by dragging from the right edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.rightMenuButtonsLayout));
        itemView.findViewById(R.id.undoHideOrderBtn).setOnClickListener(toggleSwipeLayoutListener);
        itemView.findViewById(R.id.hideOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHideOrder(ShipperOrderHolder.this,order);
            }
        });
        // Taps and swipes on the order body go through the gesture listener instead of a click
        // listener.
        itemView.findViewById(R.id.orderLayout).setOnTouchListener(onSwipeTouchListener);
        this.userAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAvatarClicked(ShipperOrderHolder.this,order);
            }
        });

    }

    /**
     * Baseline for each bind: hide layout gone and both swipe edges off.
     * showSwipeLayoutsWithStatus turns back on only what the status allows. canSwipeLeft is left
     * as it is.
     */
    public void resetHolder(){
        this.hideOrderLayout.setVisibility(View.GONE);
        this.swipeLayout.setLeftSwipeEnabled(false);
        this.swipeLayout.setRightSwipeEnabled(false);
    }

    /**
     * Also blocks the swipe-left callback until the next bind sets canSwipeLeft back to true.
     */
    public void removeSwipeAction(){
        resetHolder();
        this.canSwipeLeft=false;
    }

    /**
     * Relies on resetHolder having just run, so any edge not enabled here stays off. For example,
     * an unselected DROP_OFF order gets the hide layout, right swipe, the order_status_3 label and
     * the drop-off background.
     */
    private void showSwipeLayoutsWithStatus(Order order,Context context){

        String tmpStr="";
        switch (order.getStatus()) {
            case BaseOrder.STATUS_FIND_SHIPPER:

                if(!isSelected){
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(false);
                }
                // Bid status 6 gets the pending label and background; any other value gets the
                // wait-for-shipper ones.
                if(order.getBidStatus()==6){
                    tmpStr=context.getResources().getString(R.string.status_pending);
                    txtStatus.setBackgroundResource(R.drawable.order_status_pending_bg);
                }
                else{
                    tmpStr=context.getResources().getString(R.string.status_wait_to_pick_up_shipper);
                    txtStatus.setBackgroundResource(R.drawable.order_status_wait_shipper_bg);
                }
                txtStatus.setVisibility(View.VISIBLE);
                break;
            case BaseOrder.STATUS_WAIT_FOR_PICKUP:
                // Left swipe is already off after resetHolder; only the label and background
                // change.
                if(!isSelected)
                    swipeLayout.setLeftSwipeEnabled(false);
                tmpStr=context.getResources().getString(R.string.order_status_1);
                txtStatus.setBackgroundResource(R.drawable.order_status_wait_to_pick_up_bg);
                break;
            case BaseOrder.STATUS_DELIVERING:
                if(!isSelected)
                    swipeLayout.setLeftSwipeEnabled(false);
                tmpStr=context.getResources().getString(R.string.order_status_2);
                txtStatus.setBackgroundResource(R.drawable.order_status_delivery_bg);
                txtStatus.setVisibility(View.VISIBLE);
                break;
            case BaseOrder.STATUS_DROP_OFF:
                // DROP_OFF, RETURN and CANCEL are the only statuses that enable right swipe, and
                // only on unselected rows.
                if(!isSelected){
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr=context.getResources().getString(R.string.order_status_3);
                txtStatus.setBackgroundResource(R.drawable.order_status_dropoff_bg);
                txtStatus.setVisibility(View.VISIBLE);
                break;
            case BaseOrder.STATUS_RETURN:
                if(!isSelected){
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr=context.getResources().getString(R.string.order_status_4);
                txtStatus.setBackgroundResource(R.drawable.order_status_return_bg);
                txtStatus.setVisibility(View.VISIBLE);
                break;
            case BaseOrder.STATUS_CANCEL:
                if(!isSelected){
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(true);
                }
                tmpStr=context.getResources().getString(R.string.order_status_5);
                txtStatus.setBackgroundResource(R.drawable.order_status_cancel_bg);
                txtStatus.setVisibility(View.VISIBLE);
                break;
            case BaseOrder.STATUS_PENDING:
                if(!isSelected){
                    hideOrderLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRightSwipeEnabled(false);
                }
                tmpStr=context.getResources().getString(R.string.status_pending);
                txtStatus.setBackgroundResource(R.drawable.order_status_pending_bg);
                txtStatus.setVisibility(View.VISIBLE);
                break;
        }
        // A status matching no case leaves tmpStr empty, so the label text is cleared while its
        // background and visibility stay as before.
        txtStatus.setText(tmpStr);
    }

    public void bindOrderToView(Order order,boolean _isSelected){

        // The order and the flag must be stored before showSwipeLayoutsWithStatus, which reads
        // isSelected.
        this.order=order;
        this.isSelected=_isSelected;
        // Restored so that a recycled holder that went through removeSwipeAction can swipe again.
        this.canSwipeLeft=true;
        resetHolder();
        final Context context=itemView.getContext();

        showSwipeLayoutsWithStatus(order,context);

        statusGoodAmount.setText(order.getOrderGoodAmountString(context));
        statusShipAmount.setText(order.getOrderShipAmountString(context));

        // For example, id 42 with message " Fragile box " shows "#42: Fragile box".
        orderDescText.setText("#"+String.valueOf(order.getOrderId())+": "+order.getOrderMessage().trim());
        // The collapsed state is reset on every bind, since the holder may come from a row that
        // was left expanded.
        showMoreText.setVisibility(View.GONE);
        showMoreText.setText(showMoreText.getResources().getString(R.string.read_more));
        showMoreText.setTag(null);
        orderDescText.setMaxLines(5);
        // Posted so the line count is read after layout; the link appears only when the text
        // reports more than five lines.
        orderDescText.post(new Runnable() {
            @Override
            public void run() {
                if(orderDescText.getLineCount()>5){
                    showMoreText.setVisibility(View.VISIBLE);
                }
            }
        });
        // Uses the merchant's avatar through ImageLoader with the shared options, or the no-avatar
        // drawable when there is no merchant or no avatar.
        if (order.getMerchant() != null && order.getMerchant().getUserAvatar() != null) {
            ImageLoader.getInstance().displayImage(order.getMerchant().getUserAvatar(), userAvatarImage, AppConfig.imageLoaderOptions);
        } else {
            userAvatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_avatar));
        }
        txtTimeStatus.setText(PrettyTimeConvert.getTimePrettyTime(context, order.getRequestTime()));

        pickupAddressText.setText(order.getPickupAddressString());
        // Shows the merchant's order count, or empty text when the order has no merchant.
        if(order.getMerchant() != null)
            txtNumberTransfer.setText(String.valueOf(order.getMerchant().getNbrOrder()));
        else
            txtNumberTransfer.setText("");
        setSelectedView(_isSelected);
    }

    /**
     * The selected row gets a flat colour; others get the normal row drawable.
     */
    public void setSelectedView(boolean _isSelected){
        if(_isSelected)
            itemView.findViewById(R.id.orderLayout).setBackgroundResource(R.color.order_row_selected_bg);
        else
            itemView.findViewById(R.id.orderLayout).setBackgroundResource(R.drawable.row_order_bg);
    }
    /**
     * Unlike resetHolder, this leaves the hide layout's visibility and canSwipeLeft unchanged.
     */
    public void disableSwipeLayout(){
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(false);
    }

    /**
     * Each callback receives this holder and the order from its last bind.
     */
    public interface ShipperOrderHolderListener{
        public void onRowClicked(RecyclerView.ViewHolder c,Order order);
        public void onRowSwipeLeft(RecyclerView.ViewHolder c,Order order);

        public void onAvatarClicked(RecyclerView.ViewHolder c,Order order);

        public void onHideOrder(RecyclerView.ViewHolder c,Order order);
    }
}
