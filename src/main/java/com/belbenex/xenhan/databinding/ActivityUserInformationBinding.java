/*
 * Connects the user information screen's layout to a BaseUser. It copies the display name, the
 * avatar, the prestige level and the like, dislike and finished-order counts into their views.
 * Setting the user, or a change to one of its observed fields, only marks bits in mDirtyFlags and
 * asks for a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose bits are set. bind checks the root's layout tag first, and the constructor maps the
 * layout's views into fields and forces a full first bind.
 */
package com.belbenex.xenhan.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

public class ActivityUserInformationBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views at indices 8 to 12 are found by their id, while the indices below 8 hold the views
     * that carry binding expressions.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.nav_header_container, 8);
        sViewsWithIds.put(R.id.userStatLayout, 9);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 10);
        sViewsWithIds.put(R.id.userRecyclerView, 11);
        sViewsWithIds.put(R.id.data_infor_textview, 12);
    }

    public final TextView dataInforTextview;
    public final RelativeLayout navHeaderContainer;
    public final TextView numberDislikeText;
    public final TextView numberDoneText;
    public final TextView numberLikeText;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final View toolbar;
    public final CircularImageView userAvatarImage;
    public final ImageView userLevelIcon;
    public final TextView userLevelText;
    public final RecyclerView userRecyclerView;
    public final LinearLayout userStatLayout;
    private BaseUser mUser;
    private final RelativeLayout mboundView0;
    public final TextView userNameText;
    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x40,
     * which every mask in executeBindings includes.
     */
    private long mDirtyFlags = -1L;

    public ActivityUserInformationBinding(DataBindingComponent bindingComponent, View root
    ) {
        // The 1 is the number of observed local fields: only the user, which setUser registers as
        // local field 0.
        super(bindingComponent, root, 1);
        // mapBindings fills 13 slots, one for each index read below. The setTag(null) calls that
        // follow clear the tags on the views that carry expressions.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.dataInforTextview = (TextView) bindings[12];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.navHeaderContainer = (RelativeLayout) bindings[8];
        this.numberDislikeText = (TextView) bindings[6];
        this.numberDislikeText.setTag(null);
        this.numberDoneText = (TextView) bindings[7];
        this.numberDoneText.setTag(null);
        this.numberLikeText = (TextView) bindings[5];
        this.numberLikeText.setTag(null);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[10];
        // toolbar reads the same slot 0 as mboundView0, so both fields refer to the root layout.
        this.toolbar = (View) bindings[0];
        this.toolbar.setTag(null);
        this.userAvatarImage = (CircularImageView) bindings[1];
        this.userAvatarImage.setTag(null);
        this.userLevelIcon = (ImageView) bindings[4];
        this.userLevelIcon.setTag(null);
        this.userLevelText = (TextView) bindings[3];
        this.userLevelText.setTag(null);
        this.userNameText = (TextView) bindings[2];
        this.userNameText.setTag(null);
        this.userRecyclerView = (RecyclerView) bindings[11];
        this.userStatLayout = (LinearLayout) bindings[9];
        // Tags the root so the binding can be found from the view, and invalidateAll then
        // schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask in executeBindings, so this bit alone makes all six view
            // groups update.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any dirty bit is still waiting for executeBindings to clear it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown variable ids leave the binding unchanged and are reported with false.
        boolean variableSet = true;
        switch (variableId) {
            case BR.user:
                setUser((BaseUser) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setUser(BaseUser User) {
        // Moves the change listener from the previous user to this one as local field 0, so later
        // field changes arrive in onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized (this) {
            // 0x1 means the whole user changed. It is in every mask, so every view rereads the new
            // user.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUser((BaseUser) object, fieldId);
        }
        return false;
    }

    // Dirty bits: 0x2 display name, 0x4 prestige, 0x8 order count, 0x10 likes, 0x20 dislikes
    private boolean onChangeUser(BaseUser User, int fieldId) {
        switch (fieldId) {
            // A notification covering all fields is treated like a new user and marks bit 0x1.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.displayName: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // For example, a change to nbrOrder sets 0x8, which matches only the 0x49 mask, so
            // only the finished-order count is reread and redrawn.
            case BR.nbrOrder: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case BR.prestige: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.userDislike: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case BR.userLike: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        // Returns false for fields that aren't observed, so no rebind is requested for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null user these defaults stay, so the three counters show "0" and the name and
        // avatar receive null.
        int userUserDislike = 0;
        java.lang.String stringUserUserDislike = null;
        int userUserLike = 0;
        java.lang.String stringUserUserLike = null;
        java.lang.String userAvatarUrl = null;
        int userPrestige = 0;
        java.lang.String stringUserNbrOrder = null;
        com.belbenex.xenhan.model.BaseUser user = mUser;
        java.lang.String userDisplayName = null;
        int userNbrOrder = 0;

        // 0x7f covers all seven bits, so every read is skipped when nothing is dirty.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Each mask is its field's own bit plus 0x1 and 0x40. For example, 0x61 is the dislike
            // bit 0x20 combined with those two.
            if ((dirtyFlags & 0x61L) != 0) {
                if (user != null) {
                    // read user.user_dislike
                    userUserDislike = user.getUserDislike();
                }
                // read String.valueOf(user.user_dislike)
                stringUserUserDislike = java.lang.String.valueOf(userUserDislike);
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (user != null) {
                    // read user.user_like
                    userUserLike = user.getUserLike();
                }
                // read String.valueOf(user.user_like)
                stringUserUserLike = java.lang.String.valueOf(userUserLike);
            }
            // The avatar has no bit of its own, so it is reread only when the whole user changes
            // or everything is invalidated.
            if ((dirtyFlags & 0x41L) != 0) {
                if (user != null) {
                    // read user.avatar_url
                    userAvatarUrl = user.getUserAvatar();
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                if (user != null) {
                    // read user.prestige
                    userPrestige = user.getPrestige();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (user != null) {
                    // read user.nbr_order
                    userNbrOrder = user.getNbrOrder();
                }
                // read String.valueOf(user.nbr_order)
                stringUserNbrOrder = java.lang.String.valueOf(userNbrOrder);
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (user != null) {
                    // read user.display_name
                    userDisplayName = user.getDisplayName();
                }
            }
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.numberLikeText.setText(stringUserUserLike);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.numberDislikeText.setText(stringUserUserDislike);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            this.numberDoneText.setText(stringUserNbrOrder);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            BaseUser.setAvatarUrl(this.userAvatarImage, userAvatarUrl);
        }
        // The single prestige value drives both the level icon's colour and the level text.
        if ((dirtyFlags & 0x45L) != 0) {
            BaseUser.setPrestigeColor(this.userLevelIcon, userPrestige);
            BaseUser.setPrestigeText(this.userLevelText, userPrestige);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            this.userNameText.setText(userDisplayName);
        }
    }

    public static ActivityUserInformationBinding bind(View view, DataBindingComponent bindingComponent) {
        // The incoming view must have a tag which is the layout name
        if (!"layout/activity_user_information_0".equals(view.getTag())) {
            // Any other tag, or no tag at all, throws here before the constructor casts any views.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUserInformationBinding(bindingComponent, view);
    }
}
