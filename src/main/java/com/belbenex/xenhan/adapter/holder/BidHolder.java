/*
 * Renders one bid row with the bidder's avatar, name, order count, message and relative time, and
 * tints a level icon by the bidder's prestige. The constructor wires clicks on the bid area and on
 * the avatar area to a BidHolderListener. Each click passes the RowObject stored by the most
 * recent bindBidToView, so a recycled holder reports the row it currently shows. rowType picks a
 * background so grouped rows draw as top, middle, bottom or a single row.
 */
package com.belbenex.xenhan.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.PrettyTimeConvert;
import com.belbenex.xenhan.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BidHolder extends RecyclerView.ViewHolder {

	/**
	 * Set on each bind and read only when a click happens. Before the first bind it is null.
	 */
	RowObject rowObject;

	public CircularImageView avatarView;
	public TextView bidMessageText;
	public TextView numberOrdersText;
	public TextView bidTimeText;
	public TextView shiperNameText;
	public ImageView userLevelIcon;

	private Context mContext;

	BidHolderListener listener;

	public BidHolder(Context mContext, View itemView, BidHolderListener listener) {
		super(itemView);

		this.mContext = mContext;
		this.listener = listener;
		avatarView = (CircularImageView) itemView.findViewById(R.id.userAvatarImage);
		bidMessageText = (TextView) itemView.findViewById(R.id.bidMessageText);
		numberOrdersText = (TextView) itemView.findViewById(R.id.txtNumberTransfer);
		bidTimeText = (TextView) itemView.findViewById(R.id.bidTimeText);
		shiperNameText = (TextView) itemView.findViewById(R.id.shipperNameText);
		userLevelIcon = (ImageView) itemView.findViewById(R.id.userLevelIcon);

		itemView.findViewById(R.id.bidLayout).setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.selectedBid(rowObject);
			}
		});

		itemView.findViewById(R.id.avatarLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onShowProfile(rowObject);
			}
		});
	}


	public void bindBidToView(RowObject rowObject, int rowType){
		// The cast assumes this RowObject wraps a Bid.
		Bid bid = (Bid) rowObject.getObject();
		this.rowObject = rowObject;
		// set user Avatar
		if (bid.getUserAvatar() != null){
			ImageLoader.getInstance().displayImage(bid.getUserAvatar(), avatarView, AppConfig.imageLoaderOptions);
		}else {
			// Without an avatar URL the bundled placeholder is set, so a recycled view does not
			// keep another bidder's picture.
			avatarView.setImageResource(R.drawable.no_avatar);
		}

		// Converted to text first; an int passed straight to setText would be read as a string
		// resource id.
		numberOrdersText.setText(String.valueOf(bid.getNbrOrder()));

		if (bid.getUserName() != null) {
			shiperNameText.setText(String.valueOf(bid.getUserName()));
		}else {
			shiperNameText.setText(String.valueOf(""));
		}
		bidMessageText.setText(bid.getBidMessage());
		bidTimeText.setText(
				PrettyTimeConvert.getTimePrettyTime(itemView.getContext(), bid.getBidTime())
		);

		// background by row position: top, middle, bottom, alone
		switch (rowType) {
			// rowType 0 maps to top, 1 to middle and 2 to bottom. Both 4 and any other value, such
			// as 3, get the top-and-bottom background.
			case 0:
				itemView.setBackgroundResource(R.drawable.row_child_top_bg);
				break;
			case 1:
				itemView.setBackgroundResource(R.drawable.row_child_mid_bg);
				break;
			case 2:
				itemView.setBackgroundResource(R.drawable.row_child_bottom);
				break;
			case 4:
				itemView.setBackgroundResource(R.drawable.row_child_top_bottom_bg);
				break;
			default:
				itemView.setBackgroundResource(R.drawable.row_child_top_bottom_bg);
				break;
		}

		int userLevel = bid.getPrestige();
		// Prestige values from -1 to 4 each map to a level color, which is applied as a color
		// filter on the icon.
		switch (userLevel){
			case -1: // block
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_block));
				break;
			case 0: // just joined
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_just_join));
				break;
			case 1:
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_expirement));
				break;
			case 2:
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_positive));
				break;
			case 3:
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_trustly));
				break;
			case 4: // user was verified
				userLevelIcon.setColorFilter(Utils.getColor(mContext, R.color.user_level_user_verified));
				break;
			default:
				break;
		}
	}

	/**
	 * Both callbacks receive the bound RowObject rather than the Bid, so the host gets the whole
	 * row wrapper.
	 */
	public interface BidHolderListener {
		void selectedBid(RowObject rowObject);
		void onShowProfile(RowObject rowObject);
	}
}
