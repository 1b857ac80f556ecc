/*
 * Holds a user's ids, contact details, counters and registration time as a serializable object
 * that data binding can observe, plus static binding adapters used from layouts. The user,
 * shipper, merchant and creator ids are stored separately, but each role setter also overwrites
 * userId, and getUserId reports the largest of the four. Only the prestige, like, dislike,
 * order-count and name setters send change notifications, so bound views refresh for those fields
 * alone. The adapters map values to views: avatar loading, prestige color and label, and
 * visibility driven by null or empty values.
 */
package com.belbenex.xenhan.model;

import android.databinding.BaseObservable;
import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.BR;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseUser extends BaseObservable implements Serializable{

    private static final long serialVersionUID = 1;
    private long userId;
	private long shipperId;
	private long merchantId;
	private long creatorId;
	private String facebookId;
	private String fbid;
	private String email;
	private int prestige;
	private int gender;
	/**
	 * Another BaseUser; because it is a non-transient field, default serialization writes the
	 * inviter and its own inviter chain along with this user.
	 */
	private BaseUser inviter;
	private int nbrOrder;
    private int userLike;
    private int userDislike;
	private String userPhone;
	private String userFacebook;
    private String userName;
    private String userAvatar;
    private long registerTime;

	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public BaseUser getInviter() {
		return inviter;
	}
	public void setInviter(BaseUser inviter) {
		this.inviter = inviter;
	}
	public int getPrestige() {
		return prestige;
	}
	public void setPrestige(int prestige) {
		this.prestige = prestige;
        // Notifies under BR.prestige so any view bound to prestige is evaluated again; setters
        // without such a call leave bound views showing stale values.
        notifyPropertyChanged(BR.prestige);
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getFbid() {
		return fbid;
	}
	public void setFbid(String fbid) {
		this.fbid = fbid;
	}
	public long getUserId() {
		// Returns the largest of the four ids rather than the last one set. Example: userId 7,
		// shipperId 7, merchantId 42, creatorId 0 gives 42, even if setShipperId(7) ran after
		// setMerchantId(42).
		return Math.max(userId, Math.max(shipperId, Math.max(merchantId, creatorId)));
	}
	public void setUserId(long userId) {
		// Writes only the raw field; getUserId can still report a larger role id.
		this.userId = userId;
	}
    
    public int getUserLike() {
        return userLike;
    }
    
    public void setUserLike(int userLike) {
        this.userLike = userLike;
        notifyPropertyChanged(BR.userLike);
    }
    
    public int getUserDislike() {
        return userDislike;
    }
    
    public void setUserDislike(int userDislike) {
        this.userDislike = userDislike;
        notifyPropertyChanged(BR.userDislike);
    }
    
    public int getNbrOrder() {
        return nbrOrder;
    }
    
    public void setNbrOrder(int nbrOrder) {
        this.nbrOrder = nbrOrder;
        notifyPropertyChanged(BR.nbrOrder);
    }
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserFacebook() {
		return userFacebook;
	}
	public void setUserFacebook(String userFacebook) {
		this.userFacebook = userFacebook;
	}
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
        // Notifies displayName, not userName, because getDisplayName is derived from userName;
        // bindings to the raw name get no notification.
        notifyPropertyChanged(BR.displayName);
    }
    public String getUserAvatar() {
        return userAvatar;
    }
    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
    public long getRegisterTime() {
        return registerTime;
    }
    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }
    
    /**
     * The instant of registerTime; formatting it applies the device zone offset. A registerTime
     * of 0 still yields the epoch date, never null.
     */
    public Date getJoinedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(registerTime);
        return calendar.getTime();
    }
    
    public String getJoinedDateString() {
        String retVal = "";
        // Pattern gives a two-digit day and month and a four-digit year separated by slashes,
        // using the device's default zone and locale. A new formatter is built on each call
        // because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = getJoinedDate();
        if (date != null) {
            retVal = format.format(date);
        }
        return retVal;
    }
	
	
	public long getShipperId() {
		return shipperId;
	}
	public void setShipperId(long shipperId) {
		this.shipperId = shipperId;
        // Also overwrites userId, so the raw userId field follows whichever role id was set last.
        // getUserId still takes the maximum of all four ids.
        setUserId(shipperId);
	}
	public long getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
        // Same userId overwrite as the shipper setter.
        setUserId(merchantId);
	}
	public long getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
        // Same userId overwrite as the shipper setter.
        setUserId(creatorId);
	}
    
    public String getDisplayName() {
        // Null becomes an empty string, so bindings never receive null.
        return userName != null ? userName : "";
    }
    
    
    /**
     * Passes the URL to the Universal Image Loader singleton with the shared AppConfig display
     * options. The library loads the image asynchronously and sets it on the view later.
     */
    @BindingAdapter("imageUrl")
    public static void setAvatarUrl(ImageView view, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, view, AppConfig.imageLoaderOptions);
    }
    
    /**
     * Prestige 0 to 4 each select a level color, applied as a tint over the image. Any other
     * value, including negatives, falls to the block color; for example, 7 tints with
     * user_level_user_block.
     */
    @BindingAdapter("prestigeColor")
    public static void setPrestigeColor(ImageView view, int prestige) {
        switch (prestige) {
            case 0:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_just_join));
                break;
            case 1:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_expirement));
                break;
            case 2:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_positive));
                break;
            case 3:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_trustly));
                break;
            case 4:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_verified));
                break;
            default:
                view.setColorFilter(Utils.getColor(view.getContext(), R.color.user_level_user_block));
                break;
        }
    }
    
    /**
     * Uses the same mapping as setPrestigeColor but sets label text and text color. When a level
     * is added, both switches must change together or the icon and the label disagree.
     */
    @BindingAdapter("prestigeString")
    public static void setPrestigeText(TextView textView, int prestige) {
        switch (prestige) {
            case 0:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_just_join));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_just_join));
                break;
            case 1:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_expirement));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_expirement));
                break;
            case 2:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_positive));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_positive));
                break;
            case 3:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_trustly));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_trustly));
                break;
            case 4:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_verified));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_verified));
                break;
            default:
                textView.setText(textView.getContext().getString(R.string.text_user_level_user_block));
                textView.setTextColor(Utils.getColor(textView.getContext(), R.color.user_level_user_block));
                break;
        }
    }
    
    /**
     * A non-null value shows the view. Null makes it INVISIBLE, which keeps its layout space,
     * unlike GONE.
     */
    @BindingAdapter("invisibleIfNotNull")
    public static void setVisibleIfNotNull(View view, Object user) {
        if (user != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * A non-null value shows the view. Null makes it GONE, so it takes no layout space.
     */
    @BindingAdapter("goneIfNull")
    public static void setGoneIfNull(View view, Object user) {
        if (user != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reverse of setVisibleIfNotNull: a non-null value hides the view but keeps its space, and
     * null shows it.
     */
    @BindingAdapter("invisibleIfNull")
    public static void setVisibleIfNull(View view, Object user) {
        if (user != null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the view only for a string with at least one character. A whitespace-only value such
     * as " " still counts as non-empty and shows the view.
     */
    @BindingAdapter("goneIfNullOrEmpty")
    public static void setGoneIfNullOrEmpty(View view, String val) {
        if (val != null && !val.isEmpty()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
