/*
 * Keeps Order objects sorted by descending order id so that lookups, merges, updates and removals
 * can all use binary search on that order. insertOrders merges a batch: an entry with the same id
 * is replaced in place, and a new one goes in at its sorted position. It reports which orders were
 * inserted and which were updated through InsertionInfo. Any plain ArrayList add or set used on
 * this list must keep the descending-id order, or later binarySearch results are undefined.
 */
package com.belbenex.xenhan.model.daomodels;

import com.belbenex.xenhan.model.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShipperGetOrderArrayList extends ArrayList<Order> {
    /**
     * Only the order id is compared, with the larger id first. Two orders with the same id compare
     * equal, which is how binarySearch finds the entry to replace or remove.
     */
    Comparator<Order> comparator = new Comparator<Order>() {
        @Override
        public int compare(Order n1, Order n2) {
            return (n1.getOrderId() > n2.getOrderId()) ? -1 : (n1.getOrderId() < n2.getOrderId()) ? 1 : 0;
        }
    };

    public InsertionInfo insertOrders(List<Order> orders) {
        InsertionInfo insertionInfo = new InsertionInfo();

        for (Order o : orders) {
            int index = Collections.binarySearch(this, o, comparator);
            if (index >= 0) {
                insertionInfo.updatedItems.add(o);

                // Removing and re-adding at the same index swaps in the new object under the same
                // id, so the list stays sorted.
                this.remove(index);
                this.add(index, o);

            } else {
                // On a miss binarySearch returns -(insertionPoint) - 1, so -3 becomes insertion
                // point 2.
                index = -index - 1;
                insertionInfo.insertedItems.add(o);

                this.add(index, o);
            }
        }

        return insertionInfo;
    }

    public void quickRemove(List<Order> removedOrders) {

        if (removedOrders == null || removedOrders.size() == 0) {
            return;
        }
        for (Order o : removedOrders) {
            int index = Collections.binarySearch(this, o, comparator);
            if (index >= 0) {
                this.remove(index);
            }
        }
    }

    /**
     * A probe Order carrying only the id is enough, because the comparator reads nothing else. The
     * result is negative when the id is absent.
     */
    public int indexOfOrder(long orderId) {
        Order o = new Order();
        o.setOrderId(orderId);

        return indexOfOrder(o);
    }

    public int indexOfOrder(Order order) {
        return Collections.binarySearch(this, order, comparator);
    }

    public int updateOrder(Order anOrder) {
        int index = Collections.binarySearch(this, anOrder, comparator);

        if (index >= 0) {
            this.set(index, anOrder);
        } else {
            // Any miss becomes -1 instead of the encoded insertion point, so callers only need to
            // check for a negative value.
            index = -1;
        }
        return index;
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

        public void dealloc() {
            insertedItems.clear();
            insertedItems = null;

            removedItems.clear();
            removedItems = null;

            updatedItems.clear();
            updatedItems = null;
        }
    }
}
