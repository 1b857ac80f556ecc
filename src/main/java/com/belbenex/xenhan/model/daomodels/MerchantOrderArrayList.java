/*
 * Keeps merchant orders sorted by descending order id, so Collections.binarySearch with the shared
 * comparator can find, replace, insert and remove orders. Every mutating method relies on the list
 * already being in that order. Anything added out of order through plain ArrayList methods breaks
 * later searches.
 */
package com.belbenex.xenhan.model.daomodels;

import com.belbenex.xenhan.model.MerchantOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantOrderArrayList extends ArrayList<MerchantOrder> {
	private static String TAG = NotificationArrayList.class.getSimpleName();

	/**
	 * Orders newest first: a larger id compares as smaller, so id 30 sits before id 20.
	 */
	Comparator<MerchantOrder> comparator = new Comparator<MerchantOrder>() {
		@Override
		public int compare(MerchantOrder n1, MerchantOrder n2) {
			if (n1.getOrderId() > n2.getOrderId()) {
				return -1;
			} else if (n1.getOrderId() < n2.getOrderId()) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Returns the row that was replaced, or -1 when no order with that id is present; a missing
	 * order is not added.
	 */
	public int updateOrder(MerchantOrder anOrder) {
		int row = Collections.binarySearch(this, anOrder, comparator);
		if (row >= 0) {
			set(row, anOrder);
		} else {
			row = -1;
		}
		return row;
	}

	public class InsertionInfo {
		public ArrayList insertedItems;
		public ArrayList removedItems;
		public ArrayList updatedItems;

		public InsertionInfo() {
			insertedItems = new ArrayList();
			removedItems = new ArrayList();
			updatedItems = new ArrayList();
		}

		/**
		 * The fields are null afterwards, so the object cannot be reused.
		 */
		public void dealloc() {
			this.insertedItems.clear();
			this.insertedItems = null;
			this.removedItems.clear();
			this.removedItems = null;
			this.updatedItems.clear();
			this.updatedItems = null;
		}
	}

	/**
	 * Each incoming order either replaces the entry with the same id in place or is inserted at
	 * its sorted position, and the returned lists record which happened. Example: with ids 30, 10
	 * and input 20, the search returns -2, row becomes 1, and the list reads 30, 20, 10.
	 */
	public InsertionInfo insertOrders(List<MerchantOrder> orders) {
		InsertionInfo insertionInfo = new InsertionInfo();
		for (MerchantOrder o : orders) {
			int row = Collections.binarySearch(this, o, comparator);
			if (row >= 0) {
				insertionInfo.updatedItems.add(o);
				remove(row);
				add(row, o);
			} else {
				row = -row - 1;
				insertionInfo.insertedItems.add(o);
				add(row, o);
			}
		}
		return insertionInfo;
	}

	public int indexOfOrder(long orderId) {
		// The probe carries only the id because the comparator reads nothing else.
		MerchantOrder o = new MerchantOrder();
		o.setOrderId(orderId);
		return indexOfOrder(o);
	}

	public int indexOfOrder(MerchantOrder order) {
		return Collections.binarySearch(this, order, comparator);
	}

	/**
	 * Unlike insertOrders, an existing id is left untouched and -1 is returned; otherwise the new
	 * row index comes back.
	 */
	public int insertOrder(MerchantOrder anOrder) {
		int row = Collections.binarySearch(this, anOrder, comparator);
		if (row < 0) {
			row = -row - 1;
			add(row, anOrder);
		} else {
			row = -1;
		}
		return row;
	}

	public void quickRemove(List<MerchantOrder> removedOrders) {
		if (removedOrders == null || removedOrders.size() == 0) {
			return;
		}
		// Ids not present in the list are skipped.
		for (MerchantOrder o: removedOrders) {
			int row = Collections.binarySearch(this, o, comparator);
			if (row >= 0) {
				remove(row);
			}
		}
	}

}
