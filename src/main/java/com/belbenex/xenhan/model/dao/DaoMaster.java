/*
 * Sets up the SQLite schema for the four DAOs and opens sessions over one database.
 * createAllTables and dropAllTables run each DAO's own table statement in turn. OpenHelper creates
 * the tables the first time a database is opened, and DevOpenHelper rebuilds them when the schema
 * version rises. The constructor registers the DAO classes, and each DaoSession clones the configs
 * built from them.
 */
package com.belbenex.xenhan.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so Android calls onUpgrade when an existing database carries a
     * lower stored version; with DevOpenHelper that wipes every row.
     */
    public static final int SCHEMA_VERSION = 1232;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NotificationDao.createTable(db, ifNotExists);
        MerchantOrderDao.createTable(db, ifNotExists);
        ShipperOrderDao.createTable(db, ifNotExists);
        ShipperNewOrderDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NotificationDao.dropTable(db, ifExists);
        MerchantOrderDao.dropTable(db, ifExists);
        ShipperOrderDao.dropTable(db, ifExists);
        ShipperNewOrderDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate, so a subclass must decide how onUpgrade
     * treats old data.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No IF NOT EXISTS is needed here, since SQLiteOpenHelper calls onCreate only for a
            // database with no version yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS keeps the upgrade from failing when a table did not exist in the old
            // schema; onCreate then rebuilds empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each call adds a config to daoConfigMap; DaoSession looks up these four classes, so
        // leaving one out would make its lookup return null and the clone throw.
        registerDaoClass(NotificationDao.class);
        registerDaoClass(MerchantOrderDao.class);
        registerDaoClass(ShipperOrderDao.class);
        registerDaoClass(ShipperNewOrderDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // With no identity scope, each load builds new entity objects instead of reusing cached
        // ones.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
