/*
 * Pairs an order status code with a selected flag and maps the code to a localized label. The
 * label for the find-shipper code depends on AppConfig.isShipper(). A code outside the seven
 * handled cases yields an empty string.
 */
package com.belbenex.xenhan.model.search;

import android.content.Context;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.util.AppConfig;

public class SearchStatus {
	/**
	 * The search option classes compare this with ==, so codes should be unique within one list.
	 */
	public int status;
	public boolean selected;

	public SearchStatus(int status, boolean selected) {
		this.status = status;
		this.selected = selected;
	}

	/**
	 * Returns a new instance with the same two values, so changes to the copy do not reach the
	 * original.
	 */
	public static SearchStatus copy(SearchStatus other) {
		return new SearchStatus(other.status, other.selected);
	}

	public String toString(Context context) {
		String retVal = "";
		switch (status) {
			case BaseOrder.STATUS_FIND_SHIPPER:
				// In shipper mode the find-shipper label and the pending label are shown together
				// as "A / B"; otherwise a merchant-specific label is used.
				if (AppConfig.isShipper())
					retVal = context.getResources().getString(R.string.order_status_0) + " / " + context.getResources().getString(R.string.status_pending);
				else
					retVal = context.getResources().getString(R.string.order_status_merchant_0);
				break;
			case BaseOrder.STATUS_WAIT_FOR_PICKUP:
				retVal = context.getResources().getString(R.string.order_status_1);
				break;
			case BaseOrder.STATUS_DELIVERING:
				retVal = context.getResources().getString(R.string.order_status_2);
				break;
			case BaseOrder.STATUS_DROP_OFF:
				retVal = context.getResources().getString(R.string.order_status_3);
				break;
			case BaseOrder.STATUS_RETURN:
				retVal = context.getResources().getString(R.string.order_status_4);
				break;
			case BaseOrder.STATUS_CANCEL:
				retVal = context.getResources().getString(R.string.order_status_5);
				break;
			// This is the last case, so the missing break has no effect.
			case BaseOrder.STATUS_PENDING:
				retVal = context.getResources().getString(R.string.status_pending);
		}
		return retVal;
	}

}
