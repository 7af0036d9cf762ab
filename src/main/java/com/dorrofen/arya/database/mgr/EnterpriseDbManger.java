/*
 * Caches enterprise need rows. insert replaces every row in one transaction when it is given a
 * non-empty list, and retrieverByKey reads the rows back sorted by Key.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.EnterpriseNeedBean;
import com.dorrofen.arya.database.EnterpriseNeedBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class EnterpriseDbManger {
    private static EnterpriseDbManger manger;
    private EnterpriseNeedBeanDao enterpriseNeedBeanDao;

    private EnterpriseDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls reuse it.
     */
    public static EnterpriseDbManger getInstance() {
        if (manger == null) {
            manger = new EnterpriseDbManger();
            manger.enterpriseNeedBeanDao = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getEnterpriseNeedBeanDao();
        }
        return manger;
    }

    public void insert(List<EnterpriseNeedBean> soinBases) {
        // A null or empty list keeps the current rows rather than clearing the table.
        if (soinBases != null && soinBases.size() > 0) {
            enterpriseNeedBeanDao.deleteAll();// 每次都先清空数据库
            enterpriseNeedBeanDao.insertInTx(soinBases);
        }
    }


    /**
     * Sorting is done by the database on the Key column, in ascending order.
     */
    public List<EnterpriseNeedBean> retrieverByKey() {
        QueryBuilder<EnterpriseNeedBean> qb = enterpriseNeedBeanDao.queryBuilder();
        qb.orderAsc(EnterpriseNeedBeanDao.Properties.Key);
        List<EnterpriseNeedBean> list = qb.list();
        return list;
    }
}
