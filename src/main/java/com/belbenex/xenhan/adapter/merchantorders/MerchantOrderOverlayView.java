/*
 * Drives an overlay held in a layout inflated elsewhere: this View subclass never draws anything
 * itself and only holds references into the passed-in view tree. showOverlay turns one RowObject
 * into rows for the recycler adapter, moves the content block down by a top margin and fades the
 * whole item view in. Taps on empty parts of the recycler, on the padding block, on the item view
 * or on the recycler itself fade the overlay out and call hideOverlay. Actions from the adapter's
 * rows are relayed unchanged to the host listener.
 */
package com.belbenex.xenhan.adapter.merchantorders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.adapter.RowObject.RowObjectType;
import com.belbenex.xenhan.util.TouchyRecyclerView;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;

/**
 * Lint is silenced because the class has only this custom constructor, not the standard ones a
 * layout inflater would call.
 */
@SuppressLint("ViewConstructor")
public class MerchantOrderOverlayView extends View {

    /**
     * The host implements these. The adapter's callbacks of the same names are forwarded here
     * one-to-one.
     */
    public interface MerchantOrderOverlayViewListener {
        void showProfile(RowObject object);
        void pickupOrder(RowObject object, double goodAmount, double shipAmount, double merchantShip, double customerShip);
        void cancelOrder(RowObject object, String cancel);
        void hideOverlay();
        void chooseBid(RowObject object, String message);
    }

    TouchyRecyclerView overlayRecyclerView;
    MerchantOrderOverlayViewListener listener;
    public MerchantOverlayAdapter mAdapter;

    /**
     * Root of the inflated overlay. All fades and visibility checks act on it, not on this View.
     */
    View itemView;

    RelativeLayout contentLayout;
    RelativeLayout paddingLayout;

