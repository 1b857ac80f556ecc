/*
 * Mutable day, month and year triple in which 0 in any field means unset; reset restores that
 * state and the constructor calls it. isNotAvailable and isValidDate test the fields separately.
 * toDateString prints the date as day/month/year, and isGreaterThan compares two dates field by
 * field.
 */
package com.belbenex.xenhan.model.search;

import android.annotation.SuppressLint;

public class SearchDate {

	/**
	 * Public and unchecked, so callers may store any int, including month 13 or negative values.
	 */
	public int year = 0;
	public int month = 0;
	public int day = 0;

	public SearchDate() {
		reset();
	}

	public void reset() {
		day = 0;
		month = 0;
		year = 0;
	}

	@SuppressLint("DefaultLocale")
	public String toDateString() {
		String result = "";
		// Returns an empty string for an unset date. Otherwise day 7 and month 3 give "07/03/"
		// followed by the year padded to four digits.
		if (!isNotAvailable()) {
			result = String.format("%02d", day) + "/" + String.format("%02d", month) + "/" + String.format("%04d", year);
		}
		return result;
	}

	/**
	 * True when any field is exactly 0. This is not the negation of isValidDate: year -1 with
	 * month and day set is neither unavailable nor valid.
	 */
	public boolean isNotAvailable() {
		boolean retVal = false;
		if ((year == 0) || (month == 0) || (day == 0)) {
			retVal = true;
		}
		return retVal;
	}

	public boolean isValidDate() {
		boolean retVal = false;
		if ((year > 0) && (month > 0) && (day > 0)) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Compares year, then month, then day, and returns false for equal dates. An unset date, all
	 * 0, is never greater than a date whose fields are all positive.
	 */
	public boolean isGreaterThan(SearchDate orther) {
		boolean result = false;
		if (year > orther.year) {
			result = true;
		} else if ((year == orther.year) && (month > orther.month)) {
			result = true;
		} else if ((year == orther.year) && (month == orther.month) && (day > orther.day)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The argument order is day, month, year, the reverse of the year-first query strings.
	 */
	public void setDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public void setDate(SearchDate date) {
		this.day = date.day;
		this.month = date.month;
		this.year = date.year;
	}

}
