/*
 * Stores city rows and answers lookups by level, parent id, hot flag, name or id. insert replaces
 * the whole table. Each query builds greenDAO conditions, and several sort the results by the
 * Spelling column. Methods that return a single city return null when nothing matches.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.CityBeanDao;
import com.dorrofen.arya.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CityDbManger {
    private static CityDbManger manger;
    private CityBeanDao cityBeanDao;

    private CityDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls reuse it.
     */
    public static CityDbManger getInstance() {
        if (manger == null) {
            manger = new CityDbManger();
            manger.cityBeanDao = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getCityBeanDao();
        }
        return manger;
    }

    public void insert(List<CityBean> cityBeans) {
        // A null or empty list leaves the existing rows untouched instead of clearing them.
        if (cityBeans != null && cityBeans.size() > 0) {
            cityBeanDao.deleteAll();// 每次都先清空数据库
            cityBeanDao.insertInTx(cityBeans);
        }
    }

    /**
     * Returns rows whose Level equals the given text, with no ordering applied.
     */
    public List<CityBean> retriever(String level) {
        QueryBuilder<CityBean> qb = cityBeanDao.queryBuilder();
        qb.where(CityBeanDao.Properties.Level.eq(level));
        List<CityBean> list = qb.list();
        return list;
    }

    /**
     * Returns rows at the given level whose PId equals id, sorted by Spelling.
     */
    public List<CityBean> retrieverCityByIDLevel(long id, String level) {
        QueryBuilder<CityBean> qb = cityBeanDao.queryBuilder();
        qb.where(CityBeanDao.Properties.Level.eq(level), CityBeanDao.Properties.PId.eq(id));
        qb.orderAsc(CityBeanDao.Properties.Spelling);
        List<CityBean> list = qb.list();
        return list;
    }

    // 获取按拼音排序的列表
    public List<CityBean> retrieverBySpell(String level) {
        QueryBuilder<CityBean> qb = cityBeanDao.queryBuilder();
        qb.where(CityBeanDao.Properties.Level.eq(level));
        qb.orderAsc(CityBeanDao.Properties.Spelling);
        List<CityBean> list = qb.list();
        return list;
    }

    // 获取热门城市列表
    public List<CityBean> retrieverByHot() {
        QueryBuilder<CityBean> qb = cityBeanDao.queryBuilder();
        // A row counts as hot only when its Hot column equals "1".
        qb.where(CityBeanDao.Properties.Hot.eq("1"));
        List<CityBean> list = qb.list();
        return list;
    }

    /**
     * 数据库中数据条数
     */
    public long count() {
        return cityBeanDao.count();
    }

    /**
     * Returns null for an empty name. Otherwise the name may match either Name or Sname, but only
     * among level-2 rows.
     */
    public CityBean getCityByBDLocation(String city) {
        if(StringUtil.isEmpty(city)){
            return null;
        }
        try{
            QueryBuilder<CityBean> builder = cityBeanDao.queryBuilder();
            // 按全称或简称匹配二级城市
            builder.where(CityBeanDao.Properties.Level.eq(2),
                    builder.or(CityBeanDao.Properties.Name.eq(city), CityBeanDao.Properties.Sname.eq(city)));
            List<CityBean> cityBeans = builder.list();
            // With no match, get(0) throws and the catch returns null. With several matches, the
            // first row returned wins.
            return cityBeans.get(0);
        }catch (Exception e){
            return null;
        }
    }

    public CityBean getCityById(long id) {
        QueryBuilder<CityBean> builder = cityBeanDao.queryBuilder();
        // Unlike getCity, this also requires Level 2, so an id from another level yields null.
        builder.where(CityBeanDao.Properties.Id.eq(id), CityBeanDao.Properties.Level.eq(2));
        List<CityBean> areaBeans = builder.list();
        if(areaBeans == null || areaBeans.size() == 0){
            return null;
        }
        return areaBeans.get(0);
    }

    public CityBean getCity(long id) {
        QueryBuilder<CityBean> builder = cityBeanDao.queryBuilder();
        // Looks up by id alone, at any level.
        builder.where(CityBeanDao.Properties.Id.eq(id));
        List<CityBean> areaBeans = builder.list();
        if(areaBeans == null || areaBeans.size() == 0){
            return null;
        }
        return areaBeans.get(0);
    }
}
