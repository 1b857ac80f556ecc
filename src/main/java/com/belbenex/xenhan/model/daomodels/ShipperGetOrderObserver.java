/*
 * Syncs the shipper's order list between the server and a local greenDAO table, through one lazily
 * created shared instance. The local queries return pages of up to NOF_PER_PAGE orders by
 * descending order id, and each order has its merchant reattached. loadLastOrders can start two
 * network passes keyed by lastUpdate: a backward load from a saved cursor, and a refresh down to a
 * saved lower bound. Each pass recurses page by page and keeps its progress in app preferences
 * under the two key strings. Every received order is either saved or deleted according to
 * isShowedOrder, and each page is reported to an OrderEventListener.
 */
package com.belbenex.xenhan.model.daomodels;

import android.util.Log;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.dao.ShipperOrderDao;
import com.belbenex.xenhan.model.response.ResponseGetOrder;
import com.belbenex.xenhan.model.response.ResponseShipperLoadOrders;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShipperGetOrderObserver {
    static ShipperGetOrderObserver _sharedShipperGetOrderObserver = null;
    public static final int NOF_PER_PAGE = 20;
    private static String TAG = ShipperGetOrderObserver.class.getSimpleName();
    /**
     * Preference keys. The first holds the lower lastUpdate bound the refresh pass must reach. The
     * second holds the cursor from which the backward load resumes.
     */
    private static String kMinShipperOrderLastUpdate = "kMinShipperOrderLastUpdate";
    private static String kMaxShipperOrderLoaded = "kMaxShipperOrderLoaded";

    public static ShipperGetOrderObserver getInstance() {
        if (_sharedShipperGetOrderObserver == null) {
            _sharedShipperGetOrderObserver = new ShipperGetOrderObserver();
        }

        return _sharedShipperGetOrderObserver;
    }

    private ShipperOrderDao shipperGetOrderDao;

    /**
     * Drops the shared instance, so the next getInstance builds a new one with a DAO fetched again
     * from the current session.
     */
    public static void clear() {
        _sharedShipperGetOrderObserver = null;
    }

    public ShipperGetOrderObserver() {
        shipperGetOrderDao = ProjectApplication.getInstance().getDaoSession().getShipperGetOrderDao();
    }

    /**
     * Returns the newest NOF_PER_PAGE orders by id. For each one the merchant is looked up from
     * UserObserver and shipperShow is set to 1 on the returned objects; this method does not write
     * them back to the table.
     */
    public List<Order> getLastOrders() {
        List<Order> orders = shipperGetOrderDao
                .queryBuilder()
                .orderDesc(ShipperOrderDao.Properties.orderId)
                .limit(NOF_PER_PAGE)
                .list();
        if (null != orders && orders.size() > 0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }

        return orders;
    }

    /**
     * The lt condition excludes maxId itself: with maxId 500 this returns up to 20 orders with ids
     * below 500, newest first.
     */
    public List<Order> getOrdersToMaxId(long maxId) {
        List<Order> orders = shipperGetOrderDao
                .queryBuilder()
                .where(ShipperOrderDao.Properties.orderId.lt(maxId))
                .orderDesc(ShipperOrderDao.Properties.orderId)
                .limit(NOF_PER_PAGE)
                .list();
        if (null != orders && orders.size() > 0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }

        return orders;
    }

    /**
     * A bound of zero or less is not applied. With both bounds set, only ids strictly between
     * minId and maxId are returned.
     */
    public List<Order> getOrders(long maxId, long minId) {
        QueryBuilder builder = shipperGetOrderDao
                .queryBuilder()
                .orderDesc(ShipperOrderDao.Properties.orderId)
                .limit(NOF_PER_PAGE);

        if (maxId > 0) {
            builder = builder.where(ShipperOrderDao.Properties.orderId.lt(maxId));
        }

        if (minId > 0) {
            builder = builder.where(ShipperOrderDao.Properties.orderId.gt(minId));
        }

        List<Order> orders = builder.list();
        if (null != orders && orders.size() > 0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }
        return orders;
    }

    /**
     * Finds the largest stored lastUpdate. If nothing is stored, or it is 0, the backward cursor
     * is set to 0 and a full backward load starts. Otherwise a positive saved cursor resumes the
     * backward load, and a refresh pass also starts, so both can call the listener. The refresh
     * pass takes the smaller of (newest lastUpdate minus kLastupdateBuffer, clamped at 0) and any
     * previously saved non-negative bound. For example, newest 1000 and saved bound 800 give
     * min(1000 - kLastupdateBuffer, 800). This widens the range so an earlier unfinished refresh
     * is still covered.
     */
    public void loadLastOrders(final OrderEventListener listener) {
        List<Order> orders = shipperGetOrderDao
                .queryBuilder()
                .orderDesc(ShipperOrderDao.Properties.lastUpdate)
                .limit(1)
                .list();
        long minLastUpdate = 0;
        if (null != orders && orders.size() > 0) {
            minLastUpdate = orders.get(0).getLastUpdate();
        }

        if (minLastUpdate == 0) {
            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperOrderLoaded, minLastUpdate);
            shipperLoadOrders(minLastUpdate, listener);
        } else {
            long maxShipperOrderLoaded = ProjectApplication.getInstance().getAppPreferences().getLong(kMaxShipperOrderLoaded, AppConfig.kInvalidLastUpdate);
            if (maxShipperOrderLoaded > 0) {
                shipperLoadOrders(maxShipperOrderLoaded, listener);
            }

            minLastUpdate = Math.max(minLastUpdate - AppConfig.kLastupdateBuffer, 0);
            long lastMinLastUpdate =
                    ProjectApplication.getInstance().getAppPreferences().getLong(kMinShipperOrderLastUpdate, AppConfig.kInvalidLastUpdate);
            if (lastMinLastUpdate >= 0) {
                minLastUpdate = Math.min(minLastUpdate, lastMinLastUpdate);
            }
            ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperOrderLastUpdate, minLastUpdate);
            shipperGetOrders(0, minLastUpdate, listener);
        }
    }

    /**
     * Within one load, didGetNewOrders is called once per page received. On the last page
     * noMoreData is called before that page's didGetNewOrders. A failed request calls only
     * loadError.
     */
    public interface OrderEventListener {
        public void didGetNewOrders(List<Order> updatedOrders, List<Order> removedorder);

        public void didLoadMoreOrders(List<Order> updatedOrders, List<Order> removedorder);

        public void loadError(Throwable error);

        public void noMoreData();
    }

    /**
     * Backward load by lastUpdate. Every received order is saved or deleted. A full page means
     * more may follow: the smallest lastUpdate in that page is saved as the cursor and used for
     * the next request. Any end condition stores kInvalidLastUpdate under the cursor key, so
     * loadLastOrders does not resume a load that has finished.
     */
    public void shipperLoadOrders(final long maxLastUpdate, final OrderEventListener listener) {
        Log.e(TAG, "shipperLoadOrders max: " + String.valueOf(maxLastUpdate));
        ServiceUtils.shipLoadOrders(maxLastUpdate, new RequestCallback<ResponseShipperLoadOrders>() {
            @Override
            public void onResponse(ResponseShipperLoadOrders response) {
                if (response.getOrders() != null && response.getOrders().size() > 0) {
                    List<Order> listOrders = response.getOrders();
                    List<Order> updatedOrders = new ArrayList<Order>();
                    List<Order> removedOrders = new ArrayList<Order>();
                    for (Order obj : listOrders) {
                        // The bid status is copied from the nested bid order because isShowedOrder
                        // tests it.
                        if (obj.getBidOrder() != null) {
                            obj.setBidStatus(obj.getBidOrder().getStatus());
                        }
                        if (isShowedOrder(obj)) {
                            updatedOrders.add(obj);
                            // The merchant is stored in the user table first, and the order is
                            // then pointed at the stored instance.
                            if (obj.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
                                obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
                            }
                            shipperGetOrderDao.insertOrReplace(obj);
                        } else {
                            removedOrders.add(obj);
                            shipperGetOrderDao.delete(obj);
                        }

                    }

                    // The page is sorted by descending lastUpdate, so its last element has the
                    // smallest lastUpdate. For a page spanning 900 down to 700, the cursor becomes
                    // 700 and the next request uses 700.
                    if (response.getOrders().size() >= NOF_PER_PAGE) {
                        ArrayList<Order> orders = new ArrayList<>();
                        orders.addAll(response.getOrders());
                        Collections.sort(orders, new SortByLastUpdate());
                        long _minLastUpdate = orders.get(orders.size() - 1).getLastUpdate();

                        // A smallest lastUpdate of zero or less cannot serve as a further cursor,
                        // so the load ends here.
                        if (_minLastUpdate > 0) {
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperOrderLoaded, _minLastUpdate);
                            shipperLoadOrders(_minLastUpdate, listener);
                        } else {
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperOrderLoaded, AppConfig.kInvalidLastUpdate);
                            if (listener != null) {
                                listener.noMoreData();
                            }
                        }
                    } else {
                        // A page shorter than NOF_PER_PAGE is treated as the final one.
                        ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperOrderLoaded, AppConfig.kInvalidLastUpdate);
                        if (listener != null) {
                            listener.noMoreData();
                        }
                    }

                    // The page is still delivered after noMoreData, so listeners must accept
                    // orders arriving after that signal.
                    if (listener != null) {
                        listener.didGetNewOrders(updatedOrders, removedOrders);
                    }
                } else {
                    ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperOrderLoaded, AppConfig.kInvalidLastUpdate);
                    if (listener != null) {
                        listener.noMoreData();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                if (listener != null) {
                    listener.loadError(new Throwable(errorMessage));
                }
            }
        });
    }

    /**
     * Refresh pass, started with maxLastUpdate 0 and walking downward page by page. It recurses
     * with the page's smallest lastUpdate while that value is still above minLastUpdate. For
     * example, with a minimum of 500, a page ending at 650 leads to a call with (650, 500), and a
     * page ending at 480 stops the pass. Only completion resets the stored bound to invalid. While
     * the pass is unfinished, the saved bound is kept, so the next loadLastOrders covers the same
     * range again.
     */
    public void shipperGetOrders(final long maxLastUpdate, final long minLastUpdate, final OrderEventListener listener) {
        Log.e(TAG, "shipperGetOrders max: " + String.valueOf(maxLastUpdate) + "   min: " + String.valueOf(minLastUpdate));
        ServiceUtils.shipGetOrders(maxLastUpdate, minLastUpdate, new RequestCallback<ResponseGetOrder>() {
            @Override
            public void onResponse(ResponseGetOrder response) {
                if (response.getOrders() != null && response.getOrders().size() > 0) {
                    List<Order> listOrders = response.getOrders();
                    List<Order> updatedOrders = new ArrayList<>();
                    List<Order> removedOrders = new ArrayList<>();
                    for (Order obj : listOrders) {
                        if (obj.getBidOrder() != null) {
                            obj.setBidStatus(obj.getBidOrder().getStatus());
                        }
                        if (isShowedOrder(obj)) {
                            updatedOrders.add(obj);
                            if (obj.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
                                obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
                            }
                            shipperGetOrderDao.insertOrReplace(obj);
                        } else {
                            removedOrders.add(obj);
                            shipperGetOrderDao.delete(obj);
                        }
                    }

                    if (response.getOrders().size() >= NOF_PER_PAGE) {
                        ArrayList<Order> orders = new ArrayList<>();
                        orders.addAll(response.getOrders());
                        Collections.sort(orders, new SortByLastUpdate());
                        long _minLastUpdate = orders.get(orders.size() - 1).getLastUpdate();

                        if (_minLastUpdate > minLastUpdate) {
                            shipperGetOrders(_minLastUpdate, minLastUpdate, listener);
                        } else {
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                            if (listener != null) {
                                listener.noMoreData();
                            }
                        }
                    } else {
                        ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                        if (listener != null) {
                            listener.noMoreData();
                        }
                    }

                    if (listener != null) {
                        listener.didGetNewOrders(updatedOrders, removedOrders);
                    }
                } else {
                    ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                    if (listener != null) {
                        listener.noMoreData();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                if (listener != null) {
                    listener.loadError(new Throwable(errorMessage));
                }
            }
        });
    }

    /**
     * minOrderId is ignored; this only reports noMoreData.
     */
    public void loadMore(long minOrderId, final OrderEventListener listener) {
        if (listener != null) {
            listener.noMoreData();
        }
    }

    /**
     * Requires AppConfig.user to be set. An order is shown in two cases. The first is a status in
     * the inclusive range from STATUS_WAIT_FOR_PICKUP to STATUS_PENDING, assigned to the current
     * user, with shipperShow equal to 1. The second is STATUS_FIND_SHIPPER with a bid status of 2
     * or 6. The range test depends on the numeric order of the status constants.
     */
    public static boolean isShowedOrder(Order order) {
        long currentUserId = AppConfig.user.getUserId();
        if (((order.getStatus() >= BaseOrder.STATUS_WAIT_FOR_PICKUP && order.getStatus() <= BaseOrder.STATUS_PENDING) && (order.getShipperId() == currentUserId && order.getShipperShow() == 1))
                || ((order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER) && (order.getBidStatus() == 2 || order.getBidStatus() == 6))
                ) {
            return true;
        }

        return false;
    }

    /**
     * Empties the whole local shipper order table. The in-memory lists are not touched.
     */
    public void deleteAll() {
        shipperGetOrderDao.deleteAll();
    }

    /**
     * Deletes by primary key, which is the order id passed in.
     */
    public void deleteOrderFromDB(long orderId) {
        shipperGetOrderDao.deleteByKey(orderId);
    }

    public void insertOrReplace(Order order) {
        shipperGetOrderDao.insertOrReplace(order);
    }

    /**
     * Sorts by descending lastUpdate by negating Long.compareTo. Every order being sorted must
     * have a non-null lastUpdate, or compareTo throws.
     */
    public class SortByLastUpdate implements Comparator {
        public int compare(Object o1, Object o2) {

            Order order1 = (Order) o1;
            Order order2 = (Order) o2;

            return -order1.getLastUpdate().compareTo(order2.getLastUpdate());

        }
    }
}
