/*
 * Sends the two enterprise network requests and passes on what they return. Registration posts a
 * JSON body and publishes a CorpRegisterResponse on the default EventBus. The requirement-list
 * fetch sends the locally stored version as a query parameter, saves the version the server
 * returns under the preference key enterprice_need_version, and writes the returned key/text pairs
 * to the database through EnterpriseDbManger. EnterpriseModuleMgr reads that same preference entry
 * back for the next fetch, so the two classes share it. Both requests go through the mHttpManager
 * inherited from BaseApi, whose listener callbacks decide which branch runs.
 */
package com.dorrofen.arya.ui.activity.enterprise.api;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.database.EnterpriseNeedBean;
import com.dorrofen.arya.database.mgr.EnterpriseDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.enterprise.api.bean.CorpRegisterResponse;
import com.dorrofen.arya.ui.activity.enterprise.api.bean.CorpRequirementResponse;
import com.dorrofen.arya.ui.activity.enterprise.bean.EnterpriseBean;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnterpriseApi extends BaseApi {
    public static final String LOG_TAG = EnterpriseApi.class.getSimpleName();

    public EnterpriseApi(Context context) {
        super(context);
    }

    /**
      * 企业注册
      * @param bean
     */
    public void getCorpRegister(EnterpriseBean bean) {
        // bean must be non-null, since its fields are read directly. Each of the four text fields
        // is added only when StringUtil.isEmpty reports it non-empty, so empty fields are left out
        // of the body rather than sent blank. requirement is an int and is always sent, 0
        // included.
        String url = BaseApi.URL + "api/corp/register";
        JSONObject jsonObject = new JSONObject();
        if (!StringUtil.isEmpty(bean.contactName)) {
            StringUtil.jsonObjectAddPram(jsonObject, "contact_name", bean.contactName);
        }
        if (!StringUtil.isEmpty(bean.phone)) {
            StringUtil.jsonObjectAddPram(jsonObject, "phone", bean.phone);
        }
        if (!StringUtil.isEmpty(bean.districtId)) {
            StringUtil.jsonObjectAddPram(jsonObject, "district_id", bean.districtId);
        }
        if (!StringUtil.isEmpty(bean.corpName)) {
            StringUtil.jsonObjectAddPram(jsonObject, "corp_name", bean.corpName);
        }
        StringUtil.jsonObjectAddPram(jsonObject, "requirement", bean.need);

        // Both listener branches post a CorpRegisterResponse, so subscribers get an event on
        // success, on failure and on an unparseable body alike.
        mHttpManager.doPostRequest(url, jsonObject.toString(), new HttpListener() {
            
            @Override
            public void onSuccess(String response) {
                CorpRegisterResponse res = null;
                // A parse exception is caught and leaves res null. It then falls through to the
                // same bare response that onFailure posts.
                if(!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, CorpRegisterResponse.class); 
                    } catch (Exception e) {        
                    }
                }
                // An empty or unparseable body becomes a freshly constructed response whose result
                // field is null.
                if(res==null) {
                    res = new CorpRegisterResponse();
                }
                EventBus.getDefault().post(res);
            }   
            @Override
            public void onFailure(String msg, Throwable arg1) {
                // The failure message and throwable are not passed on; the posted response carries
                // no result.
                CorpRegisterResponse res = new CorpRegisterResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
    
    /**
      * 获取公司需求信息
      * @param version
     */
    public void getCorpRequirementList(int version) {
        // The version tells the server which list the device already holds; EnterpriseModuleMgr
        // sends 0 before any version has been saved.
        String url = BaseApi.URL + "api/corp/requirement/list";
        RequestParams params = new RequestParams();  
        params.add("version", ""+version);
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            
            @Override
            public void onSuccess(String response) {
                // The whole handler sits in one try block, so a Gson parse error, a non-numeric
                // version in Integer.parseInt or a database exception ends it with nothing further
                // done.
                try {
                    CorpRequirementResponse res = null;
                    if(!StringUtil.isEmpty(response)) {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, CorpRequirementResponse.class);
                    }
                    // Nothing is stored unless code is "1000", result is present, version is
                    // non-empty and items has at least one entry. Any other reply leaves both the
                    // preference and the database untouched.
                    if(res!=null && "1000".equals(res.code) 
                        && res.result!=null 
                        && !StringUtil.isEmpty(res.result.version) 
                        && res.result.items!=null && res.result.items.size()!=0) {
                        if(!StringUtil.isEmpty(res.result.version)) {
                            // The version is saved before the rows are inserted, and a parseInt
                            // failure stops both. For example, version "7" stores 7, so the next
                            // fetch sends version=7.
                            SimplePreference.getPreference(BumuArayApplication.getAppContext())
                            .saveInt("enterprice_need_version", 
                                Integer.parseInt(res.result.version));
                        }
                        List<CorpRequirementResponse.ResultItem> list = res.result.items;
                        if(list!=null && list.size()>0) {
                            List<EnterpriseNeedBean> beans = new ArrayList<EnterpriseNeedBean>();
                            // Items with an empty key or text are dropped. For example, items
                            // {a,x}, {"",y} and {b,""} yield a single bean for key a.
                            for(CorpRequirementResponse.ResultItem resultItem : list) {
                                if(!StringUtil.isEmpty(resultItem.key) && !StringUtil.isEmpty(resultItem.text)) {
                                    EnterpriseNeedBean needBean = new EnterpriseNeedBean();
                                    needBean.setKey(resultItem.key);
                                    needBean.setText(resultItem.text);
                                    beans.add(needBean);
                                }
                            }
                            // insert receives the filtered list, which is empty when every item
                            // was dropped.
                            EnterpriseDbManger.getInstance().insert(beans);
                        }
                    }
                } catch (Exception e) {        
                }

            }   
            // A failed fetch changes nothing, so the stored version stays and the next call asks
            // with it again.
            @Override
            public void onFailure(String msg, Throwable arg1) {
            }
        });
    }

}
