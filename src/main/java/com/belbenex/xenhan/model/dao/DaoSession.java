/*
 * Holds one DAO per table for a single session over the shared database. For each DAO class, the
 * constructor clones the config that DaoMaster registered and sets this session's identity scope
 * on the copy. It then builds the DAO over that copy and registers it by entity class. The getters
 * hand out these DAO instances, and clear() empties the notification DAO's cache.
 */
package com.belbenex.xenhan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.Order;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig nofDaoConfig;
    private final NotificationDao nofDao;

    private final DaoConfig merchantOrderDaoConfig;
    private final MerchantOrderDao merchantOrderDao;

    private final DaoConfig shipperGetDaoConfig;
    private final ShipperOrderDao shipperGetOrderDao;

    private final DaoConfig shipperNewOrderDaoConfig;
    private final ShipperNewOrderDao shipperNewOrderDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope on its own copy, so other sessions built
        // from the same master config are not affected.
        nofDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        nofDaoConfig.initIdentityScope(type);

        nofDao = new NotificationDao(nofDaoConfig, this);

        // Registering by entity class lets the session's generic entity calls find the DAO that
        // matches an object's type.
        registerDao(Notification.class, nofDao);

        merchantOrderDaoConfig = daoConfigMap.get(MerchantOrderDao.class).clone();
        merchantOrderDaoConfig.initIdentityScope(type);

        merchantOrderDao = new MerchantOrderDao(merchantOrderDaoConfig, this);
        registerDao(MerchantOrder.class, merchantOrderDao);

        shipperGetDaoConfig = daoConfigMap.get(ShipperOrderDao.class).clone();
        shipperGetDaoConfig.initIdentityScope(type);

        shipperGetOrderDao = new ShipperOrderDao(shipperGetDaoConfig, this);
        registerDao(Order.class, shipperGetOrderDao);

        shipperNewOrderDaoConfig = daoConfigMap.get(ShipperNewOrderDao.class).clone();
        shipperNewOrderDaoConfig.initIdentityScope(type);

        shipperNewOrderDao = new ShipperNewOrderDao(shipperNewOrderDaoConfig, this);
        registerDao(Order.class, shipperNewOrderDao);
    }
    
    public void clear() {
        // The scope can be null because a session opened with IdentityScopeType.None has no cache
        // to clear.
        if (nofDaoConfig != null && nofDaoConfig.getIdentityScope() != null)
            nofDaoConfig.getIdentityScope().clear();
    }

    public NotificationDao getNotificationDao() {
        return nofDao;
    }

    public MerchantOrderDao getMerchantOrderDao() {
        return merchantOrderDao;
    }

    public ShipperOrderDao getShipperGetOrderDao() {
        return shipperGetOrderDao;
    }

    public ShipperNewOrderDao getShipperNewOrderDao() {
        return shipperNewOrderDao;
    }

}