    /**
     * Fields must be set before showOverlay or showHide is called. The constructor looks up the
     * views by id and throws a ClassCastException if they are not the expected types.
     */
    public MerchantOrderOverlayView(final Activity context, View view, final MerchantOrderOverlayViewListener listener) {
        super(context);
        itemView = view;
        overlayRecyclerView = (TouchyRecyclerView) view.findViewById(R.id.overlayRecyclerView);
        overlayRecyclerView.setOnNoChildClickListener(new TouchyRecyclerView.OnNoChildClickListener() {
            @Override
            public void onNoChildClick() {
                listener.hideOverlay();
                showHide(false);
                // Only the no-child tap also hides the soft keyboard.
                Utils.hideKeySoft(context);
            }
        });
        this.listener = listener;
        mAdapter = new MerchantOverlayAdapter(context, new MerchantOverlayAdapter.MerchantOverlayAdapterListener() {
            @Override
            public void chooseBid(RowObject object, String message) {
                listener.chooseBid(object, message);
            }

            @Override
            public void showProfile(RowObject object) {
                listener.showProfile(object);
            }

            @Override
            public void pickupOrder(RowObject object, double goodAmount, double shipAmount, double merchantShip, double customerShip) {
                listener.pickupOrder(object, goodAmount, shipAmount, merchantShip, customerShip);
            }

            @Override
            public void cancelOrder(RowObject object, String cancel) {
                listener.cancelOrder(object, cancel);
            }

            // This callback reads paddingLayout, which is assigned only after the adapter is
            // built. It therefore depends on the constructor having finished.
            @Override
            public void updateHeightOfRecycleView(int height) {
                int fHeight = overlayRecyclerView.getHeight();
                // The padding block's bottom margin is set to the unused space below the rows. For
                // example, with the recycler 800 px tall and rows of 500 px, the margin becomes
                // 300. If the rows fill the recycler, the margin is left as it was; showOverlay
                // resets it to 0.
                if(height < fHeight) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) paddingLayout.getLayoutParams();
                    relativeParams.bottomMargin = fHeight - height;
                    paddingLayout.setLayoutParams(relativeParams);
                }

            }
        });
        overlayRecyclerView.setAdapter(mAdapter);
        overlayRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        paddingLayout = (RelativeLayout) view.findViewById(R.id.paddingLayout);
        paddingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHide(false);
                listener.hideOverlay();
            }
        });
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showHide(false);
                listener.hideOverlay();
            }
        });

        overlayRecyclerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showHide(false);
                listener.hideOverlay();
            }
        });
    }

    /**
     * Rows are set, the list is scrolled to the top and the fade-in is started before the margins
     * change. Both margin updates go through setLayoutParams so a new layout pass is requested.
     */
    public void showOverlay(int marginTop, RowObject object) {
        ArrayList<RowObject> tmp = new ArrayList<>();
        // List-type objects expand into one row per element. A bid list of three entries gives
        // three OBJECT_BID rows. A list type whose payload is not an ArrayList gives an empty
        // adapter.
        if(object.type == RowObjectType.OBJECT_BID_LIST) {
            ArrayList bids = null;
            if(object.getObject() instanceof ArrayList) {
                bids = (ArrayList) object.getObject();
            }
            if(bids != null) {
                for (Object b: bids) {
                    tmp.add(new RowObject(b, RowObjectType.OBJECT_BID));
                }
            }
        }else if(object.type == RowObjectType.OBJECT_SHIPPER_LIST) {
            ArrayList shippers = null;
            if(object.getObject() instanceof ArrayList) {
                shippers = (ArrayList) object.getObject();
            }
            if(shippers != null) {
                for (Object b: shippers) {
                    tmp.add(new RowObject(b, RowObjectType.OBJECT_SHIPPER));
                }
            }
        }else {
            // Any other type is shown as a single row unchanged.
            tmp.add(object);
        }
        mAdapter.setObjects(tmp);
        ((LinearLayoutManager) overlayRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        showHide(true);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        relativeParams.topMargin = marginTop;
        contentLayout.setLayoutParams(relativeParams);
        RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) paddingLayout.getLayoutParams();
        // Clears padding left from an earlier, shorter list. The adapter's height callback can
        // raise it again.
        relativeParams1.bottomMargin = 0;
        paddingLayout.setLayoutParams(relativeParams1);
    }

    /**
     * Returns OBJECT_UNKNOWN when the adapter has no first object, so callers need not check for
     * null.
     */
    public RowObject.RowObjectType firstRowType() {
        RowObject ro = mAdapter.getFirstObject();
        return ro != null ? ro.type : RowObjectType.OBJECT_UNKNOWN;
    }

    /**
     * The visibility checks keep repeated calls from restarting a fade from zero. The view stays
     * VISIBLE for the whole 500 ms fade-out and only becomes INVISIBLE when it ends, so isVISIBLE
     * reports true during it.
     */
    public void showHide(boolean show) {
        if(show) {
            if(itemView.getVisibility() == View.INVISIBLE) {
                itemView.setVisibility(View.VISIBLE);
                // Starts from fully transparent so the fade always runs from 0 to 1 after the view
                // was hidden.
                itemView.setAlpha(0f);
                itemView.animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                itemView.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                // A fade-out still running is turned back into a fade-in, without its end hiding
                // the view.
                itemView.animate().setListener(null).alpha(1f).setDuration(500);
            }
        }else {
            if(itemView.getVisibility() == View.VISIBLE) {
                itemView.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                itemView.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
    }

    /**
     * Moves the content block without reloading rows, resetting padding or changing visibility.
     */
    public void updateMarginTop(int marginTop) {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        relativeParams.topMargin = marginTop;
        contentLayout.setLayoutParams(relativeParams);
    }

    /**
     * Also true while a fade-in runs, because the view is made VISIBLE before its alpha animates.
     */
    public boolean isVISIBLE() {
        return itemView.getVisibility() == View.VISIBLE;
    }
}
