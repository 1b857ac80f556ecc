/*
 * Maps Order objects to rows of the ShipperGetOrders SQLite table for greenDAO's AbstractDao,
 * which calls the overrides here to write rows, read rows and find keys. The Properties ordinals,
 * the column order in createTable, the 1-based parameter indexes in bindValues and the cursor
 * offsets in readEntity all describe the same 40 columns, so adding or moving a column means
 * changing all four places together. On write, missing strings become SQL NULL and missing
 * coordinates become 0. On read, NULL comes back as 0, 0.0 or an empty string, so a loaded Order
 * gets a value for every column. orderId is the key throughout.
 */
package com.belbenex.xenhan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belbenex.xenhan.model.Order;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ShipperGetOrders"
 */
public class ShipperOrderDao extends AbstractDao<Order, Long>{

    /**
     * Table name used by dropTable; createTable spells the same name inline, so the two must be
     * changed together.
     */
    public static final String TABLENAME = "ShipperGetOrders";

    /**
     * Properties of entity Order.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, and is one less than its bind index in bindValues. Only orderId is flagged
         * as the primary key.
         */
        public final static Property orderId = new Property(0, Long.class, "orderId", true, "orderId");
        public static final Property requestTime = new Property(1, Long.class, "requestTime", false, "requestTime");
        public static final Property orderMessage = new Property(2, String.class, "orderMessage", false, "orderMessage");
        public static final Property pickupPhone = new Property(3, String.class, "pickupPhone", false, "pickupPhone");
        public static final Property status = new Property(4, Integer.class, "status", false, "status");
        public static final Property nbrDispatching = new Property(5, Integer.class, "nbrDispatching", false, "nbrDispatching");
        public static final Property nbrBidding = new Property(6, Integer.class, "nbrBidding", false, "nbrBidding");

        /**
         * Money amounts are stored in REAL columns and bound with bindDouble.
         */
        public static final Property goodAmount = new Property(7, Double.class, "goodAmount", false, "goodAmount");
        public static final Property shipAmount = new Property(8, Double.class, "shipAmount", false, "shipAmount");
        public static final Property merchantShip = new Property(9, Double.class, "merchantShip", false, "merchantShip");
        public static final Property customerShip = new Property(10, Double.class, "customerShip", false, "customerShip");

        public static final Property bidMessage = new Property(11, String.class, "bidMessage", false, "bidMessage");
        public static final Property bidTime = new Property(12, Long.class, "bidTime", false, "bidTime");

        public static final Property acceptTime = new Property(13, Long.class, "acceptTime", false, "acceptTime");
        public static final Property acceptMessage = new Property(14, String.class, "acceptMessage", false, "acceptMessage");

        public static final Property cancelUser = new Property(15, Long.class, "cancelUser", false, "cancelUser");
        public static final Property cancelTime = new Property(16, Long.class, "cancelTime", false, "cancelTime");
        public static final Property cancelMessage = new Property(17, String.class, "cancelMessage", false, "cancelMessage");
        /**
         * Coordinates of the cancel event. Like every Lat/Long pair in this table, they are
         * written as 0 when the Order has none, so once stored a missing location and a 0 location
         * cannot be told apart.
         */
        public static final Property cancelLat = new Property(18, Double.class, "cancelLat", false, "cancelLat");
        public static final Property cancelLong = new Property(19, Double.class, "cancelLong", false, "cancelLong");

        public static final Property returnTime = new Property(20, Long.class, "returnTime", false, "returnTime");
        public static final Property returnMessege = new Property(21, String.class, "returnMessege", false, "returnMessege");
        public static final Property returnLat = new Property(22, Double.class, "returnLat", false, "returnLat");
        public static final Property returnLong = new Property(23, Double.class, "returnLong", false, "returnLong");

        public static final Property dropoffTime = new Property(24, Long.class, "dropoffTime", false, "dropoffTime");
        public static final Property dropoffMessage = new Property(25, String.class, "dropoffMessage", false, "dropoffMessage");
        public static final Property dropoffLat = new Property(26, Double.class, "dropoffLat", false, "dropoffLat");
        public static final Property dropoffLong = new Property(27, Double.class, "dropoffLong", false, "dropoffLong");

        public static final Property mRateValue = new Property(28, Integer.class, "mRateValue", false, "mRateValue");
        public static final Property sRateValue = new Property(29, Integer.class, "sRateValue", false, "sRateValue");

