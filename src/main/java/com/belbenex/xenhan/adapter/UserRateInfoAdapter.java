/*
 * Shows a paged list of user ratings in a RecyclerView and appends one extra loading row while
 * more pages may exist. Callers append pages with addMoreRates or replace everything with
 * refreshRates, and both also set the canLoadMore flag. getItemCount and getItemViewType use that
 * flag to decide whether a trailing loading row exists. Binding that row calls the listener's
 * onLoadMore so the host can fetch the next page. Rating rows are filled by setRowRate from the
 * shared list.
 */
package com.belbenex.xenhan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.shipperorders.LoadingHolder;
import com.belbenex.xenhan.model.UserRateInfo;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.PrettyTimeConvert;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserRateInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	private List<UserRateInfo> listRate;
	private UserRateInfoAdapterListener listener;

	/**
	 * Decides whether a trailing loading row is shown. It starts true, so with an empty list the
	 * only row is the loading row, and binding it asks for the first page.
	 */
	private boolean canLoadMore = true;

	public interface UserRateInfoAdapterListener{
		void onLoadMore();
	}

	public UserRateInfoAdapter(UserRateInfoAdapterListener _listener) {
		canLoadMore = true;
		listRate = new ArrayList<>();
		listener = _listener;
	}

	public void addMoreRates( List<UserRateInfo> _listRates, boolean _canLoadMore) {
		int start = listRate.size();
		if (_listRates != null) {
			listRate.addAll(_listRates);
		}
		// A change in the flag adds or removes the trailing row, so a full refresh is used instead
		// of a range insert. With the flag unchanged, 10 existing rates and 5 new ones give
		// notifyItemRangeInserted(10, 5), and the loading row moves to position 15. The first page
		// (start 0) or a null page also falls back to a full refresh.
		if (canLoadMore != _canLoadMore){
			canLoadMore = _canLoadMore;
			notifyDataSetChanged();
		}else {
			if (_listRates != null && start > 0) {
				notifyItemRangeInserted(start, _listRates.size());
			} else {
				notifyDataSetChanged();
			}
		}
	}

	public void refreshRates ( List<UserRateInfo> _listRates, boolean _canLoadMore) {
		listRate.clear();
		if (_listRates != null) {
			listRate.addAll(_listRates);
		}
		canLoadMore = _canLoadMore;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder Viewholder = null;
		// View type 0 inflates a rating row and type 1 inflates the loading row, matching the
		// values from getItemViewType.
		if (viewType == 0){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_rating_info, parent, false);
			Viewholder = new UserRateInfoHolder(view);
		}else if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
			Viewholder = new LoadingHolder(view);
		}
		return Viewholder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
			case 0:
				UserRateInfoHolder userRateInfoHolder = (UserRateInfoHolder) holder;
				setRowRate(userRateInfoHolder, position);
				break;
			case 1:
				// Binding the loading row is the paging trigger, and it fires again every time
				// that row is bound.
				listener.onLoadMore();
				break;
			default:
				break;
		}
	}


	public void setRowRate( UserRateInfoHolder holder, int position){
		UserRateInfo userRateInfo = listRate.get(position);
		// set user Avatar
		ImageLoader.getInstance().displayImage(userRateInfo.getAvatar(), holder.imgAvatar, AppConfig.imageLoaderOptions);

		holder.userName.setText(userRateInfo.getUserName());

		// Cleared first because holders are recycled; otherwise a row whose message is null would
		// show the previous row's text.
		holder.message.setText("");
		if (userRateInfo.getRateMessage() != null){
			holder.message.setText(userRateInfo.getRateMessage().trim());
		}

		// A rate value of 1 shows the like icon and -1 shows the dislike icon.
		if (userRateInfo.getRateValue() == 1){
			holder.rateStatus.setImageResource(R.drawable.icon_like2);
		}else if (userRateInfo.getRateValue() == -1){
			holder.rateStatus.setImageResource(R.drawable.icon_dislike2);
		}

		holder.rateTime.setText(PrettyTimeConvert.getTimePrettyTime(holder.getContext(), userRateInfo.getRateTime()));
	}

	@Override
	public int getItemCount() {
		// The count is one higher while more can load. For example, 3 rates give 4 items, and
		// position 3 is the loading row.
		return canLoadMore ? listRate.size()+1 : listRate.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every position inside the list is a rating row (type 0), and the position just past the
		// end is the loading row (type 1).
		return (position < listRate.size()) ? 0:1;
	}

	/**
	 * Looks up the row's views once per holder and keeps the view's context for formatting
	 * relative times.
	 */
	class UserRateInfoHolder extends RecyclerView.ViewHolder{

		private Context context;
		private CircularImageView imgAvatar;
		private TextView userName;
		private TextView message;
		private ImageView rateStatus;
		private TextView rateTime;

		public UserRateInfoHolder(View itemView) {
			super(itemView);
			imgAvatar = (CircularImageView) itemView.findViewById(R.id.row_user_rating_avatar);
			userName = (TextView) itemView.findViewById(R.id.row_user_rating_user_name);
			message = (TextView) itemView.findViewById(R.id.row_user_rating_message);
			rateTime = (TextView) itemView.findViewById(R.id.row_user_rating_time);
			rateStatus = (ImageView) itemView.findViewById(R.id.row_user_rating_img);
			context = itemView.getContext();
		}

		public Context getContext(){
			return context;
		}
	}
}
