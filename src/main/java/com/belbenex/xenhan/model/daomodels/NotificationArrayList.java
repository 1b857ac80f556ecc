/*
 * Holds notifications sorted by descending id and merges a fetched block into them. It reports
 * which index ranges were removed and inserted, so a view can update only those rows.
 */
package com.belbenex.xenhan.model.daomodels;

import android.util.Log;

import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.dao.InsertionRange;
import com.belbenex.xenhan.model.dao.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationArrayList extends ArrayList<Notification> {
	private static String TAG = NotificationArrayList.class.getSimpleName();

	Comparator<Notification> comparator = new Comparator<Notification>() {
		@Override
		public int compare(Notification n1, Notification n2) {
			return n2.getNotificationId().compareTo(n1.getNotificationId());
		}
	};

	/**
	 * Expects the input sorted newest first. Existing entries between the positions of its first
	 * and last items are removed and replaced by the whole block. Example: list 50, 40, 30, 20 and
	 * input 45, 35, 30 give start 1 and end 2; 40 and 30 are removed, the result is 50, 45, 35,
	 * 30, 20, removed is (1, 2) and inserted is (1, 3).
	 */
	public InsertionRange insertNotifications(List<Notification> notifications) {
		Range insertedRange = null;
		Range removedRange = null;
		if (notifications != null && notifications.size() > 0) {
			int startIndex = Collections.binarySearch(this, notifications.get(0),
					comparator);
			if (startIndex < 0) {
				startIndex = -startIndex - 1;
			}
			insertedRange = new Range(startIndex, notifications.size());

			if (size() > 0) {
				int endIndex = Collections.binarySearch(this,
						notifications.get(notifications.size() - 1), comparator);
				if (endIndex < 0) {
					// Not found: the block ends above the item at the insertion point.
					endIndex = -endIndex - 2;
				}
				if (endIndex >= startIndex) {
					ArrayList<Notification> removeItems = new ArrayList<>();
					for (int i = startIndex; i <= endIndex; i++) {
						if (i < size()) {
							removeItems.add(get(i));
						}
					}
					if (removeItems.size() > 0) {
						removeAll(removeItems);
						removedRange = new Range(startIndex, removeItems.size());
						removeItems.clear();
					}
				}
			}

			addAll(startIndex, notifications);
			Log.e(TAG, "inserted: " + String.valueOf(insertedRange.location));
			if (removedRange != null) {
				Log.e(TAG, "removed: " + String.valueOf(removedRange.location) +
						" - " + String.valueOf(removedRange.length));
			}
		}
		// Both ranges are null when the input is null or empty; removed is also null when nothing
		// overlapped.
		return new InsertionRange(removedRange, insertedRange);
	}
}