        public static final Property pickupLat = new Property(30, Double.class, "pickupLat", false, "pickupLat");
        public static final Property pickupLong = new Property(31, Double.class, "pickupLong", false, "pickupLong");
        public static final Property pickupAddress = new Property(32, String.class, "pickupAddress", false, "pickupAddress");
        public static final Property pickupDistrict = new Property(33, String.class, "pickupDistrict", false, "pickupDistrict");
        public static final Property pickupTown = new Property(34, String.class, "pickupTown", false, "pickupTown");

        /**
         * merchantId is written from the Order's merchant object but read back into a plain
         * merchantId field, so the write and read sides use different accessors.
         */
        public static final Property merchantId = new Property(35, Long.class, "merchantId", false, "merchantId");
        public static final Property shipperId = new Property(36, Long.class, "shipperId", false, "shipperId");

        public static final Property lastUpdate = new Property(37, Long.class, "lastUpdate", false, "lastUpdate");

        public static final Property bidPhone = new Property(38, String.class, "bidPhone", false, "bidPhone");
        /**
         * Last column: ordinal 39, cursor offset + 39, bind index 40.
         */
        public static final Property bidStatus = new Property(39, Long.class, "bidStatus", false, "bidStatus");
    }


    /**
     * config is handed to AbstractDao unchanged.
     */
    public ShipperOrderDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument constructor, but also passes the DaoSession to the base class.
     */
    public ShipperOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS
        // "ShipperGetOrders" (...) and leaves an existing table alone. With false, creating over
        // an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // orderId is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and the id
        // returned by an insert is the order id itself. No column has a NOT NULL constraint, so
        // any of them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ShipperGetOrders\" (" +
                "\"orderId\" INTEGER PRIMARY KEY ," + // 0: orderId
                "\"requestTime\" INTEGER ," + // 1: requestTime
                "\"orderMessage\" TEXT," + // 2: orderMessage
                "\"pickupPhone\" TEXT," + // 3: pickupPhone
                "\"status\" INTEGER ," + // 4: status
                "\"nbrDispatching\" INTEGER ," + // 5: nbrDispatching
                "\"nbrBidding\" INTEGER ," + // 6: nbrBidding

                "\"goodAmount\" REAL ," + // 7: goodAmount
                "\"shipAmount\" REAL ," + // 8: shipAmount
                "\"merchantShip\" REAL ," + // 9: merchantShip
                "\"customerShip\" REAL ," + // 10: customerShip

                "\"bidMessage\" TEXT," + // 11: bidMessage
                "\"bidTime\" INTEGER ," + // 12: bidTime

                "\"acceptTime\" INTEGER ," + // 13: acceptTime
                "\"acceptMessage\" TEXT," + // 14: acceptMessage

                "\"cancelUser\" INTEGER ," + // 15: cancelUser
                "\"cancelTime\" INTEGER ," + // 16: cancelTime
                "\"cancelMessage\" TEXT," + // 17: cancelMessage
                "\"cancelLat\" REAL ," + // 18: cancelLat
                "\"cancelLong\" REAL ," + // 19: cancelLong

                "\"returnTime\" INTEGER ," + // 20: returnTime
                "\"returnMessege\" TEXT," + // 21: returnMessege
                "\"returnLat\" REAL ," + // 22: returnLat
                "\"returnLong\" REAL ," + // 23: returnLong

                "\"dropoffTime\" INTEGER ," + // 24: dropoffTime
                "\"dropoffMessage\" TEXT," + // 25: dropoffMessage
                "\"dropoffLat\" REAL ," + // 26: dropoffLat
                "\"dropoffLong\" REAL ," + // 27: dropoffLong

                "\"mRateValue\" INTEGER ," + // 28: mRateValue
                "\"sRateValue\" INTEGER ," + // 29: sRateValue

                "\"pickupLat\" REAL ," + // 30: pickupLat
                "\"pickupLong\" REAL ," + // 31: pickupLong
                "\"pickupAddress\" TEXT," + // 32: pickupAddress
                "\"pickupDistrict\" TEXT," + // 33: pickupDistrict
                "\"pickupTown\" TEXT," + // 34: pickupTown

                "\"merchantId\" INTEGER," + // 35: merchantId
                "\"shipperId\" INTEGER," + // 36: shipperId

                "\"lastUpdate\" INTEGER," + // 37: lastUpdate

                "\"bidPhone\" TEXT," + // 38: bidPhone
                "\"bidStatus\" INTEGER);"); // 39: bidStatus

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement prepared by AbstractDao. Parameter n holds column n-1
     * of createTable; for example, status at ordinal 4 is bound at index 5.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Order entity) {
        // Clearing first resets every parameter to NULL. A string skipped below because it is null
        // is therefore stored as NULL, instead of keeping the value bound for the previous entity.
        stmt.clearBindings();

        // These numeric fields are bound straight from their getters with no null handling. Only
        // the coordinate pairs, the merchant id and lastUpdate get a fallback of 0.
        stmt.bindLong(1, entity.getOrderId());
        stmt.bindLong(2, entity.getRequestTime());
        String orderMessage = entity.getOrderMessage();
        if (orderMessage != null) {
            stmt.bindString(3, orderMessage);
        }
        String pickupPhone = entity.getPickupPhone();
        if (pickupPhone != null) {
            stmt.bindString(4, pickupPhone);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getNbrDispatching());
        stmt.bindLong(7, entity.getNbrBidding());

        stmt.bindDouble(8, entity.getGoodAmount());
        stmt.bindDouble(9, entity.getShipAmount());
        stmt.bindDouble(10, entity.getMerchantShip());
        stmt.bindDouble(11, entity.getCustomerShip());

        String bidMessage = entity.getBidMessage();
        if (bidMessage != null) {
            stmt.bindString(12, bidMessage);
        }
        stmt.bindLong(13, entity.getBidTime());

        stmt.bindLong(14, entity.getAcceptTime());
        String acceptMessage = entity.getAcceptMessage();
        if (acceptMessage != null) {
            stmt.bindString(15, acceptMessage);
        }

        stmt.bindLong(16, entity.getCancelUser());
        stmt.bindLong(17, entity.getCancelTime());
        String cancelMessage = entity.getCancelMessage();
        if (cancelMessage != null) {
            stmt.bindString(18, cancelMessage);
        }

        // A missing cancel coordinate is written as 0 rather than NULL, so after readEntity an
        // Order that had no cancel location reports 0.0, 0.0.
        stmt.bindDouble(19, entity.getCancelLat() == null ? 0 : entity.getCancelLat());
        stmt.bindDouble(20, entity.getCancelLong() == null ? 0 : entity.getCancelLong());

        stmt.bindLong(21, entity.getReturnTime());
        String returnMessage = entity.getReturnMessage();
        if (returnMessage != null) {
            stmt.bindString(22, returnMessage);
        }

        stmt.bindDouble(23, entity.getReturnLat() == null ? 0 : entity.getReturnLat());
        stmt.bindDouble(24, entity.getReturnLong() == null ? 0 : entity.getReturnLong());

        stmt.bindLong(25, entity.getDropoffTime());
        String dropoffMessage = entity.getDropoffMessage();
        if (dropoffMessage != null) {
            stmt.bindString(26, dropoffMessage);
        }

        stmt.bindDouble(27, entity.getDropoffLat() == null ? 0 : entity.getDropoffLat());
        stmt.bindDouble(28, entity.getDropoffLong() == null ? 0 : entity.getDropoffLong());

        stmt.bindLong(29, entity.getmRateValue());
        stmt.bindLong(30, entity.getsRateValue());

        stmt.bindDouble(31, entity.getPickupLat() ==  null ? 0 : entity.getPickupLat());
        stmt.bindDouble(32, entity.getPickupLong() == null ? 0 : entity.getPickupLong());
        String pickupAddress = entity.getPickupAddress();
        if (pickupAddress != null) {
            stmt.bindString(33, pickupAddress);
        }
        String pickupDistrict = entity.getPickupDistrict();
        if (pickupDistrict != null) {
            stmt.bindString(34, pickupDistrict);
        }
        String pickupTown = entity.getPickupTown();
        if (pickupTown != null) {
            stmt.bindString(35, pickupTown);
        }

        // The merchant id comes from the attached merchant user, not from a merchantId field; an
        // Order with no merchant is saved with merchantId 0.
        long merchantId = entity.getMerchant() == null ? 0 : entity.getMerchant().getUserId();
        stmt.bindLong(36, merchantId);
        stmt.bindLong(37, entity.getShipperId());

        // A null lastUpdate is saved as 0, and readEntity returns 0 for it as well.
        stmt.bindLong(38, entity.getLastUpdate() == null ? 0L : entity.getLastUpdate());

        String bidPhone = entity.getBidPhone();
        if (bidPhone != null) {
            stmt.bindString(39, bidPhone);
        }
        stmt.bindLong(40, entity.getBidStatus());
    }

    /**
     * Copies one cursor row into an existing Order, reading table column i at cursor position
     * offset + i. offset is where this table's columns start in the row, for example 0 for a plain
     * query on this table. NULL cells become 0, 0.0 or an empty string, so a string that
     * bindValues stored as NULL comes back as an empty string rather than null.
     */
    @Override
    protected void readEntity(Cursor cursor, Order entity, int offset) {
        entity.setOrderId(cursor.isNull(offset) ? 0 : cursor.getLong(offset));
        entity.setRequestTime(cursor.isNull(offset + 1) ? 0 : cursor.getLong(offset + 1));
        entity.setOrderMessage(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setPickupPhone(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setNbrDispatching(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setNbrBidding(cursor.isNull(offset +6) ? 0 : cursor.getInt(offset + 6));

        entity.setGoodAmount(cursor.isNull(offset + 7) ? 0.0 : cursor.getDouble(offset + 7));
        entity.setShipAmount(cursor.isNull(offset + 8) ? 0.0 : cursor.getDouble(offset + 8));
        entity.setMerchantShip(cursor.isNull(offset + 9) ? 0.0 : cursor.getDouble(offset + 9));
        entity.setCustomerShip(cursor.isNull(offset + 10) ? 0.0 : cursor.getDouble(offset + 10));

        entity.setBidMessage(cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11));
        entity.setBidTime(cursor.isNull(offset + 12) ? 0 : cursor.getLong(offset + 12));

        entity.setAcceptTime(cursor.isNull(offset + 13) ? 0 : cursor.getLong(offset + 13));
        entity.setAcceptMessage(cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14));

        entity.setCancelUser(cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15));
        entity.setCancelTime(cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16));
        entity.setCancelMessage(cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17));
        entity.setCancelLat(cursor.isNull(offset + 18) ? 0.0 : cursor.getDouble(offset + 18));
        entity.setCancelLong(cursor.isNull(offset + 19) ? 0.0 : cursor.getDouble(offset + 19));

        entity.setReturnTime(cursor.isNull(offset + 20) ? 0 : cursor.getLong(offset + 20));
        entity.setReturnMessage(cursor.isNull(offset + 21) ? "" : cursor.getString(offset + 21));
        entity.setReturnLat(cursor.isNull(offset + 22) ? 0.0 : cursor.getDouble(offset + 22));
        entity.setReturnLong(cursor.isNull(offset + 23) ? 0.0 : cursor.getDouble(offset + 23));

        entity.setDropoffTime(cursor.isNull(offset + 24) ? 0 : cursor.getLong(offset + 24));
        entity.setDropoffMessage(cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25));
        entity.setDropoffLat(cursor.isNull(offset + 26) ? 0.0 : cursor.getDouble(offset + 26));
        entity.setDropoffLong(cursor.isNull(offset + 27) ? 0.0 : cursor.getDouble(offset + 27));

        entity.setmRateValue(cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28));
        entity.setsRateValue(cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29));

        entity.setPickupLat(cursor.isNull(offset + 30) ? 0.0 : cursor.getDouble(offset + 30));
        entity.setPickupLong(cursor.isNull(offset + 31) ? 0.0 : cursor.getDouble(offset + 31));
        entity.setPickupAddress(cursor.isNull(offset + 32) ? "" : cursor.getString(offset + 32));
        entity.setPickupDistrict(cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33));
        entity.setPickupTown(cursor.isNull(offset + 34) ? "" : cursor.getString(offset + 34));

        // Fills merchantId directly; the merchant object that bindValues reads the id from is not
        // set here.
        entity.setMerchantId(cursor.isNull(offset + 35) ? 0 : cursor.getLong(offset + 35));
        entity.setShipperId(cursor.isNull(offset + 36) ? 0 : cursor.getLong(offset + 36));

        entity.setLastUpdate(cursor.isNull(offset + 37) ? 0L : cursor.getLong(offset + 37));

        entity.setBidPhone(cursor.isNull(offset + 38) ? "" : cursor.getString(offset + 38));
        entity.setBidStatus(cursor.isNull(offset + 39) ? 0 : cursor.getInt(offset + 39));
    }

    private void loadUserForOrder(Order order) {
    }

    /**
     * Returns the orderId in the key column at offset, or null when that cell is NULL.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * Called after an insert. Because orderId is the INTEGER PRIMARY KEY, the new rowid is the
     * order id, so it is written back to the entity and returned as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(Order entity, long rowId) {
        entity.setOrderId(rowId);
        return rowId;
    }

    /**
     * Creates a fresh Order and fills it through the three-argument readEntity, so both read paths
     * share one column mapping.
     */
    @Override
    protected Order readEntity(Cursor cursor, int offset) {
        Order entity = new Order();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    protected Long getKey(Order entity) {
        return entity != null ? entity.getOrderId() : null;
    }

    /**
     * Returns true, so the base class treats Order as an updateable entity.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
