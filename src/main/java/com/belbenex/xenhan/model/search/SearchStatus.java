package com.belbenex.xenhan.model.search;

import android.content.Context;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.util.AppConfig;

/**
 * One status code and whether it is selected in a filter.
 */
public class SearchStatus {
	public int status;
	public boolean selected;

	public SearchStatus(int status, boolean selected) {
		this.status = status;
		this.selected = selected;
	}

	public static SearchStatus copy(SearchStatus other) {
		return new SearchStatus(other.status, other.selected);
	}

	/**
	 * Codes outside 0 to 6 give an empty string.
	 */
	public String toString(Context context) {
		String retVal = "";
		switch (status) {
			case 0:
				// For shippers, code 0 joins two labels with " / ". Merchants get a single label.
				if (AppConfig.isShipper())
					retVal = context.getResources().getString(R.string.order_status_0) + " / " + context.getResources().getString(R.string.status_pending);
				else
					retVal = context.getResources().getString(R.string.order_status_merchant_0);
				break;
			case 1:
				retVal = context.getResources().getString(R.string.order_status_1);
				break;
			case 2:
				retVal = context.getResources().getString(R.string.order_status_2);
				break;
			case 3:
				retVal = context.getResources().getString(R.string.order_status_3);
				break;
			case 4:
				retVal = context.getResources().getString(R.string.order_status_4);
				break;
			case 5:
				retVal = context.getResources().getString(R.string.order_status_5);
				break;
			// This is the last case, so it needs no break. A case added after it would.
			case 6:
				retVal = context.getResources().getString(R.string.status_pending);
		}
		return retVal;
	}

}
