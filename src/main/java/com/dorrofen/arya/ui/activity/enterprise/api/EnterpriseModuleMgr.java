/*
 * Singleton front for the enterprise requests. It builds one EnterpriseApi on the application
 * context when the class is loaded and forwards calls to it. For the list request it adds the
 * requirement-list version stored on the device.
 */
package com.dorrofen.arya.ui.activity.enterprise.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.ui.activity.enterprise.bean.EnterpriseBean;
import com.dorrofen.arya.util.SimplePreference;

public class EnterpriseModuleMgr {
    private static EnterpriseModuleMgr mgr = new EnterpriseModuleMgr();

    private EnterpriseApi api;

    private EnterpriseModuleMgr() {
        api = new EnterpriseApi(BumuArayApplication.getAppContext());
    }

    public static EnterpriseModuleMgr getInstance() {
        return mgr;
    }

    /**
      * 企业注册
      * @param bean
     */
    public void getCorpRegister(EnterpriseBean bean) {
        api.getCorpRegister(bean);
    }
    
    /**
      * 获取公司需求信息
     */
    public void getCorpRequirementList() {
        // Defaults to 0 until EnterpriseApi has saved a version under this same key.
        int version = SimplePreference
                        .getPreference(BumuArayApplication.getAppContext())
                        .getInt("enterprice_need_version", 0);
        api.getCorpRequirementList(version);
    }

}
