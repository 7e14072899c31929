/*
 * Holds one open database and a config for each registered DAO; every session from newSession
 * shares both. OpenHelper creates all tables on first open, and SQLiteOpenHelper compares
 * SCHEMA_VERSION with the stored version to decide when onUpgrade runs.
 */
package com.business.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point of the schema: creates the five tables and hands out DaoSessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this runs onUpgrade on databases made at a lower version; with DevOpenHelper that
     * wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all five DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NoticeDao.createTable(db, ifNotExists);
        CustomerDao.createTable(db, ifNotExists);
        OrderDao.createTable(db, ifNotExists);
        FriendsDao.createTable(db, ifNotExists);
        FriendNoteDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all five DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NoticeDao.dropTable(db, ifExists);
        CustomerDao.dropTable(db, ifExists);
        OrderDao.dropTable(db, ifExists);
        FriendsDao.dropTable(db, ifExists);
        FriendNoteDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Every helper goes through this constructor, so the database version always matches
            // SCHEMA_VERSION.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Plain CREATE TABLE is used, since a database reaching onCreate has no tables yet.
            createAllTables(db, false);
        }
    }

    /** Development helper: an upgrade drops every table and creates them again, losing the rows. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS is used so that a table absent from the older database does not stop the
            // drop.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(CustomerDao.class);
        registerDaoClass(OrderDao.class);
        registerDaoClass(FriendsDao.class);
        registerDaoClass(FriendNoteDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key again returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
