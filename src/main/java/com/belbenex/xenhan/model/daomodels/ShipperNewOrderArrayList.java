/*
 * Keeps Order objects sorted by descending order id and works on them by binary search with that
 * ordering. It offers a batch merge that reports which orders were inserted and which were
 * updated, and single-order insert and update calls that return an index or -1. It also offers id
 * lookup and bulk removal. Adding or setting elements through the plain ArrayList methods must
 * keep the descending-id order, or every binarySearch here gives undefined results.
 */
package com.belbenex.xenhan.model.daomodels;

import com.belbenex.xenhan.model.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShipperNewOrderArrayList extends ArrayList<Order> {
    /**
     * Orders compare by id alone, larger first. Equal ids compare as 0, so another object with the
     * same id counts as a match.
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

                // The entry with the same id is replaced at the same index, so the list stays
                // sorted.
                this.remove(index);
                this.add(index, o);

            } else {
                // A miss is decoded from -(insertionPoint) - 1; for example, -1 means insert at
                // the front.
                index = -index - 1;
                insertionInfo.insertedItems.add(o);

                this.add(index, o);
            }
        }

        return insertionInfo;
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

    /**
     * Inserts only if the id is absent and returns the index used. An order whose id is already
     * present leaves the list unchanged and returns -1.
     */
    public int insertOrder(Order anOrder) {
        int index = Collections.binarySearch(this, anOrder, comparator);
        if (index < 0) {
            index = -index - 1;
            this.add(index, anOrder);
        } else {
            index = -1;
        }
        return index;

    }

    /**
     * Replaces the entry with the same id and returns its index, or -1 if none matches.
     */
    public int updateOrder(Order anOrder) {
        int index = Collections.binarySearch(this, anOrder, comparator);

        if (index >= 0) {
            this.set(index, anOrder);
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * A probe carrying only the id is enough for the comparator. A negative result means the id is
     * absent.
     */
    public int indexOfOrder(long orderId) {
        Order o = new Order();
        o.setOrderId(orderId);

        return indexOfOrder(o);
    }

    public int indexOfOrder(Order order) {
        return Collections.binarySearch(this, order, comparator);
    }


    /**
     * Orders not found are skipped. Each removal uses a fresh search, so the shifting indexes
     * after a removal do not matter.
     */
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
}
