/*
 * Keeps at most one stored user. insert clears the table before adding the bean, and update does
 * the same after an extra delete. select returns the first row or null, and delect empties the
 * table.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.UserBeanDao;

import java.util.List;

public class UserDbManger{
    private static UserDbManger manger = null;

    private UserBeanDao mDaoSession;

    private UserDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls reuse it.
     */
    public static UserDbManger getInstance() {
        if (manger == null) {
            manger = new UserDbManger();
            manger.mDaoSession = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getUserBeanDao();
        }
        return manger;
    }

    /**
     * Returns the row id produced by greenDAO's insert. The bean becomes the only row.
     */
    public long insert(UserBean bean) {
        mDaoSession.deleteAll();
        long count = mDaoSession.insert(bean);
        return count;
    }

    /**
     * Ends in the same state as insert, with the table holding just this bean.
     */
    public void update(UserBean bean){
        delect();
        insert(bean);
    }

    /**
     * Returns the first loaded row, or null when no user is stored.
     */
    public UserBean select() {
        List<UserBean> list = mDaoSession.loadAll();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public void delect() {

        mDaoSession.deleteAll();
    }
}
