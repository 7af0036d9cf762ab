/*
 * Keeps a short list of recently used cities in the database, at most three rows, ordered by a
 * text Index field. getInstance creates one shared manager on first use and binds it to the cache
 * DAO from the application's DAO session. insert rewrites the whole table so the new city comes
 * first, followed by the earlier ones. The read methods return rows in ascending Index order.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.CityCacheBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class CityCacheDbManger {
    private static CityCacheDbManger manger;
    private CityCacheBeanDao cityCacheBeanDao;

    private CityCacheDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls return that same
     * object.
     */
    public static CityCacheDbManger getInstance() {
        if (manger == null) {
            manger = new CityCacheDbManger();
            manger.cityCacheBeanDao = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getCityCacheBeanDao();
        }
        return manger;
    }

    /**
     * 插入缓存城市
     *
     * @param cityCacheBean
     */
    public void insert(CityCacheBean cityCacheBean) {
        if (cityCacheBean != null) {
            // The existing rows are read before deleteAll so they can be written back behind the
            // new city.
            List<CityCacheBean> beans = cityCacheBeanDao.queryBuilder().orderAsc(CityCacheBeanDao.Properties.Index).list();

            cityCacheBeanDao.deleteAll();
            List<CityCacheBean> newBeans = new ArrayList<CityCacheBean>();
            // Index "0" makes the new city sort first, since every earlier row gets i + 1, which
            // is at least "1".
            cityCacheBean.setIndex("0");
            newBeans.add(cityCacheBean);
            if (beans != null && beans.size() > 0) {
                // Example: with A(0), B(1) and C(2) stored, inserting B gives B "0", A "1", skips
                // the old B, then C "3". The relative order survives even though an index value is
                // skipped.
                for (int i = 0; i < beans.size() && newBeans.size() < 3; i++) {//最大可以缓存3
                    // Both the new bean and each stored row need a non-null id, because
                    // longValue() is called on each.
                    if (beans.get(i).getId().longValue() != cityCacheBean.getId().longValue()) {//删除掉订制的条目重复
                        beans.get(i).setIndex((i + 1) + "");
                        newBeans.add(beans.get(i));
                    }
                }
            }


            // All kept rows are written back in a single transaction.
            cityCacheBeanDao.insertInTx(newBeans);
        }

    }

    /**
     * Returns the row with the lowest Index, which is the most recently inserted city, or null
     * when the table is empty.
     */
    public CityCacheBean retriever() {
        QueryBuilder<CityCacheBean> qb = cityCacheBeanDao.queryBuilder();
        qb.orderAsc(CityCacheBeanDao.Properties.Index);
        List<CityCacheBean> beans = qb.list();
        if (beans != null && beans.size() > 0) {
            return beans.get(0);
        }
        return null;
    }

    /**
     * Returns every cached row in ascending Index order.
     */
    public List<CityCacheBean> retrieverList() {
        QueryBuilder<CityCacheBean> qb = cityCacheBeanDao.queryBuilder();
        qb.orderAsc(CityCacheBeanDao.Properties.Index);
        return qb.list();
    }

    /**
     * Runs the same query as retriever and gives the same result.
     */
    public CityCacheBean getFirstCacheCity() {
        QueryBuilder<CityCacheBean> qb = cityCacheBeanDao.queryBuilder();

        qb.orderAsc(CityCacheBeanDao.Properties.Index);
        List<CityCacheBean> beans = qb.list();
        if (beans != null && beans.size() > 0) {
            return beans.get(0);
        }
        return null;
    }
}
