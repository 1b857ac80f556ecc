/*
 * Sets up a database holding only the Users table. It creates and drops that table through UserDao
 * and opens the file at schema version 1231 through its helper classes. It also registers UserDao
 * and passes its DAO configuration map to each new UserDaoSession.
 */
package com.belbenex.xenhan.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1231): knows all DAOs.
 */
public class UserDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; opening a file stored with a lower version triggers onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1231;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade to subclasses. onCreate runs only for a new database file, so it creates
     * the table without IF NOT EXISTS.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and recreates them. */
    public static class UserDevOpenHelper extends OpenHelper {

        public UserDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Every upgrade drops Users and recreates it empty, so all stored users are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registering UserDao adds its configuration to daoConfigMap, which newSession passes on to
     * each session.
     */
    public UserDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
    }

    /**
     * Uses the Session identity scope when no type is given.
     */
    @Override
    public UserDaoSession newSession() {
        return new UserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public UserDaoSession newSession(IdentityScopeType type) {
        return new UserDaoSession(db, type, daoConfigMap);
    }

}
