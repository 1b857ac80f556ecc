/*
 * Binds a BaseUser to the user-profile dialog layout. The constructor maps 28 views. setUser
 * registers the user as observable field 0 and marks it dirty. Property-change callbacks set one
 * bit per changed property, and executeBindings copies only the dirty values into the views. The
 * only state these paths share is the mDirtyFlags bit mask, read and written under the object's
 * lock. Bits 1 to 128 stand for the user object and its seven observed properties, and bit 256 is
 * the full-refresh bit that every mask in executeBindings includes.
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

import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseUser;
import com.mikhaellopez.circularimageview.CircularImageView;

public class DialogUserProfileBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout resource ids to slots 12 to 27 of the bindings array; the views found this way
     * are exposed as fields, but executeBindings never writes to them.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView btnFaceProfile;
    public final ImageView btnFaceSms;
    public final ImageView btnPhone;
    public final ImageView btnShipperLocation;
    public final ImageView btnSms;
    public final ImageView emailBtn;
    public final LinearLayout emailLayout;
    public final TextView emailText;
    public final RelativeLayout line1;
    public final RelativeLayout line2;
    public final RelativeLayout line3;
    public final RelativeLayout line4;
    public final RelativeLayout navHeaderContainer;
    public final TextView numberDislikeText;
    public final TextView numberDoneText;
    public final TextView numberLikeText;
    public final LinearLayout phoneProfileLayout;
    public final LinearLayout phoneTransactionLayout;
    public final TextView profilePhoneText;
    public final ImageView transactionCallBtn;
    public final TextView transactionPhoneText;
    public final ImageView transactionSmsBtn;
    public final CircularImageView userAvatarImage;
    public final ImageView userLevelIcon;
    public final TextView userLevelText;
    public final TextView userNameText;
    public final LinearLayout userStatLayout;
    /**
     * May be null, in which case executeBindings leaves the string views null and shows "0" in the
     * counters.
     */
    private BaseUser mUser;
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set; the constructor's invalidateAll call then replaces this with only
     * the full-refresh bit 256.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.nav_header_container, 12);
        sViewsWithIds.put(R.id.userStatLayout, 13);
        sViewsWithIds.put(R.id.btnShipperLocation, 14);
        sViewsWithIds.put(R.id.btnFaceProfile, 15);
        sViewsWithIds.put(R.id.btnFaceSms, 16);
        sViewsWithIds.put(R.id.line1, 17);
        sViewsWithIds.put(R.id.phoneTransactionLayout, 18);
        sViewsWithIds.put(R.id.transactionPhoneText, 19);
        sViewsWithIds.put(R.id.transactionCallBtn, 20);
        sViewsWithIds.put(R.id.transactionSmsBtn, 21);
        sViewsWithIds.put(R.id.line2, 22);
        sViewsWithIds.put(R.id.btnPhone, 23);
        sViewsWithIds.put(R.id.btnSms, 24);
        sViewsWithIds.put(R.id.line3, 25);
        sViewsWithIds.put(R.id.emailBtn, 26);
        sViewsWithIds.put(R.id.line4, 27);
    }

    public DialogUserProfileBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observable locals: only the user, which setUser registers as
        // local id 0.
        super(bindingComponent, root, 1);
        // Fills a 28-slot array: slot 0 is the root, slots 1 to 11 are the views executeBindings
        // writes, and slots 12 to 27 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.btnFaceProfile = (ImageView) bindings[15];
        this.btnFaceSms = (ImageView) bindings[16];
        this.btnPhone = (ImageView) bindings[23];
        this.btnShipperLocation = (ImageView) bindings[14];
        this.btnSms = (ImageView) bindings[24];
        this.emailBtn = (ImageView) bindings[26];
        this.emailLayout = (LinearLayout) bindings[10];
        // Tags are cleared only on the root and on the views in slots 1 to 11 that this class
        // writes; views that are only exposed as fields keep their tags.
        this.emailLayout.setTag(null);
        this.emailText = (TextView) bindings[11];
        this.emailText.setTag(null);
        this.line1 = (RelativeLayout) bindings[17];
        this.line2 = (RelativeLayout) bindings[22];
        this.line3 = (RelativeLayout) bindings[25];
        this.line4 = (RelativeLayout) bindings[27];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.navHeaderContainer = (RelativeLayout) bindings[12];
        this.numberDislikeText = (TextView) bindings[6];
        this.numberDislikeText.setTag(null);
        this.numberDoneText = (TextView) bindings[7];
        this.numberDoneText.setTag(null);
        this.numberLikeText = (TextView) bindings[5];
        this.numberLikeText.setTag(null);
        this.phoneProfileLayout = (LinearLayout) bindings[8];
        this.phoneProfileLayout.setTag(null);
        this.phoneTransactionLayout = (LinearLayout) bindings[18];
        this.profilePhoneText = (TextView) bindings[9];
        this.profilePhoneText.setTag(null);
        this.transactionCallBtn = (ImageView) bindings[20];
        this.transactionPhoneText = (TextView) bindings[19];
        this.transactionSmsBtn = (ImageView) bindings[21];
        this.userAvatarImage = (CircularImageView) bindings[1];
        this.userAvatarImage.setTag(null);
        this.userLevelIcon = (ImageView) bindings[4];
        this.userLevelIcon.setTag(null);
        this.userLevelText = (TextView) bindings[3];
        this.userLevelText.setTag(null);
        this.userNameText = (TextView) bindings[2];
        this.userNameText.setTag(null);
        this.userStatLayout = (LinearLayout) bindings[13];
        setRootTag(root);
        // Makes the first executeBindings pass fill every bound view, even before any user has
        // been set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The highest flag bit makes every binding refresh.
            this.mDirtyFlags = 256;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the full-refresh bit left by the
            // constructor.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Any other variable id is refused with false, and a value that is not a BaseUser
            // throws ClassCastException at the cast.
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
            // Bit 1 is part of every refresh mask, so setting a user, or null, rewrites all bound
            // views.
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
     * Maps each changed property id to its own dirty bit: _all to 1, displayName to 2, prestige to
     * 4, userLike to 8, userDislike to 16, nbrOrder to 32, userPhone to 64 and email to 128.
     * Returning true lets the base class schedule a rebind, while any other property returns false
     * and leaves the flags unchanged.
     */
    private boolean onChangeUser(BaseUser User, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == BR.displayName) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == BR.email) {
            synchronized (this) {
                this.mDirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == BR.prestige) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == BR.userPhone) {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        } else if (fieldId == BR.userDislike) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == BR.userLike) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId != BR.nbrOrder) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes and clears the flags under the lock, so a change that arrives during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String email = null;
        int nbrOrder = 0;
        int userLike = 0;
        String userDislikeText = null;
        String userPhone = null;
        String nbrOrderText = null;
        String userAvatar = null;
        BaseUser user = this.mUser;
        String userLikeText = null;
        int userPrestige = 0;
        int userDislike = 0;
        String displayName = null;
        // 511 is the union of all nine bits. Each inner mask combines one property bit with 1
        // (user set) and 256 (full refresh); for example, email uses 385 = 256 | 128 | 1.
        if ((511 & dirtyFlags) != 0) {
            if ((385 & dirtyFlags) != 0 && user != null) {
                email = user.getEmail();
            }
            if ((289 & dirtyFlags) != 0) {
                if (user != null) {
                    nbrOrder = user.getNbrOrder();
                }
                // With a null user the count stays 0, so the view shows "0" rather than being
                // blank, whereas string properties stay null.
                nbrOrderText = String.valueOf(nbrOrder);
            }
            if ((265 & dirtyFlags) != 0) {
                if (user != null) {
                    userLike = user.getUserLike();
                }
                userLikeText = String.valueOf(userLike);
            }
            if ((321 & dirtyFlags) != 0 && user != null) {
                userPhone = user.getUserPhone();
            }
            // The avatar has no property bit of its own (257 = 256 | 1), so it is reloaded only
            // when a user is set, _all fires or everything is invalidated.
            if ((257 & dirtyFlags) != 0 && user != null) {
                userAvatar = user.getUserAvatar();
            }
            if ((261 & dirtyFlags) != 0 && user != null) {
                userPrestige = user.getPrestige();
            }
            if ((273 & dirtyFlags) != 0) {
                if (user != null) {
                    userDislike = user.getUserDislike();
                }
                userDislikeText = String.valueOf(userDislike);
            }
            if ((259 & dirtyFlags) != 0 && user != null) {
                displayName = user.getDisplayName();
            }
        }
        // The same masks gate the view writes, so a pass triggered only by bit 8 (userLike)
        // updates numberLikeText and nothing else.
        if ((385 & dirtyFlags) != 0) {
            // The container is passed to BaseUser.setGoneIfNullOrEmpty with the same email that
            // fills the text; when the user is null that email is null.
            BaseUser.setGoneIfNullOrEmpty(this.emailLayout, email);
            this.emailText.setText(email);
        }
        if ((273 & dirtyFlags) != 0) {
            this.numberDislikeText.setText(userDislikeText);
        }
        if ((289 & dirtyFlags) != 0) {
            this.numberDoneText.setText(nbrOrderText);
        }
        if ((265 & dirtyFlags) != 0) {
            this.numberLikeText.setText(userLikeText);
        }
        if ((321 & dirtyFlags) != 0) {
            BaseUser.setGoneIfNullOrEmpty(this.phoneProfileLayout, userPhone);
            this.profilePhoneText.setText(userPhone);
        }
        if ((257 & dirtyFlags) != 0) {
            BaseUser.setAvatarUrl(this.userAvatarImage, userAvatar);
        }
        if ((261 & dirtyFlags) != 0) {
            // One prestige value drives both the level icon and the level text.
            BaseUser.setPrestigeColor(this.userLevelIcon, userPrestige);
            BaseUser.setPrestigeText(this.userLevelText, userPrestige);
        }
        if ((dirtyFlags & 259) != 0) {
            this.userNameText.setText(displayName);
        }
    }

    public static DialogUserProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag is accepted; any other tag, including null,
        // throws RuntimeException with the tag in the message.
        if ("layout/dialog_user_profile_0".equals(view.getTag())) {
            return new DialogUserProfileBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
