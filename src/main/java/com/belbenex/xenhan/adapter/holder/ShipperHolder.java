/*
 * Shows one user in a RecyclerView row. bindBidToView reads a BaseUser from a RowObject and fills
 * the avatar, order count and name, picks a background by row type, and tints the level icon by
 * prestige. Two click areas report the last bound RowObject to a ShipperHolderListener.
 */
package com.belbenex.xenhan.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShipperHolder extends RecyclerView.ViewHolder {
	public CircularImageView avatarView;
	public TextView numberOrdersText;
	public TextView shiperNameText;
	public ImageView userLevelIcon;

	private Context mContext;
	private ShipperHolderListener listener;
	/**
	 * Set by bindBidToView; a click before the first bind passes null to onShowProfile.
	 */
	RowObject rowObject = null;

	public ShipperHolder(Context context, View itemView, ShipperHolderListener _listener) {
		super(itemView);
		this.mContext = context;
		this.listener = _listener;
		avatarView = (CircularImageView) itemView.findViewById(R.id.userAvatarImage);
		numberOrdersText = (TextView) itemView.findViewById(R.id.txtNumberTransfer);
		shiperNameText = (TextView) itemView.findViewById(R.id.shipperNameText);
		userLevelIcon = (ImageView) itemView.findViewById(R.id.userLevelIcon);
		
		// The listeners read rowObject when clicked, so a recycled holder reports the row bound
		// most recently.
		itemView.findViewById(R.id.bidLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onShowProfile(rowObject);
			}
		});
		itemView.findViewById(R.id.avatarLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onShowProfile(rowObject);
			}
		});
	}

	public void bindBidToView(RowObject rowObject, int rowType) {
		// Any object other than a BaseUser throws ClassCastException here, before rowObject is
		// updated.
		BaseUser shipper = (BaseUser) rowObject.getObject();
		this.rowObject = rowObject;
		// A null avatar falls back to the placeholder, so a recycled view never keeps the previous
		// picture.
		if (shipper.getUserAvatar() != null) {
			ImageLoader.getInstance().displayImage(shipper.getUserAvatar(),
					avatarView, AppConfig.imageLoaderOptions);
		} else {
			avatarView.setImageResource(R.drawable.no_avatar);
		}
		numberOrdersText.setText(String.valueOf(shipper.getNbrOrder()));
		if (shipper.getUserName() != null)
			shiperNameText.setText(String.valueOf(shipper.getUserName()));
		else
			shiperNameText.setText(String.valueOf(""));
		// Row type picks corners by position in a group: 0 top, 1 middle, 2 bottom; 4 and any
		// other value get rounded top and bottom.
		switch (rowType) {
		case 0:// top
			itemView.setBackgroundResource(R.drawable.row_child_top_bg);
			break;
		case 2:
			itemView.setBackgroundResource(R.drawable.row_child_bottom);
			break;
		case 1:
			itemView.setBackgroundResource(R.drawable.row_child_mid_bg);
			break;
		case 4:
			itemView.setBackgroundResource(R.drawable.row_child_top_bottom_bg);
			break;
		default:
			itemView.setBackgroundResource(R.drawable.row_child_top_bottom_bg);
			break;
		}
		int prestige = shipper.getPrestige();
		// Prestige -1 to 4 each map to a colour; other values leave the filter from the previous
		// bind in place.
		switch (prestige) {
		case 0:
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_just_join));
			break;
		case 1:
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_expirement));
			break;
		case 2:
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_positive));
			break;
		case 3:
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_trustly));
			break;
		case 4:
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_verified));
			break;
		case -1: 
			userLevelIcon.setColorFilter(Utils.getColor(mContext,R.color.user_level_user_block));
			break;

		default:
			break;
		}
	}
	
	public interface ShipperHolderListener {

		public void onShowProfile(RowObject rowObject);
	}
}
