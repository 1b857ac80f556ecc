/*
 * greenDAO session for the user table. The constructor takes the shared config map, copies the
 * UserDao config, sets the identity scope on the copy, then builds the DAO and registers it for
 * BaseUser.
 */
package com.belbenex.xenhan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belbenex.xenhan.model.BaseUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the Users database, holding its one DAO on this session's own copy of the config.
 */
public class UserDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final UserDao userDao;

    public UserDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope changes only this session's config, not the entry in
        // the shared map that other sessions start from.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        // Registering under BaseUser lets the session's generic insert, load and delete calls find
        // this DAO for BaseUser entities.
        registerDao(BaseUser.class, userDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
