/*
 * Stores Notification objects in the Notification SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The base class calls bindValues to copy an entity's
 * nine fields into a prepared statement, and calls readKey and readEntity to rebuild keys and
 * entities from cursor rows. The column order in createTable, the Properties ordinals, the
 * one-based bind slots and the zero-based cursor offsets all describe one layout, so they must
 * change together.
 */
package com.belbenex.xenhan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belbenex.xenhan.model.Notification;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "Notification";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks notificationId as the primary key. Each ordinal
         * equals the column's position in createTable, because readEntity reads at offset plus
         * ordinal and bindValues binds at ordinal plus one.
         */
        public final static Property notificationId = new Property(0, Long.class, "notificationId", true, "notificationId");
        public final static Property createTime = new Property(1, Long.class, "createTime", false, "createTime");
        public final static Property receiver = new Property(2, Long.class, "receiver", false, "receiver");
        public final static Property type = new Property(3, String.class, "type", false, "type");
        public final static Property finishTime = new Property(4, Long.class, "finishTime", false, "finishTime");
        public final static Property message = new Property(5, String.class, "message", false, "message");
        public final static Property status = new Property(6, Integer.class, "status", false, "status");
        public final static Property data = new Property(7, String.class, "data", false, "data");
        public final static Property userType = new Property(8, Integer.class, "userType", false, "userType");
    }


    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "Notification", so
        // running it on a database that already has the table leaves that table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // message is the only column declared NOT NULL. An entity whose message is null therefore
        // fails on insert, because bindValues leaves slot 6 unbound and SQLite receives NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"Notification\" (" +
                "\"notificationId\" INTEGER PRIMARY KEY ," + // 0: notificationId
                "\"createTime\" INTEGER ," + // 1: createTime
                "\"receiver\" INTEGER ," + // 2: receiver
                "\"type\" TEXT," + // 3: type
                "\"finishTime\" INTEGER ," + // 4: finishTime
                "\"message\" TEXT NOT NULL ," + // 5: message
                "\"status\" INTEGER, " + // 6: status
                "\"data\" TEXT, " + // 7: data
                "\"userType\" INTEGER );"); // 8: userType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Notification\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // The base class reuses the prepared statement across entities. Clearing first resets
        // every slot to NULL, so a null type, message or data is written as NULL instead of the
        // previous entity's value.
        stmt.clearBindings();

        // Slots are one-based, ordinal plus one: notificationId, ordinal 0, binds to slot 1, and
        // userType, ordinal 8, binds to slot 9.
        stmt.bindLong(1, entity.getNotificationId());
        stmt.bindLong(2, entity.getCreateTime());
        stmt.bindLong(3, entity.getReceiver());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        stmt.bindLong(5, entity.getFinishTime());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
        stmt.bindLong(7, entity.getStatus());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(8, data);
        }
        stmt.bindLong(9, entity.getUserType());
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Gives null when the key column is NULL, whereas readEntity stores 0 in the entity for
        // the same case.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected Notification readEntity(Cursor cursor, int offset) {
        Notification entity = new Notification();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Notification entity, int offset) {
        // Guarded NULL columns fall back to defaults: 0 for the numbers and null for type and
        // message, but an empty string for data. A notification saved with null data therefore
        // reads back with data equal to "".
        entity.setNotificationId(cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0));
        entity.setCreateTime(cursor.getLong(offset + 1));
        entity.setReceiver(cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFinishTime(cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7));
        entity.setUserType(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Copies the SQLite row id into the entity so that it carries its key after insert; a row
        // id of 42 sets notificationId to 42 and returns 42.
        entity.setNotificationId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(Notification entity) {
        if(entity != null) {
            return entity.getNotificationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
