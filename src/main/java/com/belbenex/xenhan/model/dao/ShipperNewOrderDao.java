/*
 * Stores Order objects as rows of the ShipperNewOrders SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the forty-column schema. On insert or update the
 * base class calls bindValues to copy each field into a prepared statement, and on load it calls
 * readKey and readEntity to turn cursor rows back into Order objects. The column list in
 * createTable, the Properties ordinals, the one-based bind slots and the zero-based cursor offsets
 * all describe one layout, so adding or moving a column means changing all four. Nulls do not
 * survive a round trip: text comes back as empty strings and numbers as 0.
 */
package com.belbenex.xenhan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belbenex.xenhan.model.Order;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ShipperNewOrderDao extends AbstractDao<Order, Long> {

    /**
     * Rows live in ShipperNewOrders even though the entity type is Order; createTable and
     * dropTable spell this same name in their SQL.
     */
    public static final String TABLENAME = "ShipperNewOrders";

    /**
     * Properties of entity Order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks orderId as the primary key. Every ordinal equals the
         * column's index in createTable, which is the cursor offset readEntity uses and one less
         * than the bind slot in bindValues.
         */
        public final static Property orderId = new Property(0, Long.class, "orderId", true, "orderId");
        public final static Property requestTime = new Property(1, Long.class, "requestTime", false, "requestTime");
        public final static Property orderMessage = new Property(2, String.class, "orderMessage", false, "orderMessage");
        public final static Property pickupPhone = new Property(3, String.class, "pickupPhone", false, "pickupPhone");
        public final static Property status = new Property(4, Integer.class, "status", false, "status");
        public final static Property nbrDispatching = new Property(5, Integer.class, "nbrDispatching", false, "nbrDispatching");
        public final static Property nbrBidding = new Property(6, Integer.class, "nbrBidding", false, "nbrBidding");
        /**
         * goodAmount, shipAmount, merchantShip and customerShip are REAL columns, bound with
         * bindDouble and read with getDouble, so they keep fractional values.
         */
        public final static Property goodAmount = new Property(7, Double.class, "goodAmount", false, "goodAmount");
        public final static Property shipAmount = new Property(8, Double.class, "shipAmount", false, "shipAmount");
        public final static Property merchantShip = new Property(9, Double.class, "merchantShip", false, "merchantShip");
        public final static Property customerShip = new Property(10, Double.class, "customerShip", false, "customerShip");
        public final static Property bidMessage = new Property(11, String.class, "bidMessage", false, "bidMessage");
        public final static Property bidTime = new Property(12, Long.class, "bidTime", false, "bidTime");
        public final static Property acceptTime = new Property(13, Long.class, "acceptTime", false, "acceptTime");
        public final static Property acceptMessage = new Property(14, String.class, "acceptMessage", false, "acceptMessage");
        public final static Property cancelUser = new Property(15, Long.class, "cancelUser", false, "cancelUser");
        public final static Property cancelTime = new Property(16, Long.class, "cancelTime", false, "cancelTime");
        public final static Property cancelMessage = new Property(17, String.class, "cancelMessage", false, "cancelMessage");
        public final static Property cancelLat = new Property(18, Double.class, "cancelLat", false, "cancelLat");
        public final static Property cancelLong = new Property(19, Double.class, "cancelLong", false, "cancelLong");
        public final static Property returnTime = new Property(20, Long.class, "returnTime", false, "returnTime");
        /**
         * The column name returnMessege is used as it stands in this Property, the CREATE
         * statement and the bind variable, while the entity accessors are getReturnMessage and
         * setReturnMessage.
         */
        public final static Property returnMessege = new Property(21, String.class, "returnMessege", false, "returnMessege");
        public final static Property returnLat = new Property(22, Double.class, "returnLat", false, "returnLat");
        public final static Property returnLong = new Property(23, Double.class, "returnLong", false, "returnLong");
        public final static Property dropoffTime = new Property(24, Long.class, "dropoffTime", false, "dropoffTime");
        public final static Property dropoffMessage = new Property(25, String.class, "dropoffMessage", false, "dropoffMessage");
        public final static Property dropoffLat = new Property(26, Double.class, "dropoffLat", false, "dropoffLat");
        public final static Property dropoffLong = new Property(27, Double.class, "dropoffLong", false, "dropoffLong");
        public final static Property mRateValue = new Property(28, Integer.class, "mRateValue", false, "mRateValue");
        public final static Property sRateValue = new Property(29, Integer.class, "sRateValue", false, "sRateValue");
        public final static Property pickupLat = new Property(30, Double.class, "pickupLat", false, "pickupLat");
        public final static Property pickupLong = new Property(31, Double.class, "pickupLong", false, "pickupLong");
        public final static Property pickupAddress = new Property(32, String.class, "pickupAddress", false, "pickupAddress");
        public final static Property pickupDistrict = new Property(33, String.class, "pickupDistrict", false, "pickupDistrict");
        public final static Property pickupTown = new Property(34, String.class, "pickupTown", false, "pickupTown");
        /**
         * merchantId is written from the merchant object's user id rather than from a plain id
         * field, and it is read back through setMerchantId.
         */
        public final static Property merchantId = new Property(35, Long.class, "merchantId", false, "merchantId");
        public final static Property shipperId = new Property(36, Long.class, "shipperId", false, "shipperId");
        public final static Property lastUpdate = new Property(37, Long.class, "lastUpdate", false, "lastUpdate");
        public final static Property bidPhone = new Property(38, String.class, "bidPhone", false, "bidPhone");
        public final static Property bidStatus = new Property(39, Long.class, "bidStatus", false, "bidStatus");
    }


    public ShipperNewOrderDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session on to the base class as well; the one-argument constructor builds the DAO
     * from the config alone.
     */
    public ShipperNewOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL gains IF NOT EXISTS, so calling this on a database that
        // already has the table changes nothing. With false, it fails when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only orderId carries a constraint, so every other column accepts NULL. Times, counts,
        // ids and statuses are INTEGER; money amounts and coordinates are REAL; messages, phones
        // and address parts are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"ShipperNewOrders\" (" +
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
        // Without IF EXISTS, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ShipperNewOrders\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Order entity) {
        // The statement is reused for many entities. Clearing first resets all forty slots to
        // NULL, so a null string field does not carry over the previous entity's value.
        stmt.clearBindings();

        // Slots are one-based, ordinal plus one: orderId, ordinal 0, goes to slot 1, and
        // bidStatus, ordinal 39, goes to slot 40.
        stmt.bindLong(1, entity.getOrderId());
        stmt.bindLong(2, entity.getRequestTime());
 
        // Each text field is bound only when it is non-null. Otherwise its slot stays NULL from
        // clearBindings, and readEntity later turns that NULL into an empty string.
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
        // A null coordinate is stored as 0.0 rather than NULL, so a missing cancel location reads
        // back as 0 and cannot be told apart from a real 0.0. The return, dropoff and pickup
        // coordinates below follow the same rule.
        stmt.bindDouble(19, entity.getCancelLat() == null ? 0 : entity.getCancelLat());
        stmt.bindDouble(20, entity.getCancelLong() == null ? 0 : entity.getCancelLong());
        stmt.bindLong(21, entity.getReturnTime());
 
        // The entity's getReturnMessage value goes to slot 22, which is the returnMessege column.
        String returnMessege = entity.getReturnMessage();
        if (returnMessege != null) {
            stmt.bindString(22, returnMessege);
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
        // mRateValue and sRateValue are bound as longs at slots 29 and 30, and readEntity reads
        // them back with getInt at offsets 28 and 29.
        stmt.bindLong(29, entity.getmRateValue());
        stmt.bindLong(30, entity.getsRateValue());
        stmt.bindDouble(31, entity.getPickupLat() == null ? 0 : entity.getPickupLat());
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
        // Slot 36, the merchantId column, takes the user id of the attached merchant object, or 0
        // when no merchant is attached.
        stmt.bindLong(36, entity.getMerchant() == null ? 0 : entity.getMerchant().getUserId());
        stmt.bindLong(37, entity.getShipperId());
        // A null lastUpdate is stored as 0, so it reads back as 0 instead of null.
        stmt.bindLong(38, entity.getLastUpdate() == null ? 0 : entity.getLastUpdate());
 
        String bidPhone = entity.getBidPhone();
        if (bidPhone != null) {
            stmt.bindString(39, bidPhone);
        }
        // bidStatus fills the last slot, 40, which matches the final column of createTable.
        stmt.bindLong(40, entity.getBidStatus());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column, while readEntity stores 0 in the entity for the same
        // case.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected Order readEntity(Cursor cursor, int offset) {
        // Creates an empty Order and fills it through the three-argument overload, so both load
        // paths share one column mapping.
        Order entity = new Order();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Order entity, int offset) {
        // Every column is guarded with isNull: NULL numbers become 0 or 0.0, and NULL text becomes
        // an empty string. After a save and reload, a null string field such as bidMessage
        // therefore reads back as "".
        entity.setOrderId(cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0));
        entity.setRequestTime(cursor.isNull(offset + 1) ? 0 : cursor.getLong(offset + 1));
        entity.setOrderMessage(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setPickupPhone(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setNbrDispatching(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setNbrBidding(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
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
        // Coordinates read as 0 when NULL. Together with bindValues writing null as 0, this means
        // the entity never gets a null coordinate back from this table.
        entity.setCancelLat(cursor.isNull(offset + 18) ? 0 : cursor.getDouble(offset + 18));
        entity.setCancelLong(cursor.isNull(offset + 19) ? 0 : cursor.getDouble(offset + 19));
        entity.setReturnTime(cursor.isNull(offset + 20) ? 0 : cursor.getLong(offset + 20));
        entity.setReturnMessage(cursor.isNull(offset + 21) ? "" : cursor.getString(offset + 21));
        entity.setReturnLat(cursor.isNull(offset + 22) ? 0 : cursor.getDouble(offset + 22));
        entity.setReturnLong(cursor.isNull(offset + 23) ? 0 : cursor.getDouble(offset + 23));
        entity.setDropoffTime(cursor.isNull(offset + 24) ? 0 : cursor.getLong(offset + 24));
        entity.setDropoffMessage(cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25));
        entity.setDropoffLat(cursor.isNull(offset + 26) ? 0 : cursor.getDouble(offset + 26));
        entity.setDropoffLong(cursor.isNull(offset + 27) ? 0 : cursor.getDouble(offset + 27));
        entity.setmRateValue(cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28));
        entity.setsRateValue(cursor.isNull(offset + 29) ? 0 : cursor.getInt(offset + 29));
        entity.setPickupLat(cursor.isNull(offset + 30) ? 0 : cursor.getDouble(offset + 30));
        entity.setPickupLong(cursor.isNull(offset + 31) ? 0 : cursor.getDouble(offset + 31));
        entity.setPickupAddress(cursor.isNull(offset + 32) ? "" : cursor.getString(offset + 32));
        entity.setPickupDistrict(cursor.isNull(offset + 33) ? "" : cursor.getString(offset + 33));
        entity.setPickupTown(cursor.isNull(offset + 34) ? "" : cursor.getString(offset + 34));
        // The stored merchant user id comes back only as merchantId; this method builds no
        // merchant object.
        entity.setMerchantId(cursor.isNull(offset + 35) ? 0 : cursor.getLong(offset + 35));
        entity.setShipperId(cursor.isNull(offset + 36) ? 0 : cursor.getLong(offset + 36));
        entity.setLastUpdate(cursor.isNull(offset + 37) ? 0 : cursor.getLong(offset + 37));
        entity.setBidPhone(cursor.isNull(offset + 38) ? "" : cursor.getString(offset + 38));
        entity.setBidStatus(cursor.isNull(offset + 39) ? 0 : cursor.getInt(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Order entity, long rowId) {
        // Copies the SQLite row id into orderId so that the entity carries its key after insert; a
        // row id of 7 sets orderId to 7 and returns 7.
        entity.setOrderId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(Order entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getOrderId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Order rows in this table may be updated in
        // place.
        return true;
    }
    
}
