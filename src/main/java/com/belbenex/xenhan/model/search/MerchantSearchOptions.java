/*
 * Keeps the filter state for an order search: a keyword, a from and a to SearchDate, and a list of
 * SearchStatus entries. It turns that state into display text and query values. The constructor
 * fills the list with seven status codes, all selected, and reset returns every part to that
 * state. isFilterAvailable and the query methods share one rule: a status set with all or none
 * selected means no status filter. copyFrom and updateStatuses write into the existing date
 * objects and status entries rather than replacing them.
 */
package com.belbenex.xenhan.model.search;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseOrder;

import java.util.ArrayList;

public class MerchantSearchOptions {

	/**
	 * updateStatuses matches entries by status code, not by position. The size of this list
	 * decides what counts as "all" in the selection counts below.
	 */
	private ArrayList<SearchStatus> statuses;
	private String keyword = "";
	/**
	 * Public and also reachable through getters and setters. copyFrom writes into these objects,
	 * so a SearchDate handed out earlier keeps following this instance's dates.
	 */
	public SearchDate fromDate = new SearchDate();
	public SearchDate toDate = new SearchDate();

	/**
	 * The order of the additions fixes the order of labels in getSearchStatusText and of codes in
	 * statusesQueryString.
	 */
	public MerchantSearchOptions() {
		statuses = new ArrayList<SearchStatus>();
		// init statuses;
		statuses.add(new SearchStatus(BaseOrder.STATUS_FIND_SHIPPER, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_WAIT_FOR_PICKUP, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_DELIVERING, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_DROP_OFF, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_RETURN, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_CANCEL, true));
		statuses.add(new SearchStatus(BaseOrder.STATUS_PENDING, true));
	}

	/**
	 * For each incoming entry, copies its selected flag onto every entry here with the same code.
	 * Codes absent here are ignored, and entries missing from the input keep their flag. If the
	 * input repeats a code, the last occurrence wins.
	 */
	public void updateStatuses(ArrayList<SearchStatus> updateStatuses) {
		for (SearchStatus  updated : updateStatuses) {
			for (SearchStatus current : statuses) {
				if (current.status == updated.status) {
					current.selected = updated.selected;
				}
			}
		}
	}

	public String getSearchStatusText(Context context) {
		String retVal = "";
		int selectedCount = 0;
		for (SearchStatus searchStatus : statuses) {
			if (searchStatus.selected) {
				selectedCount += 1;
			}
		}
		// All selected and none selected both show the single "all" string, since neither narrows
		// the search. For example, 7 of 7 or 0 of 7 selected gives that string, while 2 of 7 gives
		// the two labels joined by ", " in list order.
		if ((selectedCount == statuses.size()) || (selectedCount == 0)) {
			retVal = context.getResources().getString(R.string.all);
		} else {
			retVal = "";
			for (SearchStatus searchStatus : statuses) {
				if (searchStatus.selected) {
					if (retVal.length() == 0) {
						retVal += searchStatus.toString(context);
					} else {
						retVal += ", " + searchStatus.toString(context);
					}
				}
			}
		}
		return retVal;
	}

	public void reset() {
		keyword = "";
		fromDate.reset();
		toDate.reset();

		for (SearchStatus searchStatus : statuses) {
			searchStatus.selected = true;
		}
	}

	/**
	 * The checks run in order: two valid dates, then a non-blank keyword, then a partial status
	 * selection. A single valid date does not count; a set fromDate with an unset toDate falls
	 * through to the keyword and status checks.
	 */
	public boolean isFilterAvailable() {
		boolean result = false;
		if ((toDate.isValidDate()) && fromDate.isValidDate()) {
			result = true;
		} else
		// check keyword;
		if ((keyword != null) && (keyword.trim().length() > 0)) {
			result = true;
		} else {
			int selectedCount = 0;
			for (SearchStatus searchStatus : statuses) {
				if (searchStatus.selected) {
					selectedCount += 1;
				}
			}
			// A status filter exists only when between 1 and size-1 entries are selected, the same
			// range in which statusesQueryString returns a list.
			if ((selectedCount > 0) && (selectedCount < statuses.size())) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Pads the year to four digits and the month and day to two, joined by slashes with the year
	 * first; for example, month 3 becomes "03". Returns null when any field of toDate is at or
	 * below zero.
	 */
	@SuppressLint("DefaultLocale")
	public String toDateQueryString() {
		String result = null;
		if (toDate.isValidDate()) {
			result = String.format("%04d", toDate.year) + "/" + String.format("%02d", toDate.month) + "/" + String.format("%02d", toDate.day);
		}
		return result;
	}

	/**
	 * Uses the same format and the same null rule as toDateQueryString, applied to fromDate.
	 */
	@SuppressLint("DefaultLocale")
	public String fromDateQueryString() {
		String result = null;
		if (fromDate.isValidDate()) {
			result = String.format("%04d", fromDate.year) + "/" + String.format("%02d", fromDate.month) + "/" + String.format("%02d", fromDate.day);
		}
		return result;
	}

	/**
	 * Returns the selected codes in list order, or null when all or none are selected. For
	 * example, with 7 entries and 3 selected it returns those 3 codes; with all 7 selected it
	 * returns null.
	 */
	public ArrayList<Integer> statusesQueryString() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (SearchStatus searchStatus : statuses) {
			if (searchStatus.selected) {
				result.add(searchStatus.status);
			}
		}
		// The empty branch keeps the list; only the else case replaces it with null.
		if ((result.size() > 0) && (result.size() < statuses.size())) {
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Null when the keyword is null or only whitespace; otherwise the keyword with its outer
	 * spaces trimmed.
	 */
	public String keywordQueryString() {
		String result = null;
		if ((keyword != null) && (keyword.trim().length() > 0)) {
			result = keyword.trim();
		}
		return result;
	}

	/**
	 * Copies the date values field by field and the selection flags by code, so this object keeps
	 * its own SearchDate instances and status list. The keyword string reference is shared.
	 */
	public void copyFrom(MerchantSearchOptions orher) {
		fromDate.setDate(orher.fromDate);
		toDate.setDate(orher.toDate);
		updateStatuses(orher.statuses);
		this.keyword = orher.keyword;
	}

	public ArrayList<SearchStatus> getStatuses() {
		return statuses;
	}

	/**
	 * Replaces the list itself; later calls to updateStatuses, reset and the counts act on the new
	 * list.
	 */
	public void setStatuses(ArrayList<SearchStatus> statuses) {
		this.statuses = statuses;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public SearchDate getFromDate() {
		return fromDate;
	}

	public void setFromDate(SearchDate fromDate) {
		this.fromDate = fromDate;
	}

	public SearchDate getToDate() {
		return toDate;
	}

	public void setToDate(SearchDate toDate) {
		this.toDate = toDate;
	}
}
