/*
 * Drives an overlay built on an existing layout view: a TouchyRecyclerView of order or bid rows
 * inside a content area whose top margin places it on screen. showOverlay turns one RowObject into
 * adapter rows, scrolls to the first one, fades the layout view in and sets the margin. showHide
 * fades over 500 ms, using VISIBLE and INVISIBLE as the open and closed states. Actions from
 * ShipperOverlayAdapter go on to the ShipperOrderOverlayViewListener. The return action and the
 * dismissing taps also fade the overlay out and call hideOverlay.
 */
package com.belbenex.xenhan.adapter.shipperorders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.util.TouchyRecyclerView;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;

/**
 * All visible work targets the passed-in itemView; this View is only created with the activity.
 */
@SuppressLint("ViewConstructor")
public class ShipperOrderOverlayView extends View {

    /**
     * Its visibility is the overlay's open or closed state.
     */
    View itemView;
    TouchyRecyclerView overlayRecyclerView;
    ShipperOrderOverlayViewListener listener;
    ShipperOverlayAdapter mAdapter;
    RelativeLayout contentLayout;

    public ShipperOrderOverlayView(final Activity context, View _itemView, final ShipperOrderOverlayViewListener listener) {
        super(context);

        itemView=_itemView;
        overlayRecyclerView=(TouchyRecyclerView)_itemView.findViewById(R.id.overlayRecyclerView);
        // A tap where no row sits notifies the listener, fades out, then calls Utils.hideKeySoft
        // with the activity.
        overlayRecyclerView.setOnNoChildClickListener(new TouchyRecyclerView.OnNoChildClickListener() {
            @Override
            public void onNoChildClick() {
                listener.hideOverlay();
                showHide(false);
                Utils.hideKeySoft(context);
            }
        });
        this.listener=listener;

        // Cancel, pickup, bid and drop-off are forwarded unchanged and leave the overlay open.
        mAdapter = new ShipperOverlayAdapter(context, new ShipperOverlayAdapter.ShipperOverlayAdapterListener() {
            @Override
            public void cancelOrder(RowObject object,String reason) {
                listener.cancelOrder(object,reason);
            }

            @Override
            public void pickupOrder(RowObject object,double goodAmount,double shipAmount,double merchantShip,double customerShip) {
                listener.pickupOrder(object,goodAmount,shipAmount,merchantShip,customerShip);
            }

            @Override
            public void returnOrder(RowObject object,String description) {
                // Return alone closes the overlay and sends hideOverlay before forwarding the
                // action.
                showHide(false);
                listener.hideOverlay();
                listener.returnOrder(object,description);
            }

            @Override
            public void bidOrder(RowObject object, String description, String phoneNumber) {
                listener.bidOrder(object,description,phoneNumber);
            }

            @Override
            public void dropOffOrder(RowObject object,String description) {
                listener.dropOffOrder(object,description);
            }
        });

        overlayRecyclerView.setAdapter(mAdapter);
        overlayRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        contentLayout=(RelativeLayout)_itemView.findViewById(R.id.contentLayout);

        // Clicks on the root or on the recycler itself close the overlay like an empty-area tap,
        // but without the keyboard call.
        _itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHide(false);
                listener.hideOverlay();
            }
        });
        overlayRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHide(false);
                listener.hideOverlay();
            }
        });
    }

    /**
     * Moves the content area without touching rows or visibility.
     */
    public void updateMarginTop(int marginTop) {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        relativeParams.topMargin=marginTop;
        contentLayout.setLayoutParams(relativeParams);
    }

    public void showOverlay(int marginTop, RowObject object){

        ArrayList<RowObject> tmp=new ArrayList<>();

        // For example, a bid list holding three bids becomes three OBJECT_BID rows. An empty list
        // gives no rows, but the overlay still opens. The cast fails unless the object holds an
        // ArrayList.
        if(object.type== RowObject.RowObjectType.OBJECT_BID_LIST){
            ArrayList<Bid> bids=(ArrayList<Bid>)object.getObject();
            for(Bid b:bids){
                tmp.add(new RowObject(b, RowObject.RowObjectType.OBJECT_BID));
            }
        }
        else{
            tmp.add(object);
        }

        mAdapter.setObjects(tmp);

        LinearLayoutManager lm = (LinearLayoutManager) overlayRecyclerView.getLayoutManager();
        // Scrolls to the first row with no offset, so a reopened overlay starts at the top.
        lm.scrollToPositionWithOffset(0,0);

        showHide(true);

        // Same margin update as updateMarginTop, applied after the fade-in has started.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        relativeParams.topMargin=marginTop;
        contentLayout.setLayoutParams(relativeParams);

    }

    public void showHide(  boolean show) {
        if(show){
            // Only from INVISIBLE does it start fully transparent and fade to 1; the end listener
            // confirms VISIBLE.
            if(itemView.getVisibility() == View.INVISIBLE) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setAlpha(0f);
                itemView.animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(
                                    Animator animation) {
                                super.onAnimationEnd(animation);
                                itemView.setVisibility(View.VISIBLE);
                            }
                        });
            }
            else{
                // A fade-out still running is turned back into a fade-in, without its end hiding
                // the view.
                itemView.animate().setListener(null).alpha(1f).setDuration(500);
            }
        }
        else{
            // Hides only from VISIBLE. INVISIBLE is set when the fade ends, so isVISIBLE stays
            // true during the fade-out.
            if(itemView.getVisibility() == View.VISIBLE) {
                itemView.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(
                                    Animator animation) {
                                super.onAnimationEnd(animation);
                                itemView.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
    }

    public void refreshWhenLanguageDidChange(){
        // The adapter rebinds its rows and then runs its own language refresh.
        this.mAdapter.notifyDataSetChanged();
        mAdapter.refreshWhenLanguageDidChange();
    }

    /**
     * hideOverlay is called whenever the overlay closes through its own taps or a return action.
     */
    public interface ShipperOrderOverlayViewListener{
        public void cancelOrder(RowObject object,String reason);
        public void pickupOrder(RowObject object,double goodAmount,double shipAmount,double merchantShip,double customerShip);
        public void returnOrder(RowObject object,String description);
        public void dropOffOrder(RowObject object,String description);
        public void bidOrder(RowObject object,String description,String phoneNumber);

        public void hideOverlay();
    }

    public boolean isVISIBLE(){
        return (itemView.getVisibility() == View.VISIBLE);
    }
}
