/*
 * Builds the main screen: a tab host with three fragment tabs, push and update hooks, and
 * press-back-twice-to-exit. onCreate builds the tabs, starts push registration and the update
 * check, then passes the launch intent to the push dispatcher. onNewIntent does the same for later
 * intents, after asking the entry tab to reload when requested. Tab switches are reported as
 * events through UmengManger. When the update dialog reports button 6, the activity closes if the
 * online upgrade_mode setting lists the installed version.
 */
package com.dorrofen.arya.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.fragment.HomePageNewFragment;
import com.dorrofen.arya.ui.fragment.MyFragmentNew;
import com.dorrofen.arya.ui.fragment.entry.OneKeyEntryNewFragment;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.MyFragmentTabHost;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {


    private MyFragmentTabHost mTabHost;
    /**
     * Set in onCreate before any use, and passed to the push dispatcher in onCreate and
     * onNewIntent.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        initViews();
        uMengFun();
        //自定义消息处理
        BumuPushManger.getInstance().doPushDispatcher(mActivity, getIntent());
    }

    /*****************************************
     * 初始化view
     *******************************************/
    private void initViews() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; the tab fragments are shown inside R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The order of these calls fixes the tab indexes: 0 is the entry tab, 1 the
        // social-security centre, 2 my page. onNewIntent finds the entry fragment by this same
        // tag.
        mTabHost.addTab(mTabHost.newTabSpec("tab_onekeyentry_fragment").setIndicator(
                getTabItemView(R.drawable.selector_home_tab_home, "首页")), OneKeyEntryNewFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("tab_homepage_fragment").setIndicator(
                getTabItemView(R.drawable.selector_home_tab_sb, "社保中心")), HomePageNewFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab_my_fragment").setIndicator(
                getTabItemView(R.drawable.selector_home_tab_my, "我的")), MyFragmentNew.class, null);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each matching tab id sends one value under TAB_MODULE_EVENT; an id that matches
                // nothing sends no event.
                if("tab_homepage_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_homepage");
                }else if("tab_recruit_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_recruit");
                }else if("tab_train_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_train");
                }else if("tab_my_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_my");
                }else if("tab_info_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_info");
                }else if("tab_order_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_order");
                }else if("tab_onekeyentry_fragment".equals(tabId)){
                    UmengManger.getInstance().onEvent("TAB_MODULE_EVENT", "tab_module_entry");
                }
            }
        });
    }
    private View getTabItemView(int tabImgId, String tabName) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab_view, null);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
            imageView.setImageResource(tabImgId);
            TextView textView = (TextView)view.findViewById(R.id.textview);
            textView.setText(tabName);

            return view;
    }

    /**
     * Does nothing before the tab host exists or for an empty id. tab_homepage_fragment selects
     * index 0, tab_order_fragment selects index 2, and other ids are ignored.
     */
    public void setCurrentTab(String tabId) {
        if (mTabHost != null && !StringUtil.isEmpty(tabId)) {
            if ("tab_homepage_fragment".equals(tabId)) {
                mTabHost.setCurrentTab(0);
            } else if("tab_order_fragment".equals(tabId)) {
                mTabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long firstTime=0;
    @Override
    public void onBackPressed() {
        long secondTime=System.currentTimeMillis();
        // Example: a hint at 10000 ms followed by a press at 13000 ms gives a gap of 3000, which
        // exits. A press at 16000 ms instead shows the hint again and restarts the 5000 ms window.
        if (secondTime-firstTime>5000) {
            UIUtil.showToast(this, "再按一次退出程序");
            firstTime=secondTime;
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && intent.hasExtra("source_type_intent")){
            String sourceType = intent.getStringExtra("source_type_intent");
            // Only a source_type_intent of entry_flag reloads the entry tab, and only if a
            // fragment with that tag already exists.
            if("entry_flag".equals(sourceType)){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab_onekeyentry_fragment");
                if(fragment != null && fragment instanceof OneKeyEntryNewFragment){
                    ((OneKeyEntryNewFragment)fragment).loadInfoEntry();
                }
            }
        }
        // Every new intent reaches the push dispatcher, whether or not the entry reload ran.
        BumuPushManger.getInstance().doPushDispatcher(mActivity, intent);
    }

    private void uMengFun(){
        //向设备中注册设备
        BumuPushManger.getInstance().startPush(this);
        UmengUpdateAgent.setDefault();

        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int i) {
                switch (i) {
                    case 6: //关闭提醒窗口
                        try {
                            // upgrade_mode holds comma-separated versionName:versionCode pairs,
                            // and any entry not split into exactly two parts is skipped. For
                            // example, "2.0:20,2.1:21" with the app at version 2.1 and code 21
                            // matches the second entry and finishes the activity.
                            String upgradeMode = OnlineConfigAgent.getInstance().getConfigParams(BumuArayApplication.getAppContext(), "upgrade_mode");
                            String [] vFlagsss = upgradeMode.split(",");
                            if(vFlagsss != null && vFlagsss.length > 0){
                                for(String s : vFlagsss){
                                    String [] vFlag = s.split(":");
                                    if(vFlag == null || vFlag.length != 2){
                                        continue;
                                    }
                                    PackageManager pm = BumuArayApplication.getAppContext().getPackageManager();
                                    PackageInfo pi = pm.getPackageInfo(MainActivity.this.getPackageName(), 0);
                                    String versionName = pi.versionName;
                                    String versionCode = pi.versionCode+"";
                                    // Both name and code must match; break stops the scan once the
                                    // activity is finishing.
                                    if(versionName.equals(vFlag[0]) && versionCode.equals(vFlag[1])){
                                        MainActivity.this.finish();
                                        break;
                                    }
                                }
                            }

                        }catch (Exception e) {

                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs after the dialog listener is registered.
        UmengUpdateAgent.update(this);
    }
}
