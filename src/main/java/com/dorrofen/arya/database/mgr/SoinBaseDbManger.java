/*
 * Caches SoinBase rows. insert replaces the whole table when it is given a non-empty list, and
 * retrieverByPrice returns the rows ordered by their numeric price.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.SoinBase;
import com.dorrofen.arya.database.SoinBaseDao;

import com.dorrofen.arya.util.StringUtil;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SoinBaseDbManger {
    private static SoinBaseDbManger manger;
    private SoinBaseDao soinBaseDao;

    private SoinBaseDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls reuse it.
     */
    public static SoinBaseDbManger getInstance() {
        if (manger == null) {
            manger = new SoinBaseDbManger();
            manger.soinBaseDao = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getSoinBaseDao();
        }
        return manger;
    }

    public void insert(List<SoinBase> soinBases) {
        // A null or empty list keeps the existing rows.
        if (soinBases != null && soinBases.size() > 0) {
            soinBaseDao.deleteAll();// 每次都先清空数据库
            soinBaseDao.insertInTx(soinBases);
        }
    }


    /**
     * All rows ordered ascending by the amount (Price is text, so it is sorted as a number).
     */
    public List<SoinBase> retrieverByPrice() {
        QueryBuilder<SoinBase> qb = soinBaseDao.queryBuilder();
        qb.orderAsc(SoinBaseDao.Properties.Price);
        List<SoinBase> list = qb.list();
        // The database's text ordering would place "100" before "20". Re-sorting by the BigDecimal
        // value puts "20" first. Because Collections.sort is stable, equal amounts keep their text
        // order.
        java.util.Collections.sort(list, (a, b) -> StringUtil.string2BigDecimal(a.getPrice()).compareTo(StringUtil.string2BigDecimal(b.getPrice())));
        return list;
    }
}
