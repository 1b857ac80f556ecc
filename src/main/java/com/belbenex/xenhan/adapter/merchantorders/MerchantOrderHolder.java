/*
 * Renders one merchant order in a RecyclerView and turns taps, swipes and button clicks into
 * MerchantOrderHolderListener calls carrying the bound order. bindOrderToView clears recycled
 * state, then sets the status, the hide and swipe controls, bid counts, the collapsible
 * description, amounts, address, the merchant-or-creator label and the selection background. The
 * order and isSelected fields it writes are read later by the gesture and click handlers, so
 * events before the first bind see a null order. showMoreText's tag holds the expanded state:
 * non-null means expanded.
 */
package com.belbenex.xenhan.adapter.merchantorders;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OnSwipeTouchListener;
import com.belbenex.xenhan.util.PrettyTimeConvert;

public class MerchantOrderHolder extends RecyclerView.ViewHolder {
	private LinearLayout hideOrderLayout;
	private TextView txtNumberShippers;
	private TextView orderDescText;
	TextView showMoreText;
	private TextView orderGoodAmountText;
	private TextView orderShipAmountText;
	private TextView orderTimeText;
	private TextView orderStatusText;
	private TextView pickupAddressText;
	private ImageView merchantOrCreatorIcon;
	private TextView merchantOrCreatorNameText;
	private TextView numberShippersGotNotificationText;
	private SwipeLayout swipeLayout;

	/**
	 * Written by bindOrderToView; both swipe callbacks return early while the row is selected or
	 * before any order is bound.
	 */
	MerchantOrder order = null;
	boolean isSelected = false;

	MerchantOrderHolderListener listener;
	/**
	 * Built in a field initializer, which Java runs right after super(itemView), so itemView is
	 * already set when getContext is called.
	 */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
			itemView.getContext(), new OnSwipeTouchListener.SwipeTouchListener() {

				@Override
				public void onSingleTapConfirmed() {
					// A single tap checks neither isSelected nor order, so it reaches the listener
					// even for a selected row or a null order.
					listener.onRowClicked(MerchantOrderHolder.this, order);
				}

				@Override
				public void onSwipeLeft() {

					if (isSelected)
						return;
					if (order == null)
						return;

					// Left swipe acts only for the four active states; finished, cancelled and
					// returned orders ignore it.
					switch (order.getStatus()) {
					case BaseOrder.STATUS_DELIVERING:
					case BaseOrder.STATUS_WAIT_FOR_PICKUP:
					case BaseOrder.STATUS_FIND_SHIPPER:
					case BaseOrder.STATUS_PENDING:
						// An expanded description is first collapsed to 5 lines and the listener
						// call is delayed 200 ms so the row can relayout; a collapsed row calls
						// the listener at once.
						if (showMoreText.getTag() != null) {
							orderDescText.setMaxLines(5);
							showMoreText.setText(showMoreText.getResources()
									.getString(R.string.read_more));
							showMoreText.setTag(null);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									listener.onRowSwipeLeft(
											MerchantOrderHolder.this, order);
								}
							}, 200);

						} else {
							listener.onRowSwipeLeft(MerchantOrderHolder.this,
									order);
						}

