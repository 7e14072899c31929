/*
 * Converts FriendNote objects to and from FRIEND_NOTE rows for the DAO base class. Property
 * ordinals, CREATE TABLE column order, bind positions (ordinal plus one) and cursor offsets all
 * follow the same order: id, friendid, friendname, reason, type, owner. Adding a column therefore
 * means changing all four places together. Rows get their key from SQLite on insert, and
 * updateKeyAfterInsert stores it in the entity.
 */
package com.business.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_NOTE".
 */
public class FriendNoteDao extends AbstractDao<FriendNote, Long> {

    public static final String TABLENAME = "FRIEND_NOTE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Friendid = new Property(1, String.class, "friendid", false, "FRIENDID");
        public final static Property Friendname = new Property(2, String.class, "friendname", false, "FRIENDNAME");
        public final static Property Reason = new Property(3, String.class, "reason", false, "REASON");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Owner = new Property(5, String.class, "owner", false, "OWNER");
    }

    public FriendNoteDao(DaoConfig config) {
        super(config);
    }

    public FriendNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_NOTE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FRIENDID\" TEXT," + // 1: friendid
                "\"FRIENDNAME\" TEXT," + // 2: friendname
                "\"REASON\" TEXT," + // 3: reason
                "\"TYPE\" INTEGER," + // 4: type
                "\"OWNER\" TEXT);"); // 5: owner
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_NOTE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendNote entity) {
        // Resets all six parameters first. Null fields are then left unbound, which SQLite treats
        // as NULL, so a reused statement never carries the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getFriendid());
        bindString(stmt, 3, entity.getFriendname());
        bindString(stmt, 4, entity.getReason());
        Integer type = entity.getType();
        // A null type is left unbound rather than written as 0, which keeps "no type" apart from
        // type 0.
        if (type != null) {
            stmt.bindLong(5, type);
        }
        bindString(stmt, 6, entity.getOwner());
    }

    /**
     * Shared null-skipping helper for the text columns: a null value stays NULL in the row.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key column sits at offset; a NULL _id gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected FriendNote readEntity(Cursor cursor, int offset) {
        FriendNote entity = new FriendNote();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, FriendNote entity, int offset) {
        // Every column is tested with isNull first, because getLong and getInt return primitives
        // and could not report NULL. offset lets the row begin at any column of the cursor.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFriendid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(FriendNote entity, long rowId) {
        // rowId is SQLite's rowid, which equals _id because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FriendNote entity) {
        // Both a null entity and an unsaved one give a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
