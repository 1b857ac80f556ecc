/*
 * Binds a BaseUser to a merchant-order row layout. executeBindings writes only the avatar block,
 * the shipper name, the joined date, the transfer count and the level icon, while the views looked
 * up through sViewsWithIds are only exposed as fields. setUser registers the user as observable
 * field 0 and marks it dirty, onChangeUser sets one bit per observed property, and executeBindings
 * copies the dirty values into the views. The mDirtyFlags bit mask, guarded by the object's lock,
 * is the only state these paths share. Bits 1 to 16 stand for the user object and its four
 * observed properties, and bit 32 is the full-refresh bit included in every mask.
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

public class RowMerchantOrderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 to 33 of the bindings array are found through these resource ids, and
     * executeBindings writes to none of those views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout avatarLayout;
    public final ImageView createOrderTimeIcon;
    public final LinearLayout descLayout;
    public final TextView expandTextView;
    public final ImageView feeIcon;
    public final ImageView goodAmountIcon;
    public final TextView hideOrderButton;
    public final LinearLayout hideOrderLayout;
    public final ImageView imageView;
    public final TextView joinedDateText;
    public final ImageView merchantOrCreatorIcon;
    public final TextView merchantOrCreatorNameText;
    public final LinearLayout midLayout;
    public final TextView numberShippersGotNotificationText;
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
    public final ImageView userLevelIcon;
    /**
     * May be null. executeBindings passes this object itself, not just its values, to the two
     * visibility helpers.
     */
    private BaseUser mUser;
    private final LinearLayout mboundView0;
    /**
     * Every bit stays set until the constructor's invalidateAll call narrows the mask to 32.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.swipe, 7);
        sViewsWithIds.put(R.id.rightMenuButtonsLayout, 8);
        sViewsWithIds.put(R.id.hideOrderLayout, 9);
        sViewsWithIds.put(R.id.hideOrderButton, 10);
        sViewsWithIds.put(R.id.undoHideOrderBtn, 11);
        sViewsWithIds.put(R.id.orderLayout, 12);
        sViewsWithIds.put(R.id.avatarLayout, 13);
        sViewsWithIds.put(R.id.txtNumberShippers, 14);
        sViewsWithIds.put(R.id.imageView, 15);
        sViewsWithIds.put(R.id.orderInfoLayout, 16);
        sViewsWithIds.put(R.id.orderTopLayout, 17);
        sViewsWithIds.put(R.id.orderStatusText, 18);
        sViewsWithIds.put(R.id.numberShippersGotNotificationText, 19);
        sViewsWithIds.put(R.id.descLayout, 20);
        sViewsWithIds.put(R.id.expand_text_view, 21);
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
        sViewsWithIds.put(R.id.merchantOrCreatorIcon, 32);
        sViewsWithIds.put(R.id.merchantOrCreatorNameText, 33);
    }

    public RowMerchantOrderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Fills 34 slots: slot 0 is the root, slots 1 to 6 are the views executeBindings writes,
        // and slots 7 to 33 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds);
        this.avatarLayout = (RelativeLayout) bindings[13];
        this.createOrderTimeIcon = (ImageView) bindings[24];
        this.descLayout = (LinearLayout) bindings[20];
        this.expandTextView = (TextView) bindings[21];
        this.feeIcon = (ImageView) bindings[28];
        this.goodAmountIcon = (ImageView) bindings[26];
        this.hideOrderButton = (TextView) bindings[10];
        this.hideOrderLayout = (LinearLayout) bindings[9];
        this.imageView = (ImageView) bindings[15];
        this.joinedDateText = (TextView) bindings[3];
        // Tags are cleared only on the root and on slots 1 to 6, the views this class writes.
        this.joinedDateText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.merchantOrCreatorIcon = (ImageView) bindings[32];
        this.merchantOrCreatorNameText = (TextView) bindings[33];
        this.midLayout = (LinearLayout) bindings[23];
        this.numberShippersGotNotificationText = (TextView) bindings[19];
        this.orderGoodAmountText = (TextView) bindings[27];
        this.orderInfoLayout = (RelativeLayout) bindings[16];
        this.orderLayout = (RelativeLayout) bindings[12];
        this.orderShipAmountText = (TextView) bindings[29];
        this.orderStatusText = (TextView) bindings[18];
        this.orderTimeText = (TextView) bindings[31];
        this.orderTopLayout = (RelativeLayout) bindings[17];
        this.rightMenuButtonsLayout = (LinearLayout) bindings[8];
        this.shipperNameText = (TextView) bindings[6];
        this.shipperNameText.setTag(null);
        this.showMoreText = (TextView) bindings[22];
        this.subLayoutAvatar = (LinearLayout) bindings[1];
        this.subLayoutAvatar.setTag(null);
        this.swipe = (SwipeLayout) bindings[7];
        this.timeLayout = (RelativeLayout) bindings[30];
        this.txtNumberShippers = (TextView) bindings[14];
        this.txtNumberTransfer = (TextView) bindings[4];
        this.txtNumberTransfer.setTag(null);
        this.txtPickupAddress = (TextView) bindings[25];
        this.undoHideOrderBtn = (TextView) bindings[11];
        this.userAvatarImage = (CircularImageView) bindings[2];
        this.userAvatarImage.setTag(null);
        this.userLevelIcon = (ImageView) bindings[5];
        this.userLevelIcon.setTag(null);
        setRootTag(root);
        // Makes the first pass fill every bound view, using empty or zero values when no user has
        // been set yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The highest flag bit makes every binding refresh.
            this.mDirtyFlags = 32;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit remains set, including right after construction.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Any other variable id returns false, and a value that is not a BaseUser throws
            // ClassCastException at the cast.
            case BR.user:
                setUser((BaseUser) variable);
                return true;
            default:
                return false;
        }
    }

    public void setUser(BaseUser User) {
        // Registers this user as observable local 0, so its later property changes reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized (this) {
            // Bit 1 appears in all five refresh masks, so replacing the user rewrites every bound
            // view.
            this.mDirtyFlags |= 1;
        }
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUser((BaseUser) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Maps each property to its bit: _all to 1, joinedDateString to 2, nbrOrder to 4, prestige to
     * 8 and displayName to 16. Other property ids, such as email or userPhone, return false
     * because no view in this row is bound to them.
     */
    private boolean onChangeUser(BaseUser User, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == BR.joinedDateString) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == BR.nbrOrder) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == BR.prestige) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId != BR.displayName) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshots and clears the flags under the lock, so a change made during this pass is
            // kept for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int nbrOrder = 0;
        String nbrOrderText = null;
        String joinedDate = null;
        String userAvatar = null;
        BaseUser user = this.mUser;
        int prestige = 0;
        String displayName = null;
        // 63 = 32 | 16 | 8 | 4 | 2 | 1, the union of every bit this class uses.
        if ((63 & dirtyFlags) != 0) {
            if ((37 & dirtyFlags) != 0) {
                if (user != null) {
                    nbrOrder = user.getNbrOrder();
                }
                // A null user leaves nbrOrder at 0, so txtNumberTransfer shows "0".
                nbrOrderText = String.valueOf(nbrOrder);
            }
            if ((35 & dirtyFlags) != 0 && user != null) {
                joinedDate = user.getJoinedDateString();
            }
            if ((33 & dirtyFlags) != 0 && user != null) {
                userAvatar = user.getUserAvatar();
            }
            if ((41 & dirtyFlags) != 0 && user != null) {
                prestige = user.getPrestige();
            }
            if ((49 & dirtyFlags) != 0 && user != null) {
                displayName = user.getDisplayName();
            }
        }
        if ((35 & dirtyFlags) != 0) {
            this.joinedDateText.setText(joinedDate);
        }
        if ((49 & dirtyFlags) != 0) {
            this.shipperNameText.setText(displayName);
        }
        // Mask 33 = 32 | 1 fires only when the user object itself is replaced, _all fires or
        // everything is invalidated. A displayName change alone (bit 16, mask 49) updates the name
        // text but does not re-run these three calls.
        if ((33 & dirtyFlags) != 0) {
            // Both helpers receive the user rather than a property, so setting a null user after a
            // real one passes null to each of them.
            BaseUser.setVisibleIfNotNull(this.shipperNameText, user);
            BaseUser.setGoneIfNull(this.subLayoutAvatar, user);
            BaseUser.setAvatarUrl(this.userAvatarImage, userAvatar);
        }
        if ((37 & dirtyFlags) != 0) {
            this.txtNumberTransfer.setText(nbrOrderText);
        }
        // Prestige only affects the icon here, since this row has no bound level text.
        if ((dirtyFlags & 41) != 0) {
            BaseUser.setPrestigeColor(this.userLevelIcon, prestige);
        }
    }

    public static RowMerchantOrderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root whose tag differs from this layout's tag by throwing RuntimeException.
        if ("layout/row_merchant_order_0".equals(view.getTag())) {
            return new RowMerchantOrderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