						break;
					default:
						// no way to swipe, just do nothing
						break;
					}
				}

				@Override
				public void onSwipeRight() {

					if (isSelected)
						return;
					if (order == null)
						return;

					// Unlike the left swipe there is no status filter: every bound, unselected
					// order reaches onRowSwipeRight, with the same collapse-then-delay step.
					if (showMoreText.getTag() != null) {
						orderDescText.setMaxLines(5);
						showMoreText.setText(showMoreText.getResources()
								.getString(R.string.read_more));
						showMoreText.setTag(null);

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								listener.onRowSwipeRight(
										MerchantOrderHolder.this, order);
							}
						}, 200);

					} else {
						listener.onRowSwipeRight(MerchantOrderHolder.this,
								order);
					}

				}
			});

	public MerchantOrderHolder(View itemView, MerchantOrderHolderListener _listener) {
		super(itemView);
		listener = _listener;
		hideOrderLayout = (LinearLayout) itemView
				.findViewById(R.id.hideOrderLayout);

		txtNumberShippers = (TextView) itemView
				.findViewById(R.id.txtNumberShippers);

		orderDescText = (TextView) itemView.findViewById(R.id.expand_text_view);
		showMoreText = (TextView) itemView.findViewById(R.id.showMoreText);
		// ORs in the underline flag so the existing paint flags are kept.
		showMoreText.setPaintFlags(showMoreText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		orderGoodAmountText = (TextView) itemView
				.findViewById(R.id.orderGoodAmountText);
		orderShipAmountText = (TextView) itemView
				.findViewById(R.id.orderShipAmountText);
		orderTimeText = (TextView) itemView.findViewById(R.id.orderTimeText);
		orderStatusText = (TextView) itemView.findViewById(R.id.orderStatusText);

		pickupAddressText = (TextView) itemView
				.findViewById(R.id.txtPickupAddress);

		merchantOrCreatorIcon = (ImageView) itemView
				.findViewById(R.id.merchantOrCreatorIcon);
		merchantOrCreatorNameText = (TextView) itemView
				.findViewById(R.id.merchantOrCreatorNameText);
		numberShippersGotNotificationText = (TextView) itemView
				.findViewById(R.id.numberShippersGotNotificationText);
		numberShippersGotNotificationText
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						listener.onDispatchedShippersClicked(
								MerchantOrderHolder.this, order);
					}
				});

		// Only the right edge gets a drag view; resetHolder disables both edges and only closing
		// statuses re-enable the right one.
		swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
		// right side
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
				itemView.findViewById(R.id.rightMenuButtonsLayout));

		itemView.findViewById(R.id.undoHideOrderBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Closes the revealed menu with animation, without notifying the listener.
						swipeLayout.toggle(true);
					}
				});

		itemView.findViewById(R.id.hideOrderButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						listener.onHideOrder(MerchantOrderHolder.this, order);
					}
				});

		// Touches on the inner order layout go to OnSwipeTouchListener, which decides between tap
		// and swipe.
		itemView.findViewById(R.id.orderLayout).setOnTouchListener(
				onSwipeTouchListener);

		itemView.findViewById(R.id.userAvatarImage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						listener.onAvatarClicked(MerchantOrderHolder.this,
								order);
					}
				});

		txtNumberShippers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onNumberBidClicked(MerchantOrderHolder.this, order);
			}
		});

		showMoreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// If tagged (expanded), collapse to 5 lines and clear the tag. Otherwise post a
				// runnable that raises max lines to the line count once layout has measured it,
				// then mark the view expanded with an empty-string tag.
				if (showMoreText.getTag() != null) {
					orderDescText.setMaxLines(5);
					showMoreText.setText(showMoreText.getResources().getString(
							R.string.read_more));
					showMoreText.setTag(null);
				} else {
					orderDescText.post(new Runnable() {

						@Override
						public void run() {
							int nbrLines = orderDescText.getLineCount();
							orderDescText.setMaxLines(nbrLines);
						}
					});
					showMoreText.setText(showMoreText.getResources().getString(
							R.string.read_less));
					showMoreText.setTag("");
				}
			}
		});
		// getBinding returns null until the constructor reaches this line.
		binding = DataBindingUtil.bind(itemView);
	}

	ViewDataBinding binding;

	public ViewDataBinding getBinding() {
		return binding;
	}

	/**
	 * Returns every toggled view to its default so a recycled holder shows nothing of its previous
	 * order; later steps turn on only what the new order needs.
	 */
	private void resetHolder() {
		hideOrderLayout.setVisibility(View.GONE);
		swipeLayout.setLeftSwipeEnabled(false);
		swipeLayout.setRightSwipeEnabled(false);
		txtNumberShippers.setVisibility(View.INVISIBLE);
		numberShippersGotNotificationText.setVisibility(View.INVISIBLE);
		orderStatusText.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the status label and background. Drop-off, cancelled and returned orders also show the
	 * hide layout and enable right swipe unless the row is selected. Unknown statuses hide the
	 * label.
	 */
	private void showSwipeLayoutsWithStatus(MerchantOrder order, Context context) {
		switch (order.getStatus()) {
		case BaseOrder.STATUS_WAIT_FOR_PICKUP:
			orderStatusText.setText(context
					.getString(R.string.status_wait_to_pick_up_merchant));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_wait_to_pick_up_bg);
			break;
		case BaseOrder.STATUS_DELIVERING:
			orderStatusText.setText(context
					.getString(R.string.status_delivery));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_delivery_bg);
			break;
		case BaseOrder.STATUS_FIND_SHIPPER:
			orderStatusText.setText(context
					.getString(R.string.status_wait_to_bid));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_wait_shipper_bg);
			break;
		case BaseOrder.STATUS_DROP_OFF:
			if (!isSelected) {
				hideOrderLayout.setVisibility(View.VISIBLE);
				swipeLayout.setRightSwipeEnabled(true);
			}
			orderStatusText
					.setText(context.getString(R.string.status_drop_off));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_dropoff_bg);
			break;
		case BaseOrder.STATUS_CANCEL:
			if (!isSelected) {
				hideOrderLayout.setVisibility(View.VISIBLE);
				swipeLayout.setRightSwipeEnabled(true);
			}
			orderStatusText
					.setText(context.getString(R.string.status_canceled));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_cancel_bg);
			break;
		case BaseOrder.STATUS_RETURN:
			if (!isSelected) {
				hideOrderLayout.setVisibility(View.VISIBLE);
				swipeLayout.setRightSwipeEnabled(true);
			}
			orderStatusText.setText(context.getString(R.string.status_return));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_return_bg);
			break;
		case BaseOrder.STATUS_PENDING:
			orderStatusText.setText(context.getString(R.string.status_pending));
			orderStatusText
					.setBackgroundResource(R.drawable.order_status_pending_bg);
			break;
		default:
			orderStatusText.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void bindOrderToView(MerchantOrder order, boolean _isSelected) {

		this.order = order;
		this.isSelected = _isSelected;
		// Must run before showSwipeLayoutsWithStatus, which only turns controls on; in the reverse
		// order the reset would undo the hide controls.
		resetHolder();
		Context context = itemView.getContext();

		showSwipeLayoutsWithStatus(order, context);

		// Counts are shown only while a shipper is sought or the order is pending; for other
		// statuses resetHolder leaves them invisible.
		if (order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER
				|| order.getStatus() == BaseOrder.STATUS_PENDING) {

			txtNumberShippers.setVisibility(View.VISIBLE);
			numberShippersGotNotificationText.setVisibility(View.VISIBLE);
			// number of shipper bidding
			if (order.getNbrBidding() > 1) {
				txtNumberShippers.setText(String.valueOf(order.getNbrBidding())
						+ "\n" + context.getString(R.string.number_bids));
			} else {
				txtNumberShippers.setText(String.valueOf(order.getNbrBidding())
						+ "\n" + context.getString(R.string.number_bid));
			}
			// number of shippers got notification
			if (order.getNbrDispatching() > 1) {
				numberShippersGotNotificationText.setText(String
						.valueOf(order.getNbrDispatching())
						+ " "
						+ context
								.getString(R.string.number_shippers_got_notification));
			} else {
				numberShippersGotNotificationText.setText(String
						.valueOf(order.getNbrDispatching())
						+ " "
						+ context
								.getString(R.string.number_shipper_got_notification));
			}

		}
		// order message
		if (order.getOrderMessage() != null) {
			// Order 42 with the message " fragile " becomes "#42: fragile"; with no message the
			// text is just "#42".
			orderDescText.setText("#" + String.valueOf(order.getOrderId())
					+ ": " + order.getOrderMessage().trim());

		} else
			orderDescText.setText("#" + String.valueOf(order.getOrderId()));

		// reset show more
		showMoreText.setVisibility(View.GONE);
		// Each bind starts collapsed: read-more text, no tag and 5 lines, with the link hidden
		// until measured.
		showMoreText.setText(showMoreText.getResources().getString(
				R.string.read_more));
		showMoreText.setTag(null);
		orderDescText.setMaxLines(5);

		// The line count is known only after layout, so the check is posted; more than 5 lines
		// shows the link.
		orderDescText.post(new Runnable() {

			@Override
			public void run() {

				int lineCount = orderDescText.getLineCount();
				if (lineCount > 5) {
					showMoreText.setVisibility(View.VISIBLE);
				}

			}
		});

		orderTimeText.setText(PrettyTimeConvert.getTimePrettyTime(context,
				order.getRequestTime()));

		orderShipAmountText.setText(order.getOrderShipAmountString(context));
		orderGoodAmountText.setText(order.getOrderGoodAmountString(context));

		pickupAddressText.setText(order.getPickupAddressString());

		// No label when the creator is the merchant. Otherwise the label starts hidden and appears
		// only when AppConfig.user is set and the needed party is present. If the current user
		// created the order, it shows the merchant's name and icon; for anyone else it shows the
		// creator's name and icon.
		if (order.getCreatorId().longValue() == order.getMerchantId().longValue()) {
			merchantOrCreatorNameText.setVisibility(View.GONE);
			merchantOrCreatorIcon.setVisibility(View.GONE);
		} else {
			merchantOrCreatorNameText.setVisibility(View.GONE);
			merchantOrCreatorIcon.setVisibility(View.GONE);

			if (AppConfig.user != null) {
				if (order.getCreatorId().longValue() == AppConfig.user.getUserId()) {
					if (order.getMerchant() != null) {
						merchantOrCreatorNameText.setVisibility(View.VISIBLE);
						merchantOrCreatorIcon.setVisibility(View.VISIBLE);
						merchantOrCreatorNameText.setText(order.getMerchant()
								.getDisplayName());

						merchantOrCreatorNameText.setTextColor(context
								.getResources().getColor(
										R.color.vndirect_org));
						// The getDrawable overload that takes a theme exists from Lollipop on;
						// older versions use the one without it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							merchantOrCreatorIcon.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.merchant_icon,
											context.getTheme()));

						} else {
							merchantOrCreatorIcon.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.merchant_icon));
						}

					}

				} else {
					if (order.getCreator() != null) {
						merchantOrCreatorNameText.setVisibility(View.VISIBLE);
						merchantOrCreatorIcon.setVisibility(View.VISIBLE);
						merchantOrCreatorNameText.setText(order.getCreator()
								.getDisplayName());
						merchantOrCreatorNameText.setTextColor(context
								.getResources().getColor(
										R.color.order_state_wait_bid));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							merchantOrCreatorIcon.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.creator_icon,
											context.getTheme()));

						} else {
							merchantOrCreatorIcon.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.creator_icon));
						}
					}

				}
			}
		}
		// Applied last; the method is public so the owner can change the selection without
		// rebinding.
		setSelectedView(_isSelected);
	}

	/**
	 * Selected rows get a flat colour on the order layout; other rows get the regular row
	 * drawable.
	 */
	public void setSelectedView(boolean _isSelected) {
		if (_isSelected) {
			itemView.findViewById(R.id.orderLayout).setBackgroundResource(
					R.color.order_row_selected_bg);
		} else {
			itemView.findViewById(R.id.orderLayout).setBackgroundResource(
					R.drawable.row_order_bg);
		}
	}

	/**
	 * Turns off both swipe edges and nothing else; the next bindOrderToView re-enables right swipe
	 * for closing statuses.
	 */
	public void disableSwipeLayout() {
		swipeLayout.setLeftSwipeEnabled(false);
		swipeLayout.setRightSwipeEnabled(false);
	}

	/**
	 * Each call passes this holder and the order last bound, which is null before the first bind.
	 */
	public interface MerchantOrderHolderListener {

		public void onRowSwipeLeft(RecyclerView.ViewHolder merchantOrderHolder,
				MerchantOrder order);

		public void onRowSwipeRight(RecyclerView.ViewHolder merchantOrderHolder,
				MerchantOrder order);

		public void onHideOrder(RecyclerView.ViewHolder merchantOrderHolder,
				MerchantOrder order);

		public void onAvatarClicked(RecyclerView.ViewHolder merchantOrderHolder,
				MerchantOrder order);

		public void onNumberBidClicked(
				RecyclerView.ViewHolder merchantOrderHolder, MerchantOrder order);

		public void onDispatchedShippersClicked(
				RecyclerView.ViewHolder merchantOrderHolder, MerchantOrder order);

		public void onRowClicked(RecyclerView.ViewHolder merchantOrderHolder,
				MerchantOrder order);
	}
}
