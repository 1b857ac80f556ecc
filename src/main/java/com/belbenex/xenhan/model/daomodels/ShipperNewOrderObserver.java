/*
 * Keeps a local table of orders that a shipper can take in step with the server, and serves it
 * back in pages. loadLastOrders picks a starting point from the newest stored lastUpdate and two
 * preference cursors. It then calls shipperLoadNewOrders, which pages backwards from a max
 * lastUpdate, and shipperGetNewOrders, which pages down to a min lastUpdate. Each page is filtered
 * through isShowedOrder: showable orders are stored and the others deleted, and each request
 * starts the next one from its own response callback until a page is short or the cursor stops
 * moving. The getOrders methods read stored rows back 20 at a time by orderId, newest first, with
 * merchants attached from UserObserver.
 */
package com.belbenex.xenhan.model.daomodels;

import android.util.Log;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.dao.ShipperNewOrderDao;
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

public class ShipperNewOrderObserver {

    private static String TAG = ShipperNewOrderObserver.class.getSimpleName();

    /**
     * Page size for local queries, and also the test for whether the server has more: a response
     * with at least 20 orders starts another request.
     */
    public static final int NOF_PER_PAGE = 20;

    /**
     * Preference key for the lower lastUpdate bound of an unfinished forward catch-up.
     * loadLastOrders lowers the new bound to it when it is 0 or more, and shipperGetNewOrders
     * resets it to AppConfig.kInvalidLastUpdate when its walk ends.
     */
    private static String kMinShipperNewOrderLastUpdate = "kMinShipperNewOrderLastUpdate";

    /**
     * Preference key for the lastUpdate where the backward full load continues. loadLastOrders
     * resumes from it only when it is above 0, and each page of shipperLoadNewOrders either moves
     * it or resets it.
     */
    private static String kMaxShipperNewOrderLoaded = "kMaxShipperNewOrderLoaded";

    private ShipperNewOrderDao shipperNewOrderDao;

    static ShipperNewOrderObserver _sharedShipperNewOrderObserver = null;

    /**
     * Creates the shared instance on first use. After clear(), the next call builds a fresh
     * instance, which fetches the DAO from the session again.
     */
    public static ShipperNewOrderObserver getInstance(){
        if(_sharedShipperNewOrderObserver == null){
            _sharedShipperNewOrderObserver = new ShipperNewOrderObserver();
        }
        return _sharedShipperNewOrderObserver;
    }

    public ShipperNewOrderObserver(){
        this.shipperNewOrderDao = ProjectApplication.getInstance().getDaoSession().getShipperNewOrderDao();
    }

    public static void clear(){
        _sharedShipperNewOrderObserver = null;
    }

    /**
     * Returns the newest 20 stored orders by orderId. Each one gets its merchant from the local
     * user table (null if that user is not stored) and shipperShow set to 1. These changes are
     * made on the returned objects and are not saved here.
     */
    public List<Order> getLastOrders(){
        List<Order> orders = shipperNewOrderDao.queryBuilder().orderDesc(ShipperNewOrderDao.Properties.orderId).limit(NOF_PER_PAGE).list();
        if(orders != null && orders.size() > 0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }
        return orders;
    }

    /**
     * Returns the next page below a given orderId, for scrolling. With stored ids 1 to 50 and
     * maxId 30, it returns ids 29 down to 10.
     */
    public List<Order> getOrdersToMaxId(long maxId){
        List<Order> orders = shipperNewOrderDao.queryBuilder().where(ShipperNewOrderDao.Properties.orderId.lt(maxId)).orderDesc(ShipperNewOrderDao.Properties.orderId).limit(NOF_PER_PAGE).list();
        if(orders != null && orders.size()>0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }
        return orders;
    }

    /**
     * Applies each bound only when it is above 0. maxId 100 and minId 50 give up to 20 orders from
     * 99 down to 51, and both at 0 give the same page as getLastOrders.
     */
    public List<Order> getOrders(long maxId, long minId){
        QueryBuilder queryBuilder = shipperNewOrderDao.queryBuilder().orderDesc(ShipperNewOrderDao.Properties.orderId).limit(NOF_PER_PAGE);
        if(maxId > 0){
            queryBuilder = queryBuilder.where(ShipperNewOrderDao.Properties.orderId.lt(maxId));
        }
        if(minId > 0){
            queryBuilder = queryBuilder.where(ShipperNewOrderDao.Properties.orderId.gt(minId));
        }
        List<Order> orders = queryBuilder.list();
        if(orders != null && orders.size() > 0) {
            for (Order order : orders) {
                order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
                order.setShipperShow(1L);
            }
        }
        return orders;
    }

    /**
     * Reports noMoreData at once, without querying the server or the table.
     */
    public void loadMore(long minOrderId, NewOrderEventListener listener){
        if(listener != null){
            listener.noMoreData();
        }
    }

