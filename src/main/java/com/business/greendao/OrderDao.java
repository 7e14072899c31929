/*
 * Maps Order entities to the ORDERS table through greenDAO's AbstractDao. bindValues fills
 * statement parameters 1 to 3, readEntity reads cursor columns offset to offset + 2, and
 * updateKeyAfterInsert writes the new row id back. The Properties ordinals, the CREATE TABLE
 * columns, the bind indexes and the cursor offsets share one order: id, date, customer id.
 */
package com.business.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ORDERS"; the date is stored as milliseconds since the epoch.
 */
public class OrderDao extends AbstractDao<Order, Long> {

    public static final String TABLENAME = "ORDERS";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property CustomerId = new Property(2, Long.class, "customerId", false, "CUSTOMER_ID");
    }

    public OrderDao(DaoConfig config) {
        super(config);
    }

    public OrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CUSTOMER_ID is a plain INTEGER column with no REFERENCES clause, so nothing in the
        // database checks that a customer with that id exists.
        db.execSQL("CREATE TABLE " + constraint + "\"ORDERS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"CUSTOMER_ID\" INTEGER);"); // 2: customerId
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORDERS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Order entity) {
        // Clearing first keeps a null date or customer id from reusing the value bound for the
        // previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(3, customerId);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Order readEntity(Cursor cursor, int offset) {
        Order entity = new Order();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Order entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // A stored value such as 1000 becomes new Date(1000), one second after the epoch, so the
        // round trip keeps the exact milliseconds.
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setCustomerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Order entity, long rowId) {
        // rowId is the id SQLite assigned. Setting it on the entity makes getKey return it from
        // now on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Order entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
