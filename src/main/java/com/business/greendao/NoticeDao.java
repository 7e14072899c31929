/*
 * Maps Notice entities to rows of the NOTICE table through greenDAO's AbstractDao, with the Long
 * id as key. The base class calls bindValues to fill insert and update statements, readKey and
 * readEntity to turn cursor rows back into entities, and updateKeyAfterInsert to copy the new row
 * id onto the entity. Properties, the CREATE TABLE column list, the 1-based bind indexes and the
 * cursor offsets all follow one column order, id through owner. Adding or moving a column
 * therefore means changing all four together.
 */
package com.business.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NOTICE".
 */
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Each Property's ordinal, 0 to 6, is its column position. The boolean marks id as the primary
     * key, and the last argument is the column name used in SQL.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Groupid = new Property(1, String.class, "groupid", false, "GROUPID");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        public final static Property Reason = new Property(3, String.class, "reason", false, "REASON");
        public final static Property Person = new Property(4, String.class, "person", false, "PERSON");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Owner = new Property(6, String.class, "owner", false, "OWNER");
    }

    public NoticeDao(DaoConfig config) {
        super(config);
    }

    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "NOTICE", so it
        // can run again on an existing database without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUPID\" TEXT," + // 1: groupid
                "\"GROUPNAME\" TEXT," + // 2: groupname
                "\"REASON\" TEXT," + // 3: reason
                "\"PERSON\" TEXT," + // 4: person
                "\"TYPE\" INTEGER," + // 5: type
                "\"OWNER\" TEXT);"); // 6: owner
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // The statement's bindings persist between uses, so they are cleared first. A null field
        // then leaves its parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so SQLite's INTEGER PRIMARY KEY picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getGroupid());
        bindString(stmt, 3, entity.getGroupname());
        bindString(stmt, 4, entity.getReason());
        bindString(stmt, 5, entity.getPerson());
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
        bindString(stmt, 7, entity.getOwner());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Notice readEntity(Cursor cursor, int offset) {
        Notice entity = new Notice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Notice entity, int offset) {
        // offset is the cursor column where this entity's columns begin, so id is at offset and
        // owner at offset + 6. Each NULL column becomes a null field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setGroupid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPerson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setOwner(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Notice entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