    public void loadLastOrders(NewOrderEventListener listener){
        // The single row with the largest lastUpdate gives the newest change already stored.
        List<Order> orders = shipperNewOrderDao.queryBuilder().orderDesc(ShipperNewOrderDao.Properties.lastUpdate).limit(1).list();
        long minLastUpdate = 0;
        if(orders != null && orders.size() == 1){
            minLastUpdate = orders.get(0).getLastUpdate();
        }

        // Nothing is stored yet, or the newest lastUpdate is 0. In that case a full backward load
        // starts from 0, and 0 is recorded as its cursor.
        if(minLastUpdate == 0){
            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperNewOrderLoaded, minLastUpdate);
            shipperLoadNewOrders(minLastUpdate, listener);
        } else {
            long maxShipperNewOrderLoaded = ProjectApplication.getInstance().getAppPreferences().getLong(kMaxShipperNewOrderLoaded, AppConfig.kInvalidLastUpdate);
            // A positive cursor means an earlier backward load stopped partway, so it is resumed
            // alongside the catch-up below.
            if (maxShipperNewOrderLoaded > 0) {
                shipperLoadNewOrders(maxShipperNewOrderLoaded, listener);
            }
            // Steps back by a buffer so that changes near the newest stored time are fetched
            // again, clamped at 0. For example, newest 5000 with a buffer of 300 would give 4700.
            minLastUpdate = Math.max(minLastUpdate - AppConfig.kLastupdateBuffer, 0);

            long lastMinLastUpdate = ProjectApplication.getInstance().getAppPreferences().getLong(kMinShipperNewOrderLastUpdate, AppConfig.kInvalidLastUpdate);
            // If an earlier catch-up did not finish, its bound is kept when it is older, so that
            // range is still covered. A stored 4000 and a computed 4700 give 4000.
            if (lastMinLastUpdate >= 0) {
                minLastUpdate = Math.min(minLastUpdate, lastMinLastUpdate);
            }

            // Saved before the request, so a failed or cut-off walk leaves the bound for the next
            // call.
            ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperNewOrderLastUpdate, minLastUpdate);
            shipperGetNewOrders(0, minLastUpdate, listener);
        }
    }

    /**
     * Pages backward through the server's orders from maxLastUpdate, with 0 on a fresh start. It
     * keeps calling itself with the oldest lastUpdate of each full page.
     */
    public void shipperLoadNewOrders(long maxLastUpdate, final NewOrderEventListener listener){
        Log.e(TAG, "shipperLoadNewOrders max: " + String.valueOf(maxLastUpdate));

        ServiceUtils.shipperLoadNewOrders(maxLastUpdate, new RequestCallback<ResponseShipperLoadOrders>() {
            @Override
            public void onResponse(ResponseShipperLoadOrders response) {
                if (response.getOrders() != null && response.getOrders().size() > 0) {
                    List<Order> listOrders = response.getOrders();

                    List<Order> updatedOrders = new ArrayList<>();
                    List<Order> removedOrders = new ArrayList<>();
                    for(Order obj: listOrders){
                        // Copies the bid's status onto the order itself before it is stored.
                        if(obj.getBidOrder() != null){
                            obj.setBidStatus(obj.getBidOrder().getStatus());
                        }
                        if(isShowedOrder(obj)){
                            updatedOrders.add(obj);
                            shipperNewOrderDao.insertOrReplace(obj);
                            // The merchant is upserted into the user table and then replaced with
                            // the stored instance, so the order points at the merged record.
                            if (obj.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
                                obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
                            }
                        } else {
                            removedOrders.add(obj);
                            // Any exception from the delete is ignored, so the rest of the page is
                            // still processed.
                            try {
                                shipperNewOrderDao.delete(obj);
                            } catch (Exception ignored){

                            }
                        }
                    }

                    // A full page means there may be older orders: continue from the oldest lastUpdate
                    if(response.getOrders().size() >= ShipperNewOrderObserver.NOF_PER_PAGE){
                        ArrayList<Order> orders = new ArrayList<>();
                        orders.addAll(response.getOrders());
                        // SortByLastUpdate puts the newest first, so the last element holds the
                        // oldest lastUpdate. Values 900, 700 and 800 sort to 900, 800, 700, and
                        // 700 becomes the next cursor.
                        Collections.sort(orders, new SortByLastUpdate());
                        long _minLastUpdate = orders.get(orders.size()-1).getLastUpdate();
                        // The cursor is saved before the next request, so loadLastOrders can
                        // resume from it if that request fails. An oldest value of 0 or less ends
                        // the walk.
                        if (_minLastUpdate > 0){
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperNewOrderLoaded, _minLastUpdate);
                            shipperLoadNewOrders(_minLastUpdate, listener);
                        } else {
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperNewOrderLoaded, AppConfig.kInvalidLastUpdate);
                            if(listener != null) {
                                listener.noMoreData();
                            }
                        }
                    } else {
                        // A page shorter than NOF_PER_PAGE means the server has nothing older, so
                        // the cursor is reset.
                        ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperNewOrderLoaded, AppConfig.kInvalidLastUpdate);
                        if(listener != null) {
                            listener.noMoreData();
                        }
                    }

                    // The listener gets the whole response page, including orders deleted as not
                    // showable. This call comes after the next page's request has started, and
                    // after noMoreData when that is sent.
                    if (listener != null) {
                        listener.didGetNewOrders(response.getOrders());
                    }
                } else {
                    // An empty or null list ends the walk the same way as a short page.
                    ProjectApplication.getInstance().getAppPreferences().putLong(kMaxShipperNewOrderLoaded, AppConfig.kInvalidLastUpdate);
                    if(listener != null) {
                        listener.noMoreData();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // A failure leaves the preference cursor as it was, so the next loadLastOrders
                // resumes from that page.
                if(listener != null){
                    listener.loadError(new Throwable(errorMessage));
                }
            }
        });
    }

    /**
     * Pages down from maxLastUpdate (0 on the first call) until a page reaches minLastUpdate. Each
     * order is stored or deleted exactly as in shipperLoadNewOrders.
     */
    public void shipperGetNewOrders(long maxLastUpdate, final long minLastUpdate, final NewOrderEventListener listener){
        Log.e(TAG, "shipperGetNewOrders max: " + String.valueOf(maxLastUpdate) + "   min: " + String.valueOf(minLastUpdate));

        ServiceUtils.shipGetNewOrderV2(maxLastUpdate, minLastUpdate, new RequestCallback<ResponseGetOrder>() {
            @Override
            public void onResponse(ResponseGetOrder response) {
                if (response.getOrders() != null && response.getOrders().size() > 0) {

                    List<Order> listOrders = response.getOrders();

                    List<Order> updatedOrders = new ArrayList<>();
                    List<Order> removedOrders = new ArrayList<>();
                    for(Order obj: listOrders){
                        if(obj.getBidOrder() != null){
                            obj.setBidStatus(obj.getBidOrder().getStatus());
                        }
                        if(isShowedOrder(obj)){
                            updatedOrders.add(obj);
                            shipperNewOrderDao.insertOrReplace(obj);
                            if (obj.getMerchant() != null) {
                                UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
                                obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
                            }
                        } else {
                            removedOrders.add(obj);
                            try {
                                shipperNewOrderDao.delete(obj);
                            } catch (Exception ignored){

                            }
                        }
                    }

                    if(response.getOrders().size() >= ShipperNewOrderObserver.NOF_PER_PAGE){
                        ArrayList<Order> orders = new ArrayList<>();
                        orders.addAll(response.getOrders());
                        Collections.sort(orders, new SortByLastUpdate());

                        long _minLastUpdate = orders.get(orders.size()-1).getLastUpdate();;
                        // Paging continues while the oldest order in this page is still newer than
                        // the bound. With a min of 1000, a full page ending at 1500 asks again
                        // with max 1500, while one ending at 900 stops and clears the saved bound.
                        if (_minLastUpdate > minLastUpdate){
                            shipperGetNewOrders(_minLastUpdate, minLastUpdate, listener);
                        } else {
                            ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperNewOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                            if(listener != null) {
                                listener.noMoreData();
                            }
                        }
                    } else {
                        ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperNewOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                        if(listener != null) {
                            listener.noMoreData();
                        }
                    }
                    // As with the backward load, the full page goes to the listener after any
                    // follow-up request has started.
                    if (listener != null) {
                        listener.didGetNewOrders(response.getOrders());
                    }
                } else {
                    ProjectApplication.getInstance().getAppPreferences().putLong(kMinShipperNewOrderLastUpdate, AppConfig.kInvalidLastUpdate);
                    if(listener != null) {
                        listener.noMoreData();
                    }
                }

            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // kMinShipperNewOrderLastUpdate stays saved on failure, so the next loadLastOrders
                // still covers this range.
                if(listener != null){
                    listener.loadError(new Throwable(errorMessage));
                }
            }
        });
    }

    public interface NewOrderEventListener{
        void didGetNewOrders(List<Order> ordersList);
        void loadError(Throwable throwable);
        void didLoadMoreOrders(List<Order> ordersList, List<Order> removedOrdersList);
        void noMoreData();
    }

    public static boolean isShowedOrder(Order order){
        // An order is shown only while its status is STATUS_FIND_SHIPPER and it has either no
        // dispatch order or one with status 1. A null order gives false.
        if(order != null && order.getStatus() == BaseOrder.STATUS_FIND_SHIPPER && (order.getDispatchOrder() == null || order.getDispatchOrder().getStatus() == 1)){
            return true;
        }
        return false;
    }

    public void deleteAll(){
        shipperNewOrderDao.deleteAll();
    }

    public void deleteOrderFromDB(long orderId){
        shipperNewOrderDao.deleteByKey(orderId);
    }

    public void insertOrReplace(Order order){
        shipperNewOrderDao.insertOrReplace(order);
    }

    /**
     * Sorts by newest lastUpdate first by negating the natural order. For 5 and 3, compareTo is
     * positive and the negation makes it negative, so 5 comes first. Elements are cast to Order,
     * and lastUpdate must not be null.
     */
    public class SortByLastUpdate implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Order order1 = (Order) o1;
            Order order2 = (Order) o2;
            return -(order1.getLastUpdate().compareTo(order2.getLastUpdate()));
        }
    }
}
