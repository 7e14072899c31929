/*
 * Converts Friends objects to and from FRIENDS rows. The key is the NAME text column, declared NOT
 * NULL, so the table holds one row per esid whatever own says; own is an ordinary column. The
 * column order name, nick, sex, own, isFriends is shared by the Property ordinals, the CREATE
 * TABLE text, the bind positions (ordinal plus one) and the cursor offsets, so a new column must
 * be added in all four.
 */
package com.business.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIENDS", keyed by the friend's esid.
 */
public class FriendsDao extends AbstractDao<Friends, String> {

    public static final String TABLENAME = "FRIENDS";

    public static class Properties {
        /**
         * This is a primary-key String property, which is why the DAO's key type is String.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Nick = new Property(1, String.class, "nick", false, "NICK");
        public final static Property Sex = new Property(2, String.class, "sex", false, "SEX");
        public final static Property Own = new Property(3, String.class, "own", false, "OWN");
        public final static Property IsFriends = new Property(4, Integer.class, "isFriends", false, "ISFRIENDS");
    }

    public FriendsDao(DaoConfig config) {
        super(config);
    }

    public FriendsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIENDS\" (" +
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"NICK\" TEXT," + // 1: nick
                "\"SEX\" TEXT," + // 2: sex
                "\"OWN\" TEXT," + // 3: own
                "\"ISFRIENDS\" INTEGER);"); // 4: isFriends
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIENDS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friends entity) {
        // Clears earlier bindings so that each null field below is written as NULL, not the
        // previous entity's value.
        stmt.clearBindings();
        // A null name stays unbound and is then refused by the NOT NULL constraint.
        bindString(stmt, 1, entity.getName());
        bindString(stmt, 2, entity.getNick());
        bindString(stmt, 3, entity.getSex());
        bindString(stmt, 4, entity.getOwn());
        Integer isFriends = entity.getIsFriends();
        // Checked first because bindLong takes a primitive, and unboxing a null Integer would
        // throw.
        if (isFriends != null) {
            stmt.bindLong(5, isFriends);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is text, so it is read with getString; a NULL column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Friends readEntity(Cursor cursor, int offset) {
        Friends entity = new Friends();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Friends entity, int offset) {
        // Offsets follow the column order starting at offset, so the row may begin at any column
        // of the cursor.
        entity.setName(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setNick(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFriends(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * The key is the esid the caller set, not the row id.
     */
    @Override
    protected String updateKeyAfterInsert(Friends entity, long rowId) {
        // rowId is not used: with a text primary key it is SQLite's hidden rowid, not the key.
        return entity.getName();
    }

    @Override
    protected String getKey(Friends entity) {
        return entity != null ? entity.getName() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
