/*
 * Stores push messages and reads them back newest first by Time. Unlike the other managers, insert
 * appends a single row without clearing anything. update and delete act on a given bean. The
 * lookups filter by MsgId or by the IsRead flag.
 */
package com.dorrofen.arya.database.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.PushMessageBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PushMsgDbManger {
    private static PushMsgDbManger manger;
    private PushMessageBeanDao pushMessageBeanDao;

    private PushMsgDbManger() {

    }

    /**
     * The first call creates the instance and fetches its DAO. Later calls reuse it.
     */
    public static PushMsgDbManger getInstance() {
        if (manger == null) {
            manger = new PushMsgDbManger();
            manger.pushMessageBeanDao = BumuArayApplication.getDaoSession(BumuArayApplication.getAppContext()).getPushMessageBeanDao();
        }
        return manger;
    }

    public void insert(PushMessageBean pushBean) {
        // A null bean is ignored. Rows accumulate, because nothing here removes earlier messages
        // on insert.
        if (pushBean != null) {
            pushMessageBeanDao.insert(pushBean);
        }
    }

    public void update(PushMessageBean bean) {
        if (bean != null) {
            // greenDAO matches the row to change by the bean's primary key.
            pushMessageBeanDao.update(bean);
        }
    }

    public List<PushMessageBean> retriever() {
        QueryBuilder<PushMessageBean> qb = pushMessageBeanDao.queryBuilder();
        qb.orderDesc(PushMessageBeanDao.Properties.Time);
        List<PushMessageBean> list = qb.list();
        return list;
    }

    /**
     * When several rows share a msgId, the one with the latest Time is returned. Returns null when
     * none match.
     */
    public PushMessageBean retrieverByMsgId(String msgId) {
        QueryBuilder<PushMessageBean> qb = pushMessageBeanDao.queryBuilder();
        qb.where(PushMessageBeanDao.Properties.MsgId.eq(msgId));
        qb.orderDesc(PushMessageBeanDao.Properties.Time);
        List<PushMessageBean> list = qb.list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public void delete(PushMessageBean bean) {
        if (bean != null) {
            pushMessageBeanDao.delete(bean);
        }

    }

    /**
     * Counts rows whose IsRead equals "0". The ordering has no effect on the count.
     */
    public int retrieverIsRead() {
        QueryBuilder<PushMessageBean> qb = pushMessageBeanDao.queryBuilder();
        qb.where(PushMessageBeanDao.Properties.IsRead.eq("0"));
        qb.orderDesc(PushMessageBeanDao.Properties.Time);
        List<PushMessageBean> list = qb.list();
        return list != null ? list.size() : 0;
    }


    /**
     * Runs the same query as retrieverByMsgId but only reports whether any row matched.
     */
    public boolean isHaveDefaultMsg(String msgId) {
        QueryBuilder<PushMessageBean> qb = pushMessageBeanDao.queryBuilder();
        qb.where(PushMessageBeanDao.Properties.MsgId.eq(msgId));
        qb.orderDesc(PushMessageBeanDao.Properties.Time);
        List<PushMessageBean> list = qb.list();
        return list != null && list.size() > 0;
    }
}
