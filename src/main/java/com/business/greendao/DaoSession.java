/*
 * Builds one greenDAO session over a SQLiteDatabase and owns the DAOs for the Notice, Customer,
 * Order, Friends and FriendNote entities. The constructor copies each DAO's config from the shared
 * map and gives the copy an identity scope of the requested type. It then creates the DAO on that
 * copy with this session and registers it under its entity class. The getters return those same
 * DAO instances for the session's lifetime, and clear() empties the identity caches behind them.
 * Each config must be cloned and scoped before its DAO is built, because the DAO reads its scope
 * from the config it receives.
 */
package com.business.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noticeDaoConfig;
    private final DaoConfig customerDaoConfig;
    private final DaoConfig orderDaoConfig;
    private final DaoConfig friendsDaoConfig;
    private final DaoConfig friendNoteDaoConfig;

    private final NoticeDao noticeDao;
    private final CustomerDao customerDao;
    private final OrderDao orderDao;
    private final FriendsDao friendsDao;
    private final FriendNoteDao friendNoteDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes; a missing one makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session, so the map's
        // config can be reused by other sessions.
        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        orderDaoConfig = daoConfigMap.get(OrderDao.class).clone();
        orderDaoConfig.initIdentityScope(type);

        friendsDaoConfig = daoConfigMap.get(FriendsDao.class).clone();
        friendsDaoConfig.initIdentityScope(type);

        friendNoteDaoConfig = daoConfigMap.get(FriendNoteDao.class).clone();
        friendNoteDaoConfig.initIdentityScope(type);

        noticeDao = new NoticeDao(noticeDaoConfig, this);
        customerDao = new CustomerDao(customerDaoConfig, this);
        orderDao = new OrderDao(orderDaoConfig, this);
        friendsDao = new FriendsDao(friendsDaoConfig, this);
        friendNoteDao = new FriendNoteDao(friendNoteDaoConfig, this);

        // Registration lets the generic entity methods of AbstractDaoSession find the right DAO
        // from an entity's class.
        registerDao(Notice.class, noticeDao);
        registerDao(Customer.class, customerDao);
        registerDao(Order.class, orderDao);
        registerDao(Friends.class, friendsDao);
        registerDao(FriendNote.class, friendNoteDao);
    }
    
    public void clear() {
        // Only cached entity objects are dropped; table rows stay, and later loads build fresh
        // objects from the database.
        noticeDaoConfig.getIdentityScope().clear();
        customerDaoConfig.getIdentityScope().clear();
        orderDaoConfig.getIdentityScope().clear();
        friendsDaoConfig.getIdentityScope().clear();
        friendNoteDaoConfig.getIdentityScope().clear();
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

    public OrderDao getOrderDao() {
        return orderDao;
    }

    public FriendsDao getFriendsDao() {
        return friendsDao;
    }

    public FriendNoteDao getFriendNoteDao() {
        return friendNoteDao;
    }

}
