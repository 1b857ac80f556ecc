/*
 * Holds typed references to every view of a swipeable order row and keeps five of those views in
 * step with one BaseUser. The constructor resolves the views from the layout and marks everything
 * dirty. setUser and later property-change callbacks then set bits in mDirtyFlags. executeBindings
 * runs once a rebind has been requested: it takes and clears those bits and pushes only the user
 * values whose bits are set. mDirtyFlags is the state shared between callers and the binding pass,
 * and it is read and written only inside synchronized(this) blocks.
 */
package com.belbenex.xenhan.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseUser;
import com.mikhaellopez.circularimageview.CircularImageView;

public class RowShipGetOrderBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views that only need a reference. Slots 0
     * to 5 hold the views that receive user values, and they are not listed here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout avatarLayout;
    public final ImageView createOrderTimeIcon;
    public final LinearLayout descLayout;
    public final ImageView feeIcon;
    public final ImageView goodAmountIcon;
    public final TextView hideOrderButton;
    public final LinearLayout hideOrderLayout;
    public final ImageView imageView;
    public final LinearLayout layoutContent;
    public final LinearLayout layoutInfo;
    public final LinearLayout midLayout;
    public final TextView orderDescText;
    public final TextView orderGoodAmountText;
    public final RelativeLayout orderInfoLayout;
    public final RelativeLayout orderLayout;
    public final TextView orderShipAmountText;
    public final TextView orderStatusText;
    public final TextView orderTimeText;
    public final RelativeLayout orderTopLayout;
    public final LinearLayout rightMenuButtonsLayout;
    public final TextView shipperNameText;
    public final TextView showMoreText;
    public final LinearLayout subLayoutAvatar;
    public final SwipeLayout swipe;
    public final RelativeLayout timeLayout;
    public final TextView txtNumberShippers;
    public final TextView txtNumberTransfer;
    public final TextView txtPickupAddress;
    public final TextView undoHideOrderBtn;
    public final CircularImageView userAvatarImage;
    public final TextView userJoinedTextView;
    public final ImageView userLevelIcon;
    /**
     * User currently shown. It may be null, in which case executeBindings writes default values.
     */
    private BaseUser mUser;
    /**
     * Bit set of pending changes: 0x1 is the whole user, 0x2 joinedDateString, 0x4 nbrOrder, 0x8
     * prestige, 0x10 displayName and 0x20 full invalidation. The constructor replaces the initial
     * -1 with 0x20 through invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        // Each slot number here must match the cast at the same index in the constructor; a
        // mismatch would give a ClassCastException or the wrong view.
        sViewsWithIds.put(R.id.swipe, 6);
        sViewsWithIds.put(R.id.rightMenuButtonsLayout, 7);
        sViewsWithIds.put(R.id.hideOrderLayout, 8);
        sViewsWithIds.put(R.id.hideOrderButton, 9);
        sViewsWithIds.put(R.id.undoHideOrderBtn, 10);
        sViewsWithIds.put(R.id.layoutContent, 11);
        sViewsWithIds.put(R.id.orderLayout, 12);
        sViewsWithIds.put(R.id.avatarLayout, 13);
        sViewsWithIds.put(R.id.txtNumberShippers, 14);
        sViewsWithIds.put(R.id.subLayoutAvatar, 15);
        sViewsWithIds.put(R.id.imageView, 16);
        sViewsWithIds.put(R.id.orderInfoLayout, 17);
        sViewsWithIds.put(R.id.orderTopLayout, 18);
        sViewsWithIds.put(R.id.orderStatusText, 19);
        sViewsWithIds.put(R.id.descLayout, 20);
        sViewsWithIds.put(R.id.orderDescText, 21);
        sViewsWithIds.put(R.id.showMoreText, 22);
        sViewsWithIds.put(R.id.midLayout, 23);
        sViewsWithIds.put(R.id.createOrderTimeIcon, 24);
        sViewsWithIds.put(R.id.txtPickupAddress, 25);
        sViewsWithIds.put(R.id.goodAmountIcon, 26);
        sViewsWithIds.put(R.id.orderGoodAmountText, 27);
        sViewsWithIds.put(R.id.feeIcon, 28);
        sViewsWithIds.put(R.id.orderShipAmountText, 29);
        sViewsWithIds.put(R.id.timeLayout, 30);
        sViewsWithIds.put(R.id.orderTimeText, 31);
    }

    public RowShipGetOrderBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observed objects; setUser registers the user as local field id 0.
        super(bindingComponent, root, 1);
        // Resolves the root's views into a 32-slot array (indices 0 to 31), using sViewsWithIds
        // for the views that only need a reference.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.avatarLayout = (RelativeLayout) bindings[13];
        this.createOrderTimeIcon = (ImageView) bindings[24];
        this.descLayout = (LinearLayout) bindings[20];
        this.feeIcon = (ImageView) bindings[28];
        this.goodAmountIcon = (ImageView) bindings[26];
        this.hideOrderButton = (TextView) bindings[9];
        this.hideOrderLayout = (LinearLayout) bindings[8];
        this.imageView = (ImageView) bindings[16];
        this.layoutContent = (LinearLayout) bindings[11];
        this.layoutInfo = (LinearLayout) bindings[0];
        // Tags on slots 0 to 5 serve only to locate these views during mapBindings, so they are
        // cleared once the reference is held.
        this.layoutInfo.setTag(null);
        this.midLayout = (LinearLayout) bindings[23];
        this.orderDescText = (TextView) bindings[21];
        this.orderGoodAmountText = (TextView) bindings[27];
        this.orderInfoLayout = (RelativeLayout) bindings[17];
        this.orderLayout = (RelativeLayout) bindings[12];
        this.orderShipAmountText = (TextView) bindings[29];
        this.orderStatusText = (TextView) bindings[19];
        this.orderTimeText = (TextView) bindings[31];
        this.orderTopLayout = (RelativeLayout) bindings[18];
        this.rightMenuButtonsLayout = (LinearLayout) bindings[7];
        this.shipperNameText = (TextView) bindings[5];
        this.shipperNameText.setTag(null);
        this.showMoreText = (TextView) bindings[22];
        this.subLayoutAvatar = (LinearLayout) bindings[15];
        this.swipe = (SwipeLayout) bindings[6];
        this.timeLayout = (RelativeLayout) bindings[30];
        this.txtNumberShippers = (TextView) bindings[14];
        this.txtNumberTransfer = (TextView) bindings[3];
        this.txtNumberTransfer.setTag(null);
        this.txtPickupAddress = (TextView) bindings[25];
        this.undoHideOrderBtn = (TextView) bindings[10];
        this.userAvatarImage = (CircularImageView) bindings[1];
        this.userAvatarImage.setTag(null);
        this.userJoinedTextView = (TextView) bindings[2];
        this.userJoinedTextView.setTag(null);
        this.userLevelIcon = (ImageView) bindings[4];
        this.userLevelIcon.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Forces the first binding pass to fill every bound view even if setUser is never called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs: 0x20 alone already matches every mask in
            // executeBindings, so other bits would add nothing.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id other than BR.user, so callers can tell that the variable does
        // not belong to this layout.
        boolean variableSet = true;
        switch (variableId) {
            case BR.user:
                setUser((BaseUser) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setUser(BaseUser User) {
        // Moves the change listener from the previous user to this one under local field id 0, so
        // later property changes reach onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized (this) {
            // Bit 0x1 matches every mask, so a new user refreshes all five views.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only id 0, the user, is registered; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0:
                return onChangeUser((BaseUser) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a property id from the user into its dirty bit and returns true so a rebind follows.
     * Unknown property ids return false and change nothing.
     */
    private boolean onChangeUser(BaseUser User, int fieldId) {
        switch (fieldId) {
            // BR._all means every property may have changed, so the whole-user bit is set.
            case BR._all:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case BR.displayName:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            case BR.joinedDateString:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            case BR.nbrOrder:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            case BR.prestige:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags in one locked step. A change that arrives while the views
            // are being written sets new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userNbrOrder = 0;
        java.lang.String stringUserNbrOrder = null;
        java.lang.String userJoinedDateString = null;
        java.lang.String userUserAvatar = null;
        // Reads mUser once, so the whole pass works on one object even if setUser runs meanwhile.
        com.belbenex.xenhan.model.BaseUser user = mUser;
        java.lang.String userDisplayName = null;
        int userPrestige = 0;

        // 0x3f covers all six bits; with none set, nothing is read.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Each mask is the field's own bit plus 0x1 and 0x20. For nbrOrder, 0x25 = 0x20 | 0x4
            // | 0x1, so a prestige-only change (0x8) gives 0x8 & 0x25 = 0 and the count is neither
            // read nor rewritten.
            if ((dirtyFlags & 0x25L) != 0) {
                if (user != null) {
                    userNbrOrder = user.getNbrOrder();
                }
                // Runs even with a null user, so the view then shows "0".
                stringUserNbrOrder = java.lang.String.valueOf(userNbrOrder);
            }
            if ((dirtyFlags & 0x23L) != 0) {
                if (user != null) {
                    userJoinedDateString = user.getJoinedDateString();
                }
            }
            if ((dirtyFlags & 0x21L) != 0) {
                if (user != null) {
                    userUserAvatar = user.getUserAvatar();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (user != null) {
                    userPrestige = user.getPrestige();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (user != null) {
                    userDisplayName = user.getDisplayName();
                }
            }
        }
        // The setters use the same masks as the reads above, so a view is written only when its
        // value was just computed. With a null user the texts are set to null and the prestige to
        // 0.
        if ((dirtyFlags & 0x31L) != 0) {
            this.shipperNameText.setText(userDisplayName);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            this.txtNumberTransfer.setText(stringUserNbrOrder);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            com.belbenex.xenhan.model.BaseUser.setAvatarUrl(this.userAvatarImage, userUserAvatar);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            this.userJoinedTextView.setText(userJoinedDateString);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            com.belbenex.xenhan.model.BaseUser.setPrestigeColor(this.userLevelIcon, userPrestige);
        }
    }
    
    /**
     * Binds an already inflated row. The root must carry the layout tag checked below; otherwise a
     * RuntimeException is thrown before any view is mapped.
     */
    public static RowShipGetOrderBinding bind(View view, DataBindingComponent bindingComponent) {
        // View tag
        Object tagObj = view.getTag();
        if (!"layout/row_ship_get_order_0".equals(tagObj)) {
            throw new RuntimeException("view tag isn't correct on view:" + tagObj);
        }
        return new RowShipGetOrderBinding(bindingComponent, view);
    }
}
