/*
 * Maps BaseUser objects to rows of the Users SQLite table for greenDAO's AbstractDao, with userId
 * as the key. The 13 columns appear in the same order in Properties, in createTable, in the
 * 1-based bind indexes of bindValues and in the cursor offsets of readEntity, so they must be
 * changed together. Strings written as NULL when absent are read back as null. userLike,
 * userDislike, nbrOrder, registerTime and prestige are read without a NULL check.
 */
package com.belbenex.xenhan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belbenex.xenhan.model.BaseUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Users"
 */
public class UserDao extends AbstractDao<BaseUser, Long>{

    /**
     * Used by dropTable; createTable writes the same name inline.
     */
    public static final String TABLENAME = "Users";

    /**
     * Properties of entity BaseUser.
     */
    public static class Properties {

        /**
         * The ordinal equals the column position and the cursor offset; the bind index is ordinal
         * + 1. Only userId is flagged as the primary key.
         */
        public final static Property userId = new Property(0, Long.class, "userId", true, "userId");
        public static final Property userLike = new Property(1, Integer.class, "userLike", false, "userLike");
        public static final Property userDislike = new Property(2, Integer.class, "userDislike", false, "userDislike");
        public static final Property nbrOrder = new Property(3, Integer.class, "nbrOrder", false, "nbrOrder");
        public static final Property registerTime = new Property(4, Long.class, "registerTime", false, "registerTime");
        public static final Property userPhone = new Property(5, String.class, "userPhone", false, "userPhone");
        public static final Property userFacebook = new Property(6, String.class, "userFacebook", false, "userFacebook");
        public static final Property userName = new Property(7, String.class, "userName", false, "userName");
        public static final Property userAvatar = new Property(8, String.class, "userAvatar", false, "userAvatar");
        public static final Property facebookId = new Property(9, String.class, "facebookId", false, "facebookId");
        public static final Property fbid = new Property(10, String.class, "fbid", false, "fbid");
        public static final Property email = new Property(11, String.class, "email", false, "email");
        public static final Property prestige = new Property(12, String.class, "prestige", false, "prestige");
    }


    /**
     * config is passed to AbstractDao unchanged.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the UserDaoSession to the base class.
     */
    public UserDao(DaoConfig config, UserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise an existing Users table
        // makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // userId is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. prestige is declared with
        // no type, so SQLite stores it with whatever type it is bound with.
        db.execSQL("CREATE TABLE " + constraint + "\"Users\" (" +
                "\"userId\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"userLike\" INTEGER ," + // 1: userLike
                "\"userDislike\" INTEGER ," + // 2: userDislike
                "\"nbrOrder\" INTEGER ," + // 3: nbrOrder
                "\"registerTime\" INTEGER ," + // 4: registerTime
                "\"userPhone\" TEXT ," + // 5: userPhone
                "\"userFacebook\" TEXT ," + // 6: userFacebook
                "\"userName\" TEXT ," + // 7: userName
                "\"userAvatar\" TEXT ," + // 8: userAvatar
                "\"facebookId\" TEXT ," + // 9: facebookId
                "\"fbid\" TEXT ," + // 10: fbid
                "\"email\" TEXT," + // 11: email
                "\"prestige\");"); // 12: prestige
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing Users table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * Parameters are 1-based: userId at ordinal 0 goes to index 1, and prestige at ordinal 12 goes
     * to index 13.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, BaseUser entity) {
        // Resets all parameters to NULL first, so a skipped null string is stored as NULL rather
        // than the previous user's value.
        stmt.clearBindings();

        // Numbers are bound with no null handling; only the string columns can end up NULL.
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getUserLike());
        stmt.bindLong(3, entity.getUserDislike());
        stmt.bindLong(4, entity.getNbrOrder());
        stmt.bindLong(5, entity.getRegisterTime());
        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(6, userPhone);
        }
        String userFacebook = entity.getUserFacebook();
        if (userFacebook != null) {
            stmt.bindString(7, userFacebook);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(9, userAvatar);
        }
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(10, facebookId);
        }
        String fbid = entity.getFbid();
        if (fbid != null) {
            stmt.bindString(11, fbid);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }
        stmt.bindLong(13, entity.getPrestige());
    }

    /**
     * Fills a BaseUser from cursor positions offset through offset + 12. A NULL userId becomes 0
     * and NULL strings stay null. The five numeric columns after userId are read with no NULL
     * check, so a NULL cell yields whatever the cursor returns for it.
     */
    @Override
    protected void readEntity(Cursor cursor, BaseUser entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0));
        entity.setUserLike(cursor.getInt(offset + 1));
        entity.setUserDislike(cursor.getInt(offset + 2));
        entity.setNbrOrder(cursor.getInt(offset + 3));
        entity.setRegisterTime(cursor.getLong(offset + 4));
        entity.setUserPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserFacebook(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFacebookId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFbid(cursor.isNull(offset +10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset +11) ? null : cursor.getString(offset + 11));
        entity.setPrestige(cursor.getInt(offset + 12));
    }

    /**
     * Returns the userId at offset, or null when that cell is NULL.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * Because userId is the rowid, the id returned by the insert is written back to the entity and
     * returned as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(BaseUser entity, long rowId) {
        entity.setUserId(rowId);
        return rowId;
    }

    /**
     * Creates a new BaseUser and fills it through the three-argument readEntity.
     */
    @Override
    protected BaseUser readEntity(Cursor cursor, int offset) {
        BaseUser entity = new BaseUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    protected Long getKey(BaseUser entity) {
        return entity != null ? entity.getUserId() : null;
    }

    /**
     * Returns true, so the base class treats BaseUser as an updateable entity.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
